/*
 * Holds a boolean setting with a fixed reset value. Changes through setValue set the changed flag
 * and call save, while _setValue writes the field silently for loaders such as the saved subclass.
 */
package jp.co.bratavia.bu01a.data.value.set;

/**
 * ブール値(true/false)の設定項目コントロールクラス
 */
public class BoolValueSet extends ValueSet {

    private boolean _init;      // ボタンの「初期(復帰)」を押したときに戻り先となる値
                                // インスタンス生成時に決まり、途中で変更されることはない
    private boolean _value;     // 実際の設定値

    private void init(boolean initValue) {
        _init = initValue;
        _value = initValue;
    }

    protected BoolValueSet(boolean initValue) {
        init(initValue);
    }

    protected BoolValueSet(boolean initValue, boolean invalid) {
        super(invalid);

        init(initValue);
    }

    @Override
    public boolean isSameInitValue() {
        return _value == _init;
    }

    public boolean getValue() {
        return _value;
    }

    public void setValue(boolean value) {
        // Assigning the current value again does nothing, so it sets no changed flag and makes no
        // save.
        if (value != _value) {
            _value = value;
            setValueChanged();
            save();
        }
    }

    protected void _setValue(boolean value) {
        _value = value;
    }

    @Override
    protected void _resetValue() {
        // The base part restores the invalid flag from its reset value and clears the changed flag
        // before the value itself is restored.
        super._resetValue();

        _value = _init;
    }

    @Override
    protected boolean isChangeValueOnReset() {
        // Reports a difference in either the value or the invalid flag. resetValue asks this
        // before resetting, to decide whether to save.
        if (_value != _init) {
            return true;
        }
        return super.isChangeValueOnReset();
    }

    public static BoolValueSet create(boolean initValue) {
        return new BoolValueSet(initValue);
    }

    public static BoolValueSet create(boolean value, boolean invalid) {
        return new BoolValueSet(value, invalid);
    }

    @Override
    public int getValueType() {
        return VALUE_TYPE_BOOL;
    }

    @Override
    public BoolValueSet getBoolValueSet() {
        return this;
    }
}
