/*
 * Persists a string setting under a SharedPreferences key. The constructor's value is the fallback
 * when loading, and the invalid flag is loaded from the key with ".invalid" appended. putOnSave
 * writes the current string when ValueSet.save runs after setValue, setInvalid or a changing
 * reset.
 */
package jp.co.bratavia.bu01a.data.value.set;

import android.content.SharedPreferences;

import jp.co.bratavia.bu01a.data.value.ValueCenter;

/**
 * 設定値を保存する文字列値の設定項目コントロールクラス
 */
public class SavedStringValueSet extends StringValueSet {

    private ValueCenter _valueCenter;
    private String _prefsKey;

    private void init(ValueCenter valueCenter, String prefsKey) {
        _valueCenter = valueCenter;
        _prefsKey = prefsKey;

        SharedPreferences preferences = valueCenter.getPreferences();
        // preferencesに保存されていそうな値を設定する
        _setValue(preferences.getString(_prefsKey, getValue()));
        loadInvalid(preferences, _prefsKey);
    }

    private SavedStringValueSet(ValueCenter valueCenter, String prefsKey, String value) {
        super(value);
        init(valueCenter, prefsKey);
    }

    private SavedStringValueSet(ValueCenter valueCenter, String prefsKey, String value, boolean invalid) {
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
        editor.putString(_prefsKey, getValue());
    }

    /**
     * Unlike the numeric saved sets, this factory makes no argument check and constructs a value
     * on every call.
     */
    public static SavedStringValueSet create(
            ValueCenter valueCenter,
            String prefsKey,
            String init) {
        return new SavedStringValueSet(valueCenter, prefsKey, init);
    }

    public static SavedStringValueSet create(
            ValueCenter valueCenter,
            String prefsKey,
            String init,
            boolean invalid) {
        return new SavedStringValueSet(valueCenter, prefsKey, init, invalid);
    }

    private static String normalizeValue(String value) {
        return value != null ? value : "";
    }
}
