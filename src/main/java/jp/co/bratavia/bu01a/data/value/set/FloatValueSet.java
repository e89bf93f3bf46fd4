/*
 * Holds a float setting bounded by a minimum and a maximum, with a reset value. create validates
 * the bounds and returns null on bad input. setValue stores what it is given without clamping,
 * while setAdjustedValue and setMinMax clamp through adjustValue. checkValueLimit reports whether
 * a value sits at either bound.
 */
package jp.co.bratavia.bu01a.data.value.set;

import jp.co.bratavia.lib.util.MethodLog;

/**
 * float値の設定項目コントロールクラス
 */
public class FloatValueSet extends ValueSet {

    private float _min;
    private float _max;
    private float _init;        // ボタンの「初期(復帰)」を押したときに戻り先となる値
    private float _value;       // 実際の設定値

    private void init(float min, float max, float initValue) {
        _min = min;
        _max = max;
        _init = initValue;
        _value = initValue;
    }

    protected FloatValueSet(float min, float max, float initValue) {
        init(min, max, initValue);
    }

    protected FloatValueSet(float min, float max, float initValue, boolean invalid) {
        super(invalid);

        init(min, max, initValue);
    }

    public float getMin() {
        return _min;
    }

    public float getMax() {
        return _max;
    }

    public void setMinMax(float min, float max) {
        // A bad range is logged and ignored, leaving the old bounds and values in place.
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

    public float getInitValue() {
        return _init;
    }

    public float getValue() {
        return _value;
    }

    public void setValue(float value) {
        if (value != _value) {
            _value = value;
            setValueChanged();
            save();
        }
    }

    protected void _setValue(float value) {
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
    public float adjustValue(float value) {
        // NaN fails both comparisons and is returned unchanged. With min 0 and max 100, -5 becomes
        // 0, 130 becomes 100 and 42 stays 42.
        if ((value < _min) || (value > _max)) {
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
    public float setAdjustedValue(float value) {
        // While the setting is invalid, the stored value is left as is and the current value is
        // returned. This path also skips the changed flag and save.
        if (!isInvalid()) {
            _value = adjustValue(value);
        }
        return _value;
    }

    public int checkValueLimit(float value) {
        // Returns -1 at or below the minimum, 1 at or above the maximum, and 0 otherwise. With
        // 0..100, 0 gives -1, 100 gives 1 and 50 gives 0. When min equals max, a value at that
        // bound gives -1.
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
    protected static boolean check(float min, float max, float init) {
        // 3つの値(min/max/init)がNaNやInfinityなものを含まないか
        if (!isValidValue(min) ||
                !isValidValue(max) ||
                !isValidValue(init)) {
            MethodLog.e(1, "min、maxまたはinitが不当");
            return false;
        }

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

    /**
     * 値が正しいかどうか
     */
    private static boolean isValidValue(float value) {
        return !Float.isNaN(value) && !Float.isInfinite(value);
    }

    public static FloatValueSet create(float min, float max, float init) {
        // Callers must handle null, because any argument rejected by check yields no instance.
        if (!check(min, max, init)) {
            return null;
        }
        return new FloatValueSet(min, max, init);
    }

    public static FloatValueSet create(float min, float max, float init, boolean invalid) {
        if (!check(min, max, init)) {
            return null;
        }
        return new FloatValueSet(min, max, init, invalid);
    }

    @Override
    public int getValueType() {
        return VALUE_TYPE_FLOAT;
    }

    @Override
    public FloatValueSet getFloatValueSet() {
        return this;
    }
}
