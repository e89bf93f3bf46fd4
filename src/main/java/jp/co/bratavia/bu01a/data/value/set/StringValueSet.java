/*
 * Holds a string setting with a reset value, comparing strings through StringTool.equals. setValue
 * marks the change and calls save only when the new string differs. Reset restores the reset value
 * along with the base invalid and changed state.
 */
package jp.co.bratavia.bu01a.data.value.set;

import jp.co.bratavia.lib.lang.StringTool;

/**
 * String値の設定項目コントロールクラス
 */
public class StringValueSet extends ValueSet {

    private String _init;      // ボタンの「初期(復帰)」を押したときに戻り先となる値
    private String _value;     // 実際の設定値

    protected StringValueSet(String initValue) {
        // The reset value and the current value start as the same reference.
        _init = _value = initValue;
    }

    protected StringValueSet(String initValue, boolean invalid) {
        super(invalid);

        _init = _value = initValue;
    }

    @Override
    public boolean isSameInitValue() {
        return StringTool.equals(_value, _init);
    }

    public String getInitValue() {
        return _init;
    }

    public void setInitValue(String value) {
        // Replaces only the reset value, with no range or null check. The current value and the
        // saved state are untouched.
        _init = value;
    }

    public String getValue() {
        return _value;
    }

    public void setValue(String value) {
        if (!StringTool.equals(value, _value)) {
            _value = value;
            setValueChanged();
            save();
        }
    }

    protected void _setValue(String value) {
        _value = value;
    }

    @Override
    protected void _resetValue() {
        super._resetValue();

        _value = _init;
    }

    @Override
    protected boolean isChangeValueOnReset() {
        // resetValue checks this before resetting, so a save happens only if the value or the
        // invalid flag would change.
        if (!StringTool.equals(_value, _init)) {
            return true;
        }
        return super.isChangeValueOnReset();
    }

    public static StringValueSet create(String initValue) {
        return new StringValueSet(initValue);
    }

    public static StringValueSet create(String initValue, boolean invalid) {
        return new StringValueSet(initValue, invalid);
    }

    @Override
    public int getValueType() {
        return VALUE_TYPE_STRING;
    }

    @Override
    public StringValueSet getStringValueSet() {
        return this;
    }
}
