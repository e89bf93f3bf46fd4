/*
 * Persists an int setting under a SharedPreferences key. Construction loads the stored int,
 * defaulting to the reset value, along with the invalid flag. putOnSave supplies the value for
 * ValueSet.save.
 */
package jp.co.bratavia.bu01a.data.value.set;

import android.content.SharedPreferences;

import jp.co.bratavia.bu01a.data.value.ValueCenter;

/**
 * 設定値を保存するint値の設定項目コントロールクラス
 */
public class SavedIntValueSet extends IntValueSet {

    private ValueCenter _valueCenter;
    private String _prefsKey;

    private void init(ValueCenter valueCenter, String prefsKey) {
        _valueCenter = valueCenter;
        _prefsKey = prefsKey;

        SharedPreferences preferences = valueCenter.getPreferences();
        // preferencesに保存されていそうな値を設定する
        _setValue(preferences.getInt(_prefsKey, getInitValue()));
        loadInvalid(preferences, _prefsKey);
    }

    /**
     * Each constructor runs the base constructor before reading preferences, so the invalidatable
     * bit is already set when loadInvalid checks it.
     */
    protected SavedIntValueSet(ValueCenter valueCenter, String prefsKey, int min, int max, int init) {
        super(min, max, init);
        init(valueCenter, prefsKey);
    }

    protected SavedIntValueSet(ValueCenter valueCenter, String prefsKey, int min, int max, int init, boolean invalid) {
        super(min, max, init, invalid);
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
        editor.putInt(_prefsKey, getValue());
    }

    public static SavedIntValueSet create(
            ValueCenter valueCenter,
            String prefsKey,
            int min,
            int max,
            int init) {
        // Bad bounds return null before any preferences access.
        if (!check(min, max, init)) {
            return null;
        }
        return new SavedIntValueSet(valueCenter, prefsKey, min, max, init);
    }

    public static SavedIntValueSet create(
            ValueCenter valueCenter,
            String prefsKey,
            int min,
            int max,
            int init,
            boolean invalid) {
        if (!check(min, max, init)) {
            return null;
        }
        return new SavedIntValueSet(valueCenter, prefsKey, min, max, init, invalid);
    }
}
