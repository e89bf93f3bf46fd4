package jp.co.bratavia.bu01a.input.data.step;

/**
 * ＋ボタンおよび、ーボタンを 1～３ 個表示するための情報を保持するクラス
 */
public abstract class InputStepData {

    /**
     * ボタンのタイトルおよびキャプションを１行を配列１行として保持する文字列の配列
     */
    private String[][] _stringArray;

    /**
     * ボタンの数が１つのコンストラクタ
     * @param incrementTitle0 + 0のボタンのタイトル
     * @param incrementCaption0 + 0のボタンのキャプション
     * @param decrementTitle0 - 0のボタンのタイトル
     * @param decrementCaption0 - 0のボタンのキャプション
     */
    protected InputStepData(
            String incrementTitle0, String incrementCaption0,
            String decrementTitle0, String decrementCaption0
    ) {
        // Each row holds four strings in a fixed order: increment title, increment caption,
        // decrement title, decrement caption. getIncrementString and getDecrementString rely on
        // these column positions.
        _stringArray = new String[][]
                {
                        { incrementTitle0, incrementCaption0, decrementTitle0, decrementCaption0 },
                };
    }

    /**
     * ボタンの数が２つのコンストラクタ
     * @param incrementTitle0 + 0のボタンのタイトル
     * @param incrementCaption0 + 0のボタンのキャプション
     * @param decrementTitle0 - 0のボタンのタイトル
     * @param decrementCaption0 - 0のボタンのキャプション
     * @param incrementTitle1 + 1のボタンのタイトル
     * @param incrementCaption1 + 1のボタンのキャプション
     * @param decrementTitle1 - 1のボタンのタイトル
     * @param decrementCaption1 - 1のボタンのキャプション
     */
    protected InputStepData(
            String incrementTitle0, String incrementCaption0,
            String decrementTitle0, String decrementCaption0,
            String incrementTitle1, String incrementCaption1,
            String decrementTitle1, String decrementCaption1
    ) {
        // There is one row per button pair. The row index is the same index used for the subclass
        // step array.
        _stringArray = new String[][]
                {
                        { incrementTitle0, incrementCaption0, decrementTitle0, decrementCaption0 },
                        { incrementTitle1, incrementCaption1, decrementTitle1, decrementCaption1 },
                };
    }

    /**
     * ボタンの数が３つのコンストラクタ
     * @param incrementTitle0 + 0のボタンのタイトル
     * @param incrementCaption0 + 0のボタンのキャプション
     * @param decrementTitle0 - 0のボタンのタイトル
     * @param decrementCaption0 - 0のボタンのキャプション
     * @param incrementTitle1 + 1のボタンのタイトル
     * @param incrementCaption1 + 1のボタンのキャプション
     * @param decrementTitle1 - 1のボタンのタイトル
     * @param decrementCaption1 - 1のボタンのキャプション
     * @param incrementTitle2 + 2のボタンのタイトル
     * @param incrementCaption2 + 2のボタンのキャプション
     * @param decrementTitle2 - 2のボタンのタイトル
     * @param decrementCaption2 - 2のボタンのキャプション
     */
    protected InputStepData(
            String incrementTitle0, String incrementCaption0,
            String decrementTitle0, String decrementCaption0,
            String incrementTitle1, String incrementCaption1,
            String decrementTitle1, String decrementCaption1,
            String incrementTitle2, String incrementCaption2,
            String decrementTitle2, String decrementCaption2
    ) {
        // Three rows must match three steps in the subclass, since lookups are bounded by
        // getStepCount and not by this array.
        _stringArray = new String[][]
                {
                        { incrementTitle0, incrementCaption0, decrementTitle0, decrementCaption0 },
                        { incrementTitle1, incrementCaption1, decrementTitle1, decrementCaption1 },
                        { incrementTitle2, incrementCaption2, decrementTitle2, decrementCaption2 },
                };
    }

    /**
     * 指定したインデックスのボタンの文字列を取り出す
     * @param index
     * @param isCaption タイトルのときはfalse、キャプションのときはtrueを指定
     * @return 指定したインデックスのボタンのタイトルあるいはキャプションが返る
     */
    private String getIncrementString(int index, boolean isCaption) {
        String text = null;
        // The bound is the subclass step count, not _stringArray.length. The two agree because
        // every subclass constructor passes as many rows as it stores steps. An out-of-range index
        // returns null.
        if (0 <= index && index < getStepCount()) {
            text = _stringArray[index][0 + (isCaption ? 1 :0)];
        }
        return text;
    }

    /**
     * 指定したインデックスのボタンの文字列を取り出す
     * @param index
     * @param isCaption タイトルのときはfalse、キャプションのときはtrueを指定
     * @return 指定したインデックスのボタンのタイトルあるいはキャプションが返る
     */
    private String getDecrementString(int index, boolean isCaption) {
        String text = null;
        if (0 <= index && index < getStepCount()) {
            // Decrement strings start at column 2. For example, index 1 with isCaption true reads
            // _stringArray[1][3].
            text = _stringArray[index][2 + (isCaption ? 1 :0)];
        }
        return text;
    }

    /**
     * 派生クラスで実装し、保持しているステップ数を返す
     * @return 何個のボタンを表示するかを返す
     */
    abstract public int getStepCount();

    /**
     * index に対応して＋ボタンに表示するタイトルを返す
     * @param index
     * @return 指定したインデックスの＋ボタンのタイトル
     */
    public String getIncrementTitleAtIndex(int index) {
        return getIncrementString(index, false);
    }

    /**
     * index に対応して＋ボタンに表示するキャプションを返す
     * @param index
     * @return 指定したインデックスの＋ボタンのキャプション
     */
    public String getIncrementCaptionAtIndex(int index) {
        return getIncrementString(index, true);
    }

    /**
     * index に対応してーボタンに表示するタイトルを返す
     * @param index
     * @return 指定したインデックスのーボタンのタイトル
     */
    public String getDecrementTitleAtIndex(int index) {
        return getDecrementString(index, false);
    }

    /**
     * index に対応してーボタンに表示するキャプションを返す
     * @param index
     * @return 指定したインデックスのーボタンのキャプション
     */
    public String getDecrementCaptionAtIndex(int index) {
        return getDecrementString(index, true);
    }

    /**
     * index に対応したfloat型のステップを返す
     * @param index
     * @return
     */
    public float getFloatStepAtIndex(int index) {
        // This default is for subclasses without float steps. InputIntegerStepData keeps it, so a
        // float query on it always returns 0.0f.
        return 0.0f;
    }

    /**
     * index に対応したint型のステップを返す
     * @param index
     * @return
     */
    public int getIntegerStepAtIndex(int index) {
        // This default is for subclasses without int steps. InputFloatStepData keeps it, so an int
        // query on it always returns 0.
        return  0;
    }
}
