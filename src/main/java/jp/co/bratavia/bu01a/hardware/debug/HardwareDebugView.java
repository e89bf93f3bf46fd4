/*
 * Debug panel with up and down buttons for rpm and heart rate, plus a toggle that enables heart
 * rate. onFinishInflate looks up the child views and wires each button for repeating long presses.
 * Each press becomes a signed step count sent to the registered OnButtonClickListener, and the
 * listener's return value is shown as the new rpm or heart rate. Toggle changes are forwarded the
 * same way, but their return is ignored. The listener should be set after inflation, because
 * registering reads the toggle.
 */
package jp.co.bratavia.bu01a.hardware.debug;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import jp.co.bratavia.bu01a.R;
import jp.co.bratavia.bu01a.ValueTool;
import jp.co.bratavia.lib.view.longpress.LongPressableTextView;
import jp.co.bratavia.lib.view.longpress.OnLongPressListener;
import jp.co.bratavia.lib.widget.ColorFilterSetter;
import jp.co.bratavia.lib.widget.ToggleButton;
import jp.co.bratavia.lib.widget.textview.TextView;

/**
 * ハードウェア調整・テストUIのViews。
 */
public class HardwareDebugView extends LinearLayout implements OnLongPressListener, ToggleButton.OnCheckedChangeListener {

    /**
     * Data type codes passed to the listener; HardwareDebugController switches on these same
     * constants.
     */
    public static final int DATA_TYPE_RPM = 1;
    public static final int DATA_TYPE_HEART_RATE_ENABLED = 2;
    public static final int DATA_TYPE_HEART_RATE_VALUE = 3;

    private TextView _rpm;
    private TextView _hr;
    private ToggleButton _hrEnabledToggle;

    private OnButtonClickListener _listener;

    //--------------------------------------
    /** */
    public HardwareDebugView(Context context) {
        super(context);
    }

    //--------------------------------------
    /** */
    public HardwareDebugView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    //--------------------------------------
    /** */
    public HardwareDebugView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    //--------------------------------------
    /** */
    public HardwareDebugView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    //--------------------------------------
    /** */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // These ids must exist in the inflated layout with the cast types, or the lookups and
        // casts here fail.
        _rpm = (TextView)findViewById(R.id.rpm);
        initButton(R.id.rpmUp);
        initButton(R.id.rpmDown);

        _hr = (TextView)findViewById(R.id.hr);
        initButton(R.id.hrUp);
        initButton(R.id.hrDown);

        _hrEnabledToggle = (ToggleButton)findViewById(R.id.hrEnabled);
        // The toggle starts at index 1, so unless it is changed, the first report to a listener is
        // 1, which the controller treats as enabled.
        _hrEnabledToggle.setToggleIndex(1);
        _hrEnabledToggle.setOnCheckedChangeListener(this);
    }

    //--------------------------------------
    /** */
    private LongPressableTextView initButton(int id) {
        LongPressableTextView button = (LongPressableTextView)findViewById(id);
        Context context = getContext();
        // Each button's background is tinted through a color state list in MULTIPLY mode, so the
        // tint follows the button's state.
        ColorStateList cslList = ContextCompat.getColorStateList(context, R.color.colors_half_alpha);
        button.setBackgroundColorStateSetter(new ColorFilterSetter(button, cslList, PorterDuff.Mode.MULTIPLY));
        button.setOnLongPressListener(this);
        button.setFirstPressTime(500);
        button.setRepeatMillis(100);
        return button;
    }

    //--------------------------------------
    /** リスナーの設定。心拍有効トグルの現在値をリスナーに通知する */
    public void setOnButtonClickListener(OnButtonClickListener listener) {
        _listener = listener;
        // Reports the current toggle index right away, so the new listener starts in sync. This
        // calls into the listener before the method returns, and needs onFinishInflate to have
        // run, otherwise _hrEnabledToggle is still null.
        callOnClickListener(DATA_TYPE_HEART_RATE_ENABLED, _hrEnabledToggle.getToggleIndex());
    }

    //--------------------------------------
    /** */
    public void setRpm(int rpm) {
        _rpm.setText(Integer.toString(rpm));
    }

    //--------------------------------------
    /** */
    public void setHeartRate(int hr) {
        // Non-negative values print as plain numbers; negative ones are formatted by
        // ValueTool.createHeartRateString.
        String hrValue = (hr >= 0 ? Integer.toString(hr) : ValueTool.createHeartRateString(0, hr));
        _hr.setText(hrValue);
    }

    //--------------------------------------
    /** */
    @Override
    public void onLongPress(View view, int count) {
        int dataType;
        boolean minus;
        switch (view.getId()) {
            case R.id.rpmUp:{
                dataType = DATA_TYPE_RPM;
                minus = false;
                break;
            }
            case R.id.rpmDown:{
                dataType = DATA_TYPE_RPM;
                minus = true;
                break;
            }
            case R.id.hrUp:{
                dataType = DATA_TYPE_HEART_RATE_VALUE;
                minus = false;
                break;
            }
            case R.id.hrDown:{
                dataType = DATA_TYPE_HEART_RATE_VALUE;
                minus = true;
                break;
            }
            default:{
                return;
            }
        }
        // Down buttons negate the count, so the listener receives a signed delta; for example,
        // count 3 on rpmDown sends -3.
        int ret = callOnClickListener(dataType, (minus ? -count : count));
        // The listener's return value, possibly clamped, replaces the display. Without a listener
        // it is -1, which setRpm shows as "-1" and setHeartRate passes to ValueTool.
        switch (dataType) {
            case DATA_TYPE_RPM: {
                setRpm(ret);
                break;
            }
            case DATA_TYPE_HEART_RATE_VALUE: {
                setHeartRate(ret);
                break;
            }
        }
    }

    //--------------------------------------
    /** */
    @Override
    public void onCheckedChange(ToggleButton view, int index) {
        // Sends the new toggle index as the param; the view does not use the returned value.
        callOnClickListener(DATA_TYPE_HEART_RATE_ENABLED, index);
    }

    //--------------------------------------
    /** */
    private int callOnClickListener(int dataType, int param) {
        // With no listener registered, events are dropped and -1 is returned.
        if (_listener == null) {
            return -1;
        }
        return _listener.onButtonClick(this, dataType, param);
    }


    //--------------------------------------
    //--------------------------------------
    /**
     * リスナーインターフェース。
     * 加算・減算のパラメータが渡される。
     * 戻り値は、Viewに再設定したい値（加算・減算の制限範囲外となった場合の丸めなど）を渡す。
     */
    public interface OnButtonClickListener {
        /**
         * dataParam is a signed step for DATA_TYPE_RPM and DATA_TYPE_HEART_RATE_VALUE, or the
         * toggle index for DATA_TYPE_HEART_RATE_ENABLED.
         */
        int onButtonClick(HardwareDebugView view, int dataType, int dataParam);
    }
}
