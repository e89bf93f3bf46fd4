/*
 * Default alert view. createAlertView inflates view_alert, fixes its width from a dimension
 * resource and calls setup. setup fills in or removes the title and message, then adds the cancel
 * and other buttons in order into buttonGroup. Each button gets a generated view id. onClick turns
 * the clicked view's id back into an index: 0 for cancel and 1..n for the other buttons, in the
 * order given. That index is then passed to the listener set by setOnClickAlertViewButtonListener.
 */
package jp.co.bratavia.lib.app.alert;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import jp.co.bratavia.bu01a.R;

/**
 * AlertViewクラス<br>
 *
 * ボタンやメッセージ等をLayoutに描画するビューのデフォルト実装です。<br>
 */
public class AlertView extends LinearLayout implements View.OnClickListener, IAlertView
{
    /**
     * Cancel Button index is return.
     * value is {@value}.
     */
    public static final int CANCEL_BUTTON_INDEX = 0;

    private OnClickAlertViewButtonListener _listener;

    private boolean _isCancelButtonEnabled;
    /**
     * Generated id of the cancel button. It stays 0 when there is no cancel text.
     */
    private int _cancelButtonId;
    /**
     * Generated ids of the non-cancel buttons in argument order. It is null when there are none.
     */
    private int[] _buttonIdArray;

    public AlertView(Context context)
    {
        super(context);
    }

    public AlertView(Context context, AttributeSet attributeSet)
    {
        super(context, attributeSet);
    }

    public AlertView(Context context, AttributeSet attributeSet, int defStyle)
    {
        super(context, attributeSet, defStyle);
    }

    @SuppressLint("NewApi")
    public AlertView(Context context, AttributeSet attributeSet, int defStyleAttr, int defStyleRes)
    {
        super(context, attributeSet, defStyleAttr, defStyleRes);
    }

    private void _addButton(TextView[] buttons, List<Integer> buttonsId, int id, String title)
    {
        TextView button = buttons[buttonsId.size()];
        button.setText(title);
        button.setOnClickListener(AlertView.this);
        buttonsId.add(id);
    }

    /**
     * Inflated with no parent, so its layout params are set explicitly before it is added to
     * parent.
     */
    private int _addButton(LayoutParams params, final LinearLayout parent, String title)
    {
        int id = View.generateViewId();

        TextView button = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.button_alert_view, null);
        button.setLayoutParams(params);
        button.setText(title);
        button.setId(id);

        button.setOnClickListener(AlertView.this);

        parent.addView(button);

        return id;
    }

    /**
     * Setup this view.
     *
     * @param title title.
     * @param message message.
     * @param cancel cancel text.
     * @param buttons variable input buttons text.
     */
    private void setup(String title, String message, String cancel, String... buttons)
    {
        TextView titleTextView = (TextView)findViewById(android.support.v4.R.id.title);
        if (title != null) {
            titleTextView.setText(title);
        }
        else {
            // Removed rather than left empty, so it takes no space.
            removeView(titleTextView);
        }

        TextView messageTextView = (TextView)findViewById(R.id.message);
        if (message != null) {
            messageTextView.setText(message);
        }
        else {
            removeView(messageTextView);
        }

        int buttonsCount;
        if (buttons != null) {
            buttonsCount = buttons.length;
        }
        else {
            buttonsCount = 0;
        }

        // buttonが一つもなかったら、buttonFrameを消す
        if ((cancel == null) && (buttonsCount == 0)) {
            View buttonFrame = findViewById(R.id.buttonFrame);
            removeView(buttonFrame);
        }
        else {
            LinearLayout buttonGroup = (LinearLayout) findViewById(R.id.buttonGroup);

            // Zero width with weight 1 gives each button an equal share of the row. For example,
            // cancel plus two buttons each get a third.
            LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(
                    0, LayoutParams.MATCH_PARENT);
            buttonLayoutParams.weight = 1.0f;

            _isCancelButtonEnabled = (cancel != null)? true: false;
            if (_isCancelButtonEnabled == true) {
                // Cancel is added first, so it sits leftmost.
                _cancelButtonId = _addButton(buttonLayoutParams, buttonGroup, cancel);
            }

            /*
             * other Buttons
             */
            if (buttonsCount != 0) {
                _buttonIdArray = new int[buttonsCount];

                for (int i = 0; i < buttonsCount; i++) {
                    _buttonIdArray[i] = _addButton(buttonLayoutParams, buttonGroup, buttons[i]);
                }
            }
        }
    }

    public static AlertView createAlertView(Context context,
            String title, String message, String cancel, String... buttons)
    {
        // The cast requires the root of view_alert to be an AlertView.
        AlertView view = (AlertView) LayoutInflater.from(context).inflate(R.layout.view_alert, null);

        final ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                context.getResources().getDimensionPixelSize(R.dimen.alertViewWidth),
                ViewGroup.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(params);

        view.setup(title, message, cancel, buttons);

        return view;
    }

    @Override
    public void setOnClickAlertViewButtonListener(OnClickAlertViewButtonListener listener)
    {
        _listener = listener;
    }

    @Override
    public boolean isCancelButtonEnabled()
    {
        return _isCancelButtonEnabled;
    }
    /**
     * 押されたボタンのインデックスをリスナーに通知します。<br>
     * キャンセルボタンは0、その他のボタンは1から始まるインデックスです。<br>
     */
    @Override
    public void onClick(View view)
    {
        if (_listener != null) {
            int clickBtnId = view.getId();

            int callIndex;
            if (clickBtnId == _cancelButtonId) {
                // リスナーに渡す。最初から０がキャンセルボタン
                callIndex = 0;
            }
            else {
                // With no other buttons, any click that is not the cancel button is ignored.
                if (_buttonIdArray == null) {
                    return;
                }

                //ボタンのインデックスを探索する。
                //１スタートで実装、見つからなければビューのIDのまま
                callIndex = clickBtnId;
                // Example: with buttons "A" and "B", clicking B gives index 2. An id not found is
                // passed on unchanged.
                for (int i = 0; i < _buttonIdArray.length; i++) {
                    if (_buttonIdArray[i] == clickBtnId) {
                        callIndex = i + 1;
                        break;
                    }
                }
            }

            _listener.onClickAlertViewButton(this, callIndex);
        }
    }

    @Override
    public View getView()
    {
        return this;
    }
}
