package jp.co.bratavia.bu01a.input.data.step;

import jp.co.bratavia.lib.util.MethodLog;

/**
 * 整数の数値、デフォルトな変更幅を持つボタン１～３個を表示するための情報を保持するクラス
 */
public class  InputIntegerStepData extends InputStepData {

    /**
     * 各ボタンのステップ情報を保持するintの配列
     */
    int[] _stepArray;

    /**
     * ステップ情報が １個のコンストラクタ
     * @param incrementTitle0
     * @param incrementCaption0
     * @param decrementTitle0
     * @param decrementCaption0
     * @param step0
     */
    private InputIntegerStepData(
            String incrementTitle0, String incrementCaption0,
            String decrementTitle0, String decrementCaption0,
            int step0
    ) {
        super(
                incrementTitle0, incrementCaption0,
                decrementTitle0, decrementCaption0
        );
        // The single step lines up with the single string row, so index 0 is the only valid index.
        _stepArray = new int[]{ step0 };
    }

    /**
     * ステップ情報が ２個のコンストラクタ
     * @param incrementTitle0
     * @param incrementCaption0
     * @param decrementTitle0
     * @param decrementCaption0
     * @param step0
     * @param incrementTitle1
     * @param incrementCaption1
     * @param decrementTitle1
     * @param decrementCaption1
     * @param step1
     */
    private InputIntegerStepData(
            String incrementTitle0, String incrementCaption0,
            String decrementTitle0, String decrementCaption0,
            int step0,
            String incrementTitle1, String incrementCaption1,
            String decrementTitle1, String decrementCaption1,
            int step1
    ) {
        super(
                incrementTitle0, incrementCaption0,
                decrementTitle0, decrementCaption0,
                incrementTitle1, incrementCaption1,
                decrementTitle1, decrementCaption1
        );
        // The step count must equal the number of string rows passed to super, because the base
        // class bounds title and caption lookups by getStepCount.
        _stepArray = new int[]{ step0, step1 };
    }

    /**
     * ステップ情報が ３個のコンストラクタ
     * @param incrementTitle0
     * @param incrementCaption0
     * @param decrementTitle0
     * @param decrementCaption0
     * @param step0
     * @param incrementTitle1
     * @param incrementCaption1
     * @param decrementTitle1
     * @param decrementCaption1
     * @param step1
     * @param incrementTitle2
     * @param incrementCaption2
     * @param decrementTitle2
     * @param decrementCaption2
     * @param step2
     */
    private InputIntegerStepData(
            String incrementTitle0, String incrementCaption0,
            String decrementTitle0, String decrementCaption0,
            int step0,
            String incrementTitle1, String incrementCaption1,
            String decrementTitle1, String decrementCaption1,
            int step1,
            String incrementTitle2, String incrementCaption2,
            String decrementTitle2, String decrementCaption2,
            int step2
    ) {
        super(
                incrementTitle0, incrementCaption0,
                decrementTitle0, decrementCaption0,
                incrementTitle1, incrementCaption1,
                decrementTitle1, decrementCaption1,
                incrementTitle2, incrementCaption2,
                decrementTitle2, decrementCaption2
        );
        // Three steps match three string rows, so indexes 0 to 2 resolve both a step and its
        // button texts.
        _stepArray = new int[]{ step0, step1, step2 };
    }

    @Override
    public int getStepCount() {
        // This is 0 only before the constructor body has assigned _stepArray. Every finished
        // instance holds 1 to 3 steps.
        return _stepArray != null ? _stepArray.length : 0;
    }

    /**
     * index に対応したステップを返す
     * @param index
     * @return int
     */
    @Override
    public int getIntegerStepAtIndex(int index) {
        // Indexes outside 0 to getStepCount()-1 return 0. The factories accept only positive
        // steps, so 0 never comes from a stored value and means there is no such step.
        int step = 0;

        if (0 <= index && index < getStepCount()) {
            step = _stepArray[index];
        }

        return step;
    }

    /**
     * ステップ情報１個のインスタンスを生成するファクトリ関数
     * @param incrementTitle0
     * @param incrementCaption0
     * @param decrementTitle0
     * @param decrementCaption0
     * @param step0
     * @return InputIntegerStepData
     */
    public static InputIntegerStepData create(
            String incrementTitle0, String incrementCaption0,
            String decrementTitle0, String decrementCaption0,
            int step0
    ) {
        // Zero and negative steps are rejected with a log entry and a null result. Callers get no
        // instance and must handle null.
        if (step0 <= 0) {
            MethodLog.e("step(%d)が正の数ではない", step0);
            return null;
        }

        return new InputIntegerStepData(
                incrementTitle0, incrementCaption0,
                decrementTitle0, decrementCaption0, step0
        );
    }

    /**
     * ステップ情報２個のインスタンスを生成するファクトリ関数
     * @param incrementTitle0
     * @param incrementCaption0
     * @param decrementTitle0
     * @param decrementCaption0
     * @param step0
     * @param incrementTitle1
     * @param incrementCaption1
     * @param decrementTitle1
     * @param decrementCaption1
     * @param step1
     * @return InputIntegerStepData
     */
    public static InputIntegerStepData create(
            String incrementTitle0, String incrementCaption0,
            String decrementTitle0, String decrementCaption0,
            int step0,
            String incrementTitle1, String incrementCaption1,
            String decrementTitle1, String decrementCaption1,
            int step1
    ) {
        // If either step is not positive, both are logged and nothing is created. For example,
        // steps 5 and 0 return null.
        if ((step0 <= 0 || step1 <= 0)) {
            MethodLog.e("step0(%d)またはstep1(%d)が正の数ではない", step0, step1);
            return null;
        }

        return new InputIntegerStepData(
                incrementTitle0, incrementCaption0, decrementTitle0, decrementCaption0,
                step0,
                incrementTitle1, incrementCaption1, decrementTitle1, decrementCaption1,
                step1
        );
    }

    /**
     * ステップ情報３個のインスタンスを生成するファクトリ関数
     * @param incrementTitle0
     * @param incrementCaption0
     * @param decrementTitle0
     * @param decrementCaption0
     * @param step0
     * @param incrementTitle1
     * @param incrementCaption1
     * @param decrementTitle1
     * @param decrementCaption1
     * @param step1
     * @param incrementTitle2
     * @param incrementCaption2
     * @param decrementTitle2
     * @param decrementCaption2
     * @param step2
     * @return InputIntegerStepData
     */
    public static InputIntegerStepData create(
            String incrementTitle0, String incrementCaption0,
            String decrementTitle0, String decrementCaption0,
            int step0,
            String incrementTitle1, String incrementCaption1,
            String decrementTitle1, String decrementCaption1,
            int step1,
            String incrementTitle2, String incrementCaption2,
            String decrementTitle2, String decrementCaption2,
            int step2
    ) {
        // All three steps must be positive. One failing value returns null for the whole set.
        if ((step0 <= 0 || step1 <= 0 || step2 <= 0)) {
            MethodLog.e("step0(%d)、step1(%d)またはstep2(%d)が正の数ではない", step0, step1, step2);
            return null;
        }

        return new InputIntegerStepData(
                incrementTitle0, incrementCaption0, decrementTitle0, decrementCaption0,
                step0,
                incrementTitle1, incrementCaption1, decrementTitle1, decrementCaption1,
                step1,
                incrementTitle2, incrementCaption2, decrementTitle2, decrementCaption2,
                step2
        );
    }
}
