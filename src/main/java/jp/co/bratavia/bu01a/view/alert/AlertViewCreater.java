/*
 * Stores the texts passed to setup and, on createAlertView, hands them to AlertView.create to
 * build an alert from the local layout. Until setup runs, every stored value is null; create then
 * leaves the title as laid out, hides the message and removes all buttons.
 */
package jp.co.bratavia.bu01a.view.alert;

import android.content.Context;

import jp.co.bratavia.lib.app.alert.IAlertView;
import jp.co.bratavia.lib.app.alert.IAlertViewCreater;

/**
 * アラートＶｉｅｗ（自モジュール用アラートＶｉｅｗ）の
 * クリエイター
 */
public class AlertViewCreater implements IAlertViewCreater
{
    /** タイトル */
    private String _title;
    /** メッセージ */
    private String _message;
    /** キャンセルボタン */
    private String _cancelButton;
    /** ボタン */
    private String[] _buttons;


    /**
     * コンストラクタ
     */
    public AlertViewCreater() {
    }


    /**
     * タイトル取得
     * @return タイトル取得
     */
    protected final String getTitle() {
        return _title;
    }


    /**
     * メッセージ取得
     * @return メッセージ文字列
     */
    protected final String getMessage() {
        return _message;
    }


    /**
     * キャンセルボタン取得
     * @return キャンセルボタンテキスト
     */
    protected final String getCancelButton() {
        return _cancelButton;
    }


    /**
     * 設定ボタン群取得
     * @return 設定ボタン群
     */
    protected final String[] getButtons() {
        return _buttons;
    }


    /**
     * The array is cloned so later writes to the caller's array do not change the alert.
     * AlertView.create uses only its first entry, as the OK button.
     */
    @Override
    public void setup(String title, String message,
        String cancelButton, String... buttons)
    {
        _title = title;
        _message = message;
        _cancelButton = cancelButton;

        // ボタンは複製しておく
        _buttons =
            (buttons == null) ? null: buttons.clone();
    }


    @Override
    public boolean isCancelButtonEnabled() {
        // True exactly when a cancel text is stored, matching AlertView.create, which keeps the
        // cancel button only for non-null text.
        return _cancelButton != null;
    }


    @Override
    public IAlertView createAlertView(Context context) {
        return AlertView.create(context,
            _title, _message, _cancelButton, _buttons);
    }
}
