/*
 * View shown by an alert, reporting clicks as an index: 0 for cancel in AlertView, buttons from 1.
 */
package jp.co.bratavia.lib.app.alert;

import android.view.View;

/**
 * IAlertViewインターフェース<br>
 *
 * AlertControllerが表示するアラートのビューを表すインターフェースです。<br>
 */
public interface IAlertView
{
    public interface OnClickAlertViewButtonListener
    {
        void onClickAlertViewButton(IAlertView alertView, int index);
    }

    public void setOnClickAlertViewButtonListener(OnClickAlertViewButtonListener listener);

    public boolean isCancelButtonEnabled();

    public View getView();
}
