/*
 * Recycles small mutable holders for an int or a float, so values can be returned as objects
 * without a fresh allocation each time. prepareInt and prepareFloat reuse a released holder when
 * one is waiting and otherwise allocate one. releaseInt and releaseFloat put holders back. The two
 * kinds live in separate lists, which do no synchronization and have no size limit.
 */
package jp.co.bratavia.lib.data;

import java.util.ArrayList;
import java.util.List;

/*===============================================
 * 値を保持するオブジェクトのアロケータ
 *
 * プリミティブ型では値が戻り値で帰った返すことができない場合に使用する。
 ===============================================*/
public class ValueObjectPool {

    /*===============================================
     * 内部クラス
     *===============================================*/

    //整数を保持するオブジェクト
    public class IntValueObject {
        //値
        private int _value;

        //デフォルトコンストラクタ
        public IntValueObject() {

        }

        //コンストラクタ
        public IntValueObject(int value) {
            _value = value;
        }

        //現在値を取得する。
        public int getValue() {
            return _value;
        }

        //指定した値を設定する。
        public void setValue(int value) {
            _value = value;
        }
    }

    //浮動小数点数を保持するオブジェクト
    public class FloatValueObject {
        //値
        private float _value;

        //デフォルトコンストラクタ
        public FloatValueObject() {

        }

        //コンストラクタ
        public FloatValueObject(float value) {
            _value = value;
        }

        //現在値を取得する。
        public float getValue() {
            return _value;
        }

        //指定した値を設定する。
        public void setValue(float value) {
            _value = value;
        }
    }

    /*===============================================
     * メンバ変数
     ===============================================*/
    //保持用リスト
    private List<IntValueObject> _intList;
    /**
     * Both lists stay null until the first release of their kind, so a pool that never receives a
     * holder creates no list.
     */
    private List<FloatValueObject> _floatList;

    /**
     * 整数値オブジェクトを準備して初期化して返す。
     *
     * @param value 値
     * @return 値オブジェクト
     */
    public IntValueObject prepareInt(int value) {

        if (_intList == null || _intList.size() == 0) {
            return new IntValueObject(value);
        }

        // Taking index 0 serves holders first in, first out; the value is overwritten before
        // return, so nothing from its earlier use remains.
        IntValueObject valueObj = _intList.remove(0);
        valueObj.setValue(value);
        return valueObj;

    }

    /**
     * 値オブジェクトを返却する。
     *
     * @param valueObj 値オブジェクト
     */
    public void releaseInt(IntValueObject valueObj) {

        //アクセシビリティ
        if (valueObj == null) {
            // null is ignored, so a failed lookup's result can be released without checking.
            return;
        }
        if (_intList == null) {
            _intList = new ArrayList<IntValueObject>();

        }
        // A holder released twice sits in the list twice, and two later prepareInt calls then
        // return the same object.
        _intList.add(valueObj);

    }

    /**
     * 浮動小数点値オブジェクトを準備して初期化して返す。
     *
     * @param value 値
     * @return 値オブジェクト
     */
    public FloatValueObject prepareFloat(float value) {

        if (_floatList == null || _floatList.size() == 0) {
            return new FloatValueObject(value);
        }

        // Same first-in, first-out reuse as prepareInt.
        FloatValueObject valueObj = _floatList.remove(0);
        valueObj.setValue(value);
        return valueObj;

    }

    /**
     * 値オブジェクトを返却する。
     *
     * @param valueObj 値オブジェクト
     */
    public void releaseFloat(FloatValueObject valueObj) {

        //アクセシビリティ
        if (valueObj == null) {
            return;
        }
        if (_floatList == null) {
            _floatList = new ArrayList<FloatValueObject>();
        }
        _floatList.add(valueObj);

    }

}
