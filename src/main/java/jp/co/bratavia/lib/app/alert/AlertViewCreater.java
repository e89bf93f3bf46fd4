/*
 * Holds the alert's setup arguments until a Context exists. createAlertView then passes them
 * unchanged to AlertView.createAlertView, building a new view on each call. Cancel is enabled
 * exactly when the cancel text is non-null, the same rule AlertView applies.
 */
package jp.co.bratavia.lib.app.alert;

import android.content.Context;

/**
 * AlertViewCreaterクラス<br>
 *
 * AlertViewの生成パラメータを保持し、コンテキストが用意できた時点で
 * AlertViewを生成する{@link IAlertViewCreater}のデフォルト実装です。<br>
 */
public class AlertViewCreater implements IAlertViewCreater
{
    private String _title;
    private String _message;
    private String _cancelButton;
    private String[] _buttons;

    @Override
    public void setup(String title, String message, String cancelButton, String... buttons)
    {
        _title = title;
        _message = message;
        _cancelButton = cancelButton;
        // The array reference is kept, not copied.
        _buttons = buttons;
    }

    @Override
    public boolean isCancelButtonEnabled()
    {
        return (_cancelButton != null)? true: false;
    }

    @Override
    public AlertView createAlertView(Context context)
    {
        return AlertView.createAlertView(context, _title, _message, _cancelButton, _buttons);
    }
}
