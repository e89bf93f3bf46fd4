/*
 * Adds persistence to a boolean setting. Construction reads the stored value and the invalid flag
 * from the value center's SharedPreferences under the given key. The key and value center it
 * returns let ValueSet.save write the value plus the invalid flag whenever setValue, setInvalid or
 * a changing reset calls save.
 */
package jp.co.bratavia.bu01a.data.value.set;

import android.content.SharedPreferences;

import jp.co.bratavia.bu01a.data.value.ValueCenter;

/**
 * 設定値を保存するブール値(true/false)の設定項目コントロールクラス
 */
public class SavedBoolValueSet extends BoolValueSet {

    private ValueCenter _valueCenter;
    private String _prefsKey;

    private void init(ValueCenter valueCenter, String prefsKey) {
        _valueCenter = valueCenter;
        _prefsKey = prefsKey;

        SharedPreferences preferences = valueCenter.getPreferences();
        // preferencesに保存されていそうな値を設定する
        _setValue(preferences.getBoolean(_prefsKey, getValue()));
        // Reads the key with ".invalid" appended, but only when the set was created with an
        // invalid argument.
        loadInvalid(preferences, _prefsKey);
    }

    private SavedBoolValueSet(ValueCenter valueCenter, String prefsKey, boolean value) {
        super(value);
        init(valueCenter, prefsKey);
    }

    private SavedBoolValueSet(ValueCenter valueCenter, String prefsKey, boolean value, boolean invalid) {
        super(value, invalid);
        init(valueCenter, prefsKey);
    }

    @Override
    protected ValueCenter getValueCenter() {
        return _valueCenter;
    }

    @Override
    protected String getSharedPreferencesKey() {
        return _prefsKey;
    }

    @Override
    protected void putOnSave(SharedPreferences.Editor editor) {
        editor.putBoolean(_prefsKey, getValue());
    }

    public static SavedBoolValueSet create(
            ValueCenter valueCenter,
            String prefsKey,
            boolean init) {
        return new SavedBoolValueSet(valueCenter, prefsKey, init);
    }

    public static SavedBoolValueSet create(
            ValueCenter valueCenter,
            String prefsKey,
            boolean init,
            boolean invalid) {
        return new SavedBoolValueSet(valueCenter, prefsKey, init, invalid);
    }
}
