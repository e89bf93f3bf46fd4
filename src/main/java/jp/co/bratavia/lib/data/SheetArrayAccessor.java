/*
 * Maps named keys onto the columns of a header row read from an ArrayAccessor, then walks the data
 * rows below it and fetches cells by key position. Callers call setKeys(), then
 * setupWithArrayAccessor(), which succeeds only when every key matches a header cell in row 0.
 * They then call beginIterate() and loop with hasNext(), the value getters and next(). The numeric
 * getters parse cell text into holders from a lazily created ValueObjectPool, which callers may
 * return through releaseIntValue or releaseFloatValue for reuse.
 */
package jp.co.bratavia.lib.data;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import jp.co.bratavia.lib.util.MethodLog;

/*===============================================
 * 2次配列の簡易アクセサ
 *
 * 表形式のデータを2次配列として扱う際に期待するキーの順序での
 * 参照が利用できる。キーが複数の配列に分散していてもそれを吸収する。
 * こちらの配列が2側配列にマッチするかどうかを判定する。
 * すべてのキーと列番号が対応付けられている場合に処理継続、それ以外の場合
 * は継続しない。
 * 
 * 先に setKeys() でキーの配列を登録しておく必要がある。
 *
 * 繰り返しメソッドを通じてイテレータ処理を行い、指定したキーインデックス
 * のデータの取得を行う。呼び出し結果が合致した場合に読み取り処理を開始する。
 * keyIndex は setKeys() で設定した順。
 ===============================================*/
public class SheetArrayAccessor {

    //キー名称の配列
    private String[] _keys;

    //keysのインデックスから実際のカラムインデックスを特定するためのもの。
    //setupWithArrayAccessor()で開始時に生成される。
    private int[] _keyIndexToColumnIndex;

    //参照するArrayAccessor
    private ArrayAccessor _arrayAcc;

    //行数
    private int _rowCount;

    //現在の行インデックス
    private int _rowIndex;

    //現在処理している行の列数
    private int _currentColumnCount;

    /**
     * コンストラクタ
     */
    public SheetArrayAccessor() {

        //必要ない。

    }

    /**
     * アクセサキーを設定する。
     * @param iterator キーを1つずつ返すイテレータ
     */
    public void setKeys(Iterator<String> iterator) {

        //キー配列のリスト
        List<String> list = new ArrayList<String>();
        // The iterator is drained fully, so the key order, and with it each keyIndex, is the order
        // the iterator yields.
        while (iterator.hasNext()) {
            list.add(iterator.next());
        }

        //キー配列の作成
        _keys = new String[list.size()];
        list.toArray(_keys);

    }

    /**
     * キー配列をArrayAccessorに対して設定する。
     *
     * @param arrAcc ArrayAccessor
     * @return ArrayAccessorの内容と上手くかみ合う場合はtrue
     */
    public boolean setupWithArrayAccessor(ArrayAccessor arrAcc) {

        //事前条件の設定をしてなければ処理をしない。
        if (_keys == null) {
            //ログを表示して戻る。
            MethodLog.e("setKeys()前にsetupWithArrayAccessor()を呼び出すことはできない");
            return false;
        }

        //行数の取得。
        //ここでデータが1行もない判定して返す。
        int rowCount = arrAcc.getRowCount();
        if (rowCount == 0) {
            //ログを表示して戻る。
            MethodLog.e("arrAccには1行もないため設定できない");
            return false;
        }

        //キー配列の大きさ
        int keyCount = _keys.length;

        //同じ数の空の配列を作成する
        int[] keyIndexToColumnIndex = null;
        // Only row 0 is scanned as the header. For each header cell the first key equal to its
        // text claims that column. A later header cell with the same text overwrites the earlier
        // column, and a key listed twice leaves its second entry unmapped.
        int columnCount = arrAcc.getColumnCountAt(0);
        for (int iCol = 0; iCol < columnCount; iCol++) {
            //ヘルダーテキストを取得する。
            String text = arrAcc.getValue(0, iCol);
            //出力文字列が存在しているか
            if (text == null) {
                continue;
            }
            //見つける
            for (int keyIndex = 0; keyIndex < keyCount; keyIndex++) {
                //key列が見つかった場合
                //keyがない状態から始まり見つかった場合はそれを設定する。
                if (text.equals(_keys[keyIndex])) {
                    //配列にkeyを入れる。
                    //配列がnullの場合に作り直す。
                    if (keyIndexToColumnIndex == null) {
                        //配列作成
                        keyIndexToColumnIndex = new int[keyCount];
                        //すべて-1にする。
                        for (int c = 0; c < keyCount; c++) {
                            // -1 marks a key with no column yet; the array is built only on the
                            // first match, so null afterwards means no header cell matched any
                            // key.
                            keyIndexToColumnIndex[c] = -1;
                        }
                    }
                    //対応付け
                    keyIndexToColumnIndex[keyIndex] = iCol;
                    //キー探索ループを抜ける。
                    break;
                }
            }
        }
        //すべての列が定義済かどうかをチェックする。
        //１つも定義済でない場合に未定義の判定とする。
        if (keyIndexToColumnIndex == null) {
            // An empty key list also ends here, because nothing can match.
            return false;
        }
        for (int keyIndex = 0; keyIndex < keyCount; keyIndex++) {
            //未定義があった時点でfalseを返すようにする。
            if (keyIndexToColumnIndex[keyIndex] < 0) {
                // Example: keys {"id","name"} against the header {"name","x","id"} map to {2,0};
                // against the header {"id"} they map to {0,-1}, and setup fails.
                return false;
            }
        }

        //記憶
        //表示配列からkeyIndexで取り出す行インデックス配列と配列のインスタンス
        _rowCount = rowCount;
        // The row count, source and mapping are stored only on success, so a failed call leaves
        // any earlier setup in place.
        _arrayAcc = arrAcc;
        _keyIndexToColumnIndex = keyIndexToColumnIndex;

        // 戻る
        return true;

    }

    /**
     * 参照操作を開始する。
     * これを呼び出すと最初の行の位置に設定される。
     */
    public void beginIterate() {

        //1行目にする。ここでnextを呼び出した動作と等しくする。
        _rowIndex = 0;
        //ここでnextを呼び出す。
        next();

    }

    /**
     * 現在の行が最後のデータではないかの判定
     *
     * @return 読みとる行がある場合はtrue
     */
    public boolean hasNext() {

        // Data rows run from 1, past the header, to rowCount - 1; with 3 rows, beginIterate lands
        // on 1, and next() moves to 2 and then to 3, where this turns false.
        return _rowIndex < _rowCount;

    }

    /**
     * 次を読み出す。
     */
    public void next() {

        //アクセシビリティ
        if (_rowIndex >= _rowCount) {
            // At the end the index stays put, so extra next() calls have no effect.
            return;
        }

        //次のデータに移る。
        _rowIndex++;

        //列数のチェック
        if (_rowIndex >= _rowCount) {
            //range of line has not prepared
            _currentColumnCount = 0;
        } else {
            //列数を取得する。
            _currentColumnCount = _arrayAcc.getColumnCountAt(_rowIndex);
        }

    }

    /**
     * 現在の行インデックスを取得する。
     * 読み取る前に行わず、読み取った後に呼び出すことで
     * データのある行を含めてそれを取得することができる。
     *
     * @return 行インデックス
     */
    public int getCurrentRowIndex() {

        // The index counts the header row, so the first data row reports 1.
        return _rowIndex;

    }

    /**
     * キーインデックスが指し示す列での文字列をとりだす。
     * 戻り値のnullで存在しないか否かを判定可能
     *
     * @param keyIndex キーインデックス
     */
    public String stringValueAtKeyIndex(int keyIndex) {

        //アクセシビリティ
        if (keyIndex < 0 || keyIndex >= _keyIndexToColumnIndex.length) {
            // A keyIndex outside the key list gives null, the same as a missing cell.
            return null;
        }

        //次の参照位置
        int columnIndex = _keyIndexToColumnIndex[keyIndex];

        //アクセシビリティ
        //このキーでの文字列が未定義なら出力せずに終了。
        if (columnIndex < 0 || columnIndex >= _currentColumnCount) {
            // After a successful setup no entry is -1, but a row shorter than the header has fewer
            // columns, so a key mapped past this row's width yields null without asking the
            // source.
            return null;
        }

        //必要な文字列を取り出す。
        return _arrayAcc.getValue(_rowIndex, columnIndex);

    }

    /**
     * インスタンス
     */
    private ValueObjectPool _valueObjPool;

    /**
     * 値オブジェクトプールの準備
     *
     * @return
     */
    private ValueObjectPool prepareValueObjectPool() {

        // The pool is created on first use and then kept, so holders released to this accessor are
        // reused by its later numeric reads.
        if (_valueObjPool == null) {
            _valueObjPool = new ValueObjectPool();
        }
        return _valueObjPool;

    }

    /**
     * キーインデックスが指し示す列での数値をとり出す。
     *
     * @param keyIndex
     * @return
     */
    public ValueObjectPool.IntValueObject intValueAtKeyIndex(int keyIndex) {

        //文字列を取得
        String str = stringValueAtKeyIndex(keyIndex);
        //文字列からnullが戻る場合は数値に変換できない。
        if (str == null) {
            return null;
        }

        //数値の取得
        try {
            // Integer.parseInt rejects blanks, spaces, decimals and values outside the int range,
            // and any exception here becomes null.
            return prepareValueObjectPool().prepareInt(Integer.parseInt(str));
        } catch (Exception e) {
        }

        //例外発生時はnull
        return null;

    }

    /**
     * キーインデックスが指し示す列での数値をとり出す。
     *
     * @param keyIndex
     * @param lowerBound
     * @param upperBound
     * @return
     */
    public ValueObjectPool.IntValueObject intValueAtKeyIndex(int keyIndex, int lowerBound, int upperBound) {

        //文字列を取得
        String str = stringValueAtKeyIndex(keyIndex);
        //文字列からnullが戻る場合は数値に変換できない。
        if (str == null) {
            return null;
        }

        //数値の取得
        ValueObjectPool.IntValueObject valueObj;
        try {
            valueObj = prepareValueObjectPool().prepareInt(Integer.parseInt(str));
        } catch (Exception e) {
            //例外発生時
            return null;
        }

        //範囲の確認
        int value = valueObj.getValue();
        // Bounds are inclusive: with 1..10, "10" is returned and "11" gives null, after its holder
        // has gone back to the pool.
        if (value < lowerBound || value > upperBound) {
            //範囲外
            //ValueObjectの初期化
            releaseIntValue(valueObj);
            return null;
        }

        //成功
        return valueObj;

    }

    /**
     * 処理を終了してオブジェクトを受け取る。
     *
     * @param valueObj 値オブジェクト
     */
    public void releaseIntValue(ValueObjectPool.IntValueObject valueObj) {

        // A released holder may be reused and overwritten by the next numeric read, so the caller
        // should stop reading it; null is ignored by the pool.
        prepareValueObjectPool().releaseInt(valueObj);

    }

    /**
     * キーインデックスが指し示す列での数値をとり出す。
     *
     * @param keyIndex
     * @return
     */
    public ValueObjectPool.FloatValueObject floatValueAtKeyIndex(int keyIndex) {

        //文字列を取得
        String str = stringValueAtKeyIndex(keyIndex);
        //文字列からnullが戻る場合は数値に変換できない。
        if (str == null) {
            return null;
        }

        //数値の取得
        try {
            // Unlike the int path, Float.parseFloat trims surrounding whitespace and accepts forms
            // such as "1e3" or "NaN".
            return prepareValueObjectPool().prepareFloat(Float.parseFloat(str));
        } catch (Exception e) {
        }

        //例外発生時はnull
        return null;

    }

    /**
     * キーインデックスが指し示す列での数値をとり出す。
     *
     * @param keyIndex
     * @param lowerBound
     * @param upperBound
     * @return
     */
    public ValueObjectPool.FloatValueObject floatValueAtKeyIndex(int keyIndex, float lowerBound, float upperBound) {

        //文字列を取得
        String str = stringValueAtKeyIndex(keyIndex);
        //文字列からnullが戻る場合は数値に変換できない。
        if (str == null) {
            return null;
        }

        //数値の取得
        ValueObjectPool.FloatValueObject valueObj;
        try {
            valueObj = prepareValueObjectPool().prepareFloat(Float.parseFloat(str));
        } catch (Exception e) {
            //例外発生時
            return null;
        }

        //範囲の確認
        float value = valueObj.getValue();
        // NaN compares false both ways, so it is checked on its own and rejected.
        if (Float.isNaN(value) || value < lowerBound || value > upperBound) {
            //範囲外
            //ValueObjectの初期化
            releaseFloatValue(valueObj);
            // Infinity passes only when the bounds allow it; with an upper bound of
            // Float.MAX_VALUE, "Infinity" is rejected here.
            return null;
        }

        //成功
        return valueObj;

    }

    /**
     * 処理を終了してオブジェクトを受け取る。
     *
     * @param valueObj 値オブジェクト
     */
    public void releaseFloatValue(ValueObjectPool.FloatValueObject valueObj) {

        // Same reuse rule as releaseIntValue: after release the holder belongs to the pool.
        prepareValueObjectPool().releaseFloat(valueObj);

    }

}
