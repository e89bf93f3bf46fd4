package jp.co.bratavia.lib.app.alert;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import jp.co.bratavia.lib.app.popover.PopoverController;
import jp.co.bratavia.lib.util.MethodLog;
import jp.co.bratavia.lib.view.ActionSheet;

/**
 * AlertControllerクラス<br>
 *
 * PopoverControllerを拡張し、Alertをポップオーバーで表示するクラスです。<br>
 */
public class AlertController extends PopoverController implements PopoverController.PopoverCreater, IAlertView.OnClickAlertViewButtonListener
{
    /**
     * Cancel Button index is return.
     * value is {@value}.
     */
    public static final int CANCEL_BUTTON_INDEX = 0;

    /**
     *　未選択を解釈するボタンインデックスです。
     * {@value}。
     */
    private final static int UNSELECTED_BUTTON_INDEX = -1;

    /**
     * デフォルトでは{@link AlertViewCreater}が使用される。<br>
     * <code>null</code>でない場合は{@link #registerAlertViewCreaterMaker(IAlertViewCreaterMaker)}で登録されたMakerが使用されます。
     */
    private static IAlertViewCreaterMaker _alertViewCreaterMaker;
    /**
     * -1 matches UNSELECTED_BUTTON_INDEX.
     */
    private int _buttonIndex = UNSELECTED_BUTTON_INDEX;		// はじめはなにも選択されていない。

    private IAlertViewCreater _alertViewCreater;

    /**
     * AlertViewをこのコントローラが生成する際に、
     * 生成メソッドとしてAlertViewCreaterMakerを登録しておけば
     * 自動的にメソッドが呼び出されるようになります。<br>
     *
     * @param maker AlertView生成作成Maker.
     */
    public static void registerAlertViewCreaterMaker(IAlertViewCreaterMaker maker)
    {
        _alertViewCreaterMaker = maker;
    }

    /**
     * Returns the cancel button index.
     *
     * @return if disabled cacel button return {@value #UNSELECTED_BUTTON_INDEX},<br>
     *            otherwise return {@link #CANCEL_BUTTON_INDEX}.
     */
    public int getCancelButtonIndex()
    {
        int returnCancel;

        // Returns 0 only while an alert has been set up with a cancel button; otherwise it returns
        // -1.
        if ((_alertViewCreater != null) && (_alertViewCreater.isCancelButtonEnabled() == true)) {
            returnCancel = CANCEL_BUTTON_INDEX;
        }
        else {
            returnCancel = UNSELECTED_BUTTON_INDEX;
        }

        return returnCancel;
    }

    /**
     * Show the alert view by popover.
     *
     * @param activity your activity info.
     * @param alertViewCreater instance is AlertViewCreater interface.
     * @param title title.
     * @param message message.
     * @param cancel cancel text.
     * @param buttons variable input buttons text.
     * @return false an alert has already been displayed. or condition is error.
     */
    public boolean startWithAlertView(FragmentActivity activity, IAlertViewCreater alertViewCreater,
            String title, String message, String cancel, String... buttons)
    {
        // A non-null creater means an alert has already been started on this controller, so a
        // second start is refused.
        if (_alertViewCreater != null) {
            return false;
        }

        if (alertViewCreater == null) {
            // An explicit creater wins, then the registered maker, then the default
            // AlertViewCreater.
            alertViewCreater = (_alertViewCreaterMaker != null)? _alertViewCreaterMaker.createAlertViewCreater(): new AlertViewCreater();
        }

        _alertViewCreater = alertViewCreater;
        // Setup must come before startWithDialog, because createPopoverView reads
        // _alertViewCreater to build the view.
        _alertViewCreater.setup(title, message, cancel, buttons);

        return super.startWithDialog(activity, this, null);
    }

    /**
     * Show the alert view by popover.
     *
     * @param activity your activity info.
     * @param title title.
     * @param message message.
     * @param cancel cancel text.
     * @param buttons variable input buttons text.
     * @return false an alert has already been displayed. or condition is error.
     */
    public boolean startWithAlertView(FragmentActivity activity,
            String title, String message, String cancel, String... buttons)
    {
        return startWithAlertView(activity, null, title, message, cancel, buttons);
    }

    /**
     * Alert view by no buttons popover.
     *
     * @param activity your activity info.
     * @param title title.
     * @param message message.
     * @param cancel cancel text.
     */
    public void startWithAlertView(FragmentActivity activity,
            String title, String message, String cancel)
    {
        // A null literal here is passed as the buttons array itself, so buttons is null. The
        // boolean result is dropped.
        startWithAlertView(activity, title, message, cancel, null);
    }

    public boolean startWithAlertView(FragmentActivity activity, IAlertViewCreater alertViewCreater,
            int titleId, int messageId, int cancelId, int... buttonIds)
    {
        Resources res = activity.getResources();
        String title, message;
        String cancel = null;
        String[] buttons = null;

        // An id of 0 or less leaves that part out, so the view drops the matching text view or
        // button.
        if (titleId > 0) {
            title = res.getString(titleId);
            if (title == null) {
                return false;
            }
        }
        else {
            title = null;
        }

        if (messageId > 0) {
            message = res.getString(messageId);
            if (message == null) {
                return false;
            }
        }
        else {
            message = null;
        }

        if (cancelId > 0) {
            cancel = res.getString(cancelId);
            if (cancel == null) {
                return false;
            }
        }
        else {
            cancel = null;
        }

        // Button ids are not checked against 0 the way title, message and cancel are. An empty
        // array still leaves buttons null, so with no cancel the button frame is removed.
        if (buttonIds != null) {
            List<String> buttonList = new ArrayList<>(buttonIds.length);

            for (int id : buttonIds) {
                String s = res.getString(id);
                if (s == null) {
                    return false;
                }

                buttonList.add(s);
            }

            int size = buttonList.size();
            if (size != 0) {
                buttons = new String[size];
                buttonList.toArray(buttons);
            }
        }

        return startWithAlertView(activity, alertViewCreater, title, message, cancel, buttons);
    }

    /**
     * Show the alert view by popover.
     *
     * @param activity your activity info.
     * @param titleId title.
     * @param messageId message.
     * @param cancelId cancel text.
     * @param buttonIds variable input buttons text.
     * @return false an alert has already been displayed. or condition is error.
     */
    public boolean startWithAlertView(FragmentActivity activity,
            int titleId, int messageId, int cancelId, int... buttonIds)
    {
        return startWithAlertView(activity, null, titleId, messageId, cancelId, buttonIds);
    }

    /**
     * Alert view by no buttons popover.
     *
     * @param activity your activity info.
     * @param titleId title.
     * @param messageId message.
     * @param cancelId cancel text.
     */
    public boolean startWithAlertView(FragmentActivity activity,
            int titleId, int messageId, int cancelId)
    {
        return startWithAlertView(activity, null, titleId, messageId, cancelId, null);
    }

    /**
     * Methods of callback from PopoverController if you need to return alert view.
     * {@inheritDoc}
     */
    @Override
    public View createPopoverView(Context context, PopoverController controller)
    {
        // Valid only after startWithAlertView has set _alertViewCreater; the listener is attached
        // so clicks come back to this controller.
        IAlertView alertView = _alertViewCreater.createAlertView(context);
        alertView.setOnClickAlertViewButtonListener(this);

        return alertView.getView();
    }

    /**
     * Called back from View to get if you are clicked button.
     *
     * @param alertView alert view.
     * @param index clicked button position.
     */
    @Override
    public void onClickAlertViewButton(IAlertView alertView, int index)
    {
        // The Activity is notified before the popover is hidden.
        callOnButtonClickListener(index);
        hide();
    }

    /**
     * Call the <b>onButtonClick</b> on Activity.onButtonClick(AlertController, int) callback(OnButtonClickListener).
     * The Activity of the fragment must implement OnButtonClickListener,
     * otherwise an error is logged.
     *
     * @param index call activity's args.
     */
    public void callOnButtonClickListener(int index)
    {
        Class<?> overrideImplementer = OnButtonClickListener.class;

        FragmentActivity activity = getFragment().getActivity();
        Class<?> runTimeActivity = activity.getClass();

        // The check comes before the cast, so an Activity that lacks the listener gets an error
        // log instead of a ClassCastException.
        if (overrideImplementer.isAssignableFrom(runTimeActivity) == true) {
            ((OnButtonClickListener) activity).onButtonClick(this, index);
        }
        else {
            MethodLog.e("callOnButtonClickListener() Activity(%s)は、OnButtonClickListener(AlertController)を実装していない",
                    runTimeActivity.getName());
        }
    }

    /**
     * Called back from ActionSheet if you are clicked button.
     *
     * @param actionSheet action sheet
     * @param index button clicked position.
     */
    public void actionSheetOnButtonClick(ActionSheet actionSheet, int index)
    {
        callOnButtonClickListener(index);
        hide();
    }

    /**
     * OnButtonClickListener.<br>
     *
     * AlertControllerのボタンが押された時に、Activityへ通知するためのリスナーです。<br>
     * AlertControllerを表示するActivityで実装します。<br>
     */
    public interface OnButtonClickListener
    {
        /**
         * onButtonClick callback of activity listener.
         *
         * @param controller An AlertController that shows alertview.
         * @param buttonIndex If Cancel button index ==  0, then clicked cancel button.
         */
        public void onButtonClick(AlertController controller, int buttonIndex);
    }
}
