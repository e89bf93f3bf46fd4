/*
 * Holds an int setting bounded by a minimum and a maximum, with a reset value. create rejects
 * unordered bounds or an out-of-range reset value by returning null. setValue stores values
 * unclamped, while setAdjustedValue and setMinMax clamp through adjustValue. checkValueLimit
 * reports when a value sits at a bound.
 */
package jp.co.bratavia.bu01a.data.value.set;

import jp.co.bratavia.lib.util.MethodLog;

/**
 * int値の設定項目コントロールクラス
 */
public class IntValueSet extends ValueSet {

    private int _min;
    private int _max;
    private int _init;      // ボタンの「初期(復帰)」を押したときに戻り先となる値
    private int _value;     // 実際の設定値

    private void init(int min, int max, int initValue) {
        _min = min;
        _max = max;
        _init = initValue;
        _value = initValue;
    }

    protected IntValueSet(int min, int max, int initValue) {
        init(min, max, initValue);
    }

    protected IntValueSet(int min, int max, int initValue, boolean invalid) {
        super(invalid);
        init(min, max, initValue);
    }

    public int getMin() {
        return _min;
    }

    public int getMax() {
        return _max;
    }

    public void setMinMax(int min, int max) {
        // An inverted range is logged and ignored, so the bounds and values stay as they were.
        if (min > max) {
            MethodLog.e("max < min");
            return;
        }
        _min = min;
        _max = max;

        // 設定値・初期値はmin <= value <= max の範囲にあわせる
        _value = adjustValue(_value);
        _init = adjustValue(_init);
    }

    public int getInitValue() {
        return _init;
    }

    public boolean setInitValue(int initValue) {
        // A reset value outside the current range is rejected by returning false, and the reset
        // value is left untouched. The current value is not changed either way.
        if (initValue < _min || initValue > _max) {
            return false;
        }

        _init = initValue;
        return true;
    }

    public int getValue() {
        return _value;
    }

    public void setValue(int value) {
        if (value != _value) {
            _value = value;
            setValueChanged();
            save();
        }
    }

    protected void _setValue(int value) {
        _value = value;
    }

    @Override
    public boolean isSameInitValue() {
        return _value == _init;
    }

    @Override
    protected void _resetValue() {
        super._resetValue();

        _value = _init;
    }

    @Override
    protected boolean isChangeValueOnReset() {
        if (_value != _init) {
            return true;
        }
        return super.isChangeValueOnReset();
    }

    /**
     * 与えられた値を調整して返す
     * getMin(), getMax() を参照し、矛盾しないようにする
     * @param value 与えられた値
     * @return 調整後の値
     */
    public int adjustValue(int value) {
        // With min 5 and max 9, 3 becomes 5, 12 becomes 9 and 7 is kept.
        if (value < _min || value > _max) {
            // 最大値・最小値外になったら
            // 最小値または最大値に合わせる
            if (value < _min) {
                value = _min;
            }
            else {
                value = _max;
            }
        }
        return value;
    }

    /**
     * 引数で与えられた値をもとに設定値を変更する
     * @param value 設定値をどのような値にするか
     * @return 実際にマージン処理がなされた後の設定値
     */
    public int setAdjustedValue(int value) {
        // An invalid setting ignores the request and returns its stored value. The valid path also
        // sets no changed flag and does not save.
        if (!isInvalid()) {
            _value = adjustValue(value);
        }
        return _value;
    }

    public int checkValueLimit(int value) {
        // Returns -1 at or below min, 1 at or above max, and 0 strictly between. With 1..10, 1
        // gives -1, 10 gives 1 and 5 gives 0. In a single-value range, the value itself reports
        // -1.
        return value <= _min ? -1 : value >= _max ? 1 : 0;
    }

    @Override
    public int getValueLimitState() {
        return checkValueLimit(_value);
    }

    /**
     * コンストラクタの引数の妥当性チェック
     *
     * @param min 設定値の最小値
     * @param max 設定値の最大値
     * @param init [初期]ボタンを押した時のジャンプ先
     * @return 引数が妥当かどうか
     */
    protected static boolean check(int min, int max, int init) {
        // 最大値・最少値の順が大小に正しく並んでいるか
        if (min > max) {
            MethodLog.e(1, "min > max");
            return false;
        }
        if (init < min) {
            MethodLog.e(1, "init < min");
            return false;
        }
        if (init > max) {
            MethodLog.e(1, "init > max");
            return false;
        }
        return true;
    }

    public static IntValueSet create(int min, int max, int init) {
        // check logs the reason for a rejection. The int form has no finiteness test because int
        // values cannot be NaN or infinite.
        if (!check(min, max, init)) {
            return null;
        }
        return new IntValueSet(min, max, init);
    }

    public static IntValueSet create(int min, int max, int init, boolean invalid) {
        if (!check(min, max, init)) {
            return null;
        }
        return new IntValueSet(min, max, init, invalid);
    }

    @Override
    public int getValueType() {
        return VALUE_TYPE_INT;
    }

    @Override
    public IntValueSet getIntValueSet() {
        return this;
    }
}
