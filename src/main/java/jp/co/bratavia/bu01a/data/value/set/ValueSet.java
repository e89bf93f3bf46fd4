/*
 * Base for all value sets. It keeps the invalid, reset-invalid and changed flags as bits in one
 * byte and runs the save sequence, while subclasses hold the value. save asks the subclass for a
 * preferences key and a value center and returns when the key is null, which is the default here.
 * Otherwise putOnSave writes the value, the invalid flag is added and the edit is applied.
 * resetValue checks whether anything would change, resets, and saves only in that case.
 */
package jp.co.bratavia.bu01a.data.value.set;

import android.content.SharedPreferences;

import jp.co.bratavia.bu01a.data.value.ValueCenter;
import jp.co.bratavia.lib.util.MethodLog;

/**
 * 各項目の設定値用Abstractクラス
 */
public abstract class ValueSet {

    // int値の設定項目クラス
    public static final int VALUE_TYPE_INT = 1;
    // float値の設定項目クラス
    public static final int VALUE_TYPE_FLOAT = 2;
    // ブール値(true/false)の設定項目クラス
    public static final int VALUE_TYPE_BOOL = 3;
    // 文字列値の設定項目クラス
    public static final int VALUE_TYPE_STRING = 4;

    //
    // bit features
    //
    private static final byte BIT_INVALIDATABLE = 0x01; // 無効化できるかどうか

    private static final byte BIT_INITINVALID = 0x02;   // リセット時に無効を設定するかどうか
    private static final byte BIT_INVALID = 0x04;       // 無効フラグ

    private static final byte BIT_CHANGED = 0x08;       // 値変更フラグ

    /**
     * Starts as zero, so a set built with the no-argument constructor is neither invalidatable nor
     * invalid.
     */
    private byte _bits;     // bit状態

    // 指定したbitの状態を取得する
    private boolean getBit(byte feature) {
        return (feature & _bits) != 0;
    }

    // 指定したbitの状態をセットする
    private void setBit(byte feature, boolean b) {
        if (b) {
            _bits |= feature;
        }
        else {
            // Clearing masks with the complement. For example, bits 0x0D with feature 0x04 give
            // 0x09, leaving the other flags intact.
            _bits &= ~feature;
        }
    }

    //
    // コンストラクタ
    //

    // 何もオプションを持たない場合のコンストラクタ
    protected ValueSet() {
    }

    // 不能を持ちうる設定値の場合のコンストラクタ
    protected ValueSet(boolean invalid) {
        // bitを立てる
        // ・無効化できる
        setBit(BIT_INVALIDATABLE, true);
        // ・リセット時の無効状態を設定する
        setBit(BIT_INITINVALID, invalid);
        // ・現在の無効状態を設定する
        setBit(BIT_INVALID, invalid);
    }

    //
    // 無効化についての処理
    //

    // 設定値が無効化(不能）にできるかどうか
    public boolean isInvalidatable() {
        return getBit(BIT_INVALIDATABLE);
    }

    // 無効フラグの状態
    private boolean _isInvalid() {
        return getBit(BIT_INVALID);
    }

    public void setInitInvalid(boolean invalid) {
        // Sets the reset-invalid bit even when the set is not invalidatable. A later reset then
        // sets the invalid bit, but isInvalid still reports false for such a set.
        setBit(BIT_INITINVALID, invalid);
    }

    // 無効化していればtrue
    public boolean isInvalid() {
        if (!isInvalidatable()) {
            return false;
        }
        return _isInvalid();
    }

    // 不能状態をセットする
    private void _setInvalid(boolean invalid) {
        setBit(BIT_INVALID, invalid);
    }

    public void setInvalid(boolean invalid) {
        // Only sets created with an invalid argument accept this. A real change saves but does not
        // set the changed flag.
        if (!isInvalidatable()) {
            // INVALID値を設定できない値が
            // 無効値をセットしようとしている。
            MethodLog.e("無効値をセットできないValueSet");
            return;
        }
        if (invalid == _isInvalid()) {
            // 値の変更がない
            return;
        }
        _setInvalid(invalid);
        save();
    }

    protected void loadInvalid(SharedPreferences preferences, String prefsKey) {
        if (isInvalidatable()) {
            // Stored under the value key with ".invalid" appended, defaulting to the current flag
            // when nothing is stored.
            _setInvalid(preferences.getBoolean(prefsKey + ".invalid", _isInvalid()));
        }
    }

    // 値変更フラグ
    public boolean isValueChanged() {
        return getBit(BIT_CHANGED);
    }

    // 配下クラスで利用するsaveメソッド
    protected void save() {

        String key = getSharedPreferencesKey();
        if (key == null) {
            // キーがない場合は無視する
            return;
        }

        ValueCenter valueCenter = getValueCenter();
        SharedPreferences.Editor editor = valueCenter.getPreferences().edit();

        // saveの実装はそれぞれ各クラスに
        putOnSave(editor);
        saveInvalid(editor, key);

        // apply commits the edit in memory and writes it to disk asynchronously.
        editor.apply();
    }

    protected void putOnSave(SharedPreferences.Editor editor) {
        // 配下のクラスで実装する
    }

    // 「無効」状態
    protected void saveInvalid(SharedPreferences.Editor editor, String prefsKey) {
        if (isInvalidatable()) {
            editor.putBoolean(prefsKey + ".invalid", isInvalid());
        }
    }

    // 値変更有無フラグ

    protected void setValueChanged() {
        setBit(BIT_CHANGED, true);
    }

    public void resetValueChanged() {
        setBit(BIT_CHANGED, false);
    }

    // 設定項目リセット
    public final void resetValue() {
        // Must be computed before _resetValue, which would erase the difference it looks for.
        boolean changed = isChangeValueOnReset();

        _resetValue();

        // リセットで値が変わる場合だけ保存する
        if (changed) {
            save();
        }
    }

    // 設定項目リセット
    protected void _resetValue() {
        // Restores the invalid state from its reset value and clears the changed flag. Subclasses
        // call this first and then restore their value.
        _setInvalid(getBit(BIT_INITINVALID));
        resetValueChanged();
    }

    // リセットする際に変わる値があるかどうか
    protected boolean isChangeValueOnReset() {
        return _isInvalid() != getBit(BIT_INITINVALID);
    }

    //
    // AB Class
    //

    // もし自分が初期値と等しいなら true
    // 派生クラスで実装すること
    public abstract boolean isSameInitValue();

    // 設定値を保存するクラスの場合、設定値を保存するのに
    // 必要な情報、メソッド
    protected ValueCenter getValueCenter() {
        return null;
    }
    protected String getSharedPreferencesKey() {
        return null;
    }

    // 値の種類
    public abstract int getValueType();

    public int getValueLimitState() {
        // Sets without bounds report 0, meaning the value is not at a limit.
        return 0;
    }

    //
    // as クラスサポート（強制キャストっぽくメソッドを利用するためだけのメソッド群）
    //
    public IntValueSet getIntValueSet() {
        // These return null here, and each concrete type overrides its own to return itself, so
        // callers can test the type with a null check instead of a cast.
        return null;
    }

    public FloatValueSet getFloatValueSet() {
        return null;
    }

    public BoolValueSet getBoolValueSet() {
        return null;
    }

    public StringValueSet getStringValueSet() {
        return null;
    }
}
