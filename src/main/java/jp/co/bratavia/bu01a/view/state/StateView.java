/*
 * Builds a panel that shows one exercise reading (time, rpm, heart rate, calorie or torque) or
 * acts as a switch button. The static createStateView factory inflates a layout chosen by type and
 * applies text colours, unit and icon drawables and the click style in createStateCommon. It then
 * calls finishSetup(type), which picks a StateDelegate and derives _style from the type. Public
 * setters check _style and forward numbers to the delegate, which formats them into the state or
 * sub-state TextView; in the time delegates a sub value also becomes a target that turns later
 * main values into a countdown. finishSetup must run before any setter, setEnabled or setPressed,
 * because _stateDelegate, _style and _bgColorStateSetter are only assigned there.
 */
package jp.co.bratavia.bu01a.view.state;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.content.Context;
import android.graphics.PorterDuff;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import jp.co.bratavia.bu01a.CalcTool;
import jp.co.bratavia.bu01a.R;
import jp.co.bratavia.bu01a.activities.ActivityDefine;
import jp.co.bratavia.bu01a.view.IHeartRateSettable;
import jp.co.bratavia.bu01a.view.ITorqueSettable;
import jp.co.bratavia.lib.widget.ColorChangableFrameLayout;
import jp.co.bratavia.lib.widget.ColorFilterSetter;
import jp.co.bratavia.lib.widget.ImageView;
import jp.co.bratavia.lib.widget.textview.TextView;

/**
 * 状態を表示するViewを表します。
 */
public class StateView extends ColorChangableFrameLayout
    implements View.OnTouchListener,
        ITorqueSettable,
        IHeartRateSettable{

    /**
     * Callback that receives the StateView that was clicked.
     */
    public interface OnStateViewClickListener{
        void onStateViewClick(StateView stateView);
    }

    /**
     * Text the delegates show for a negative (invalid) value and that initValue writes when a
     * delegate is inittable.
     */
    protected static final String INVALID_STATE_TEXT = "-";

    /**
     * Display types passed to createStateView; each one selects a layout, a StateDelegate and a
     * style, and a VIEW type differs from its EDIT pair in click style and layout.
     */
    public static final int TYPE_NIL = 0;
    public static final int TYPE_EMPTY = 1;
    public static final int TYPE_MIN_TIME_VIEW = 2;
    public static final int TYPE_MIN_TIME_EDIT = 3;
    public static final int TYPE_SEC_TIME_VIEW = 4;
    public static final int TYPE_SEC_TIME_EDIT = 5;
    public static final int TYPE_RPM_VIEW = 6;
    public static final int TYPE_RPM_EDIT = 7;
    public static final int TYPE_BPM_VIEW = 8;
    public static final int TYPE_BPM_EDIT = 9;
    public static final int TYPE_CAL_VIEW = 10;
    public static final int TYPE_CAL_EDIT = 11;
    public static final int TYPE_KP_VIEW = 12;
    public static final int TYPE_STEP_RESULT_ENABLED_BUTTON = 13;

    /**
     * Negative markers for a missing time; every delegate renders values below zero as "-".
     */
    public static final float INVALID_TIME = -1;
    public static final int INVALID_TIME_MILLIS = -1;

    /**
     * Styles group the types by measured quantity; the value setters compare against these and
     * ignore calls for another style.
     */
    public static final int STYLE_TIME = 0;
    public static final int STYLE_RPM = 1;
    public static final int STYLE_HEART_RATE = 2;
    public static final int STYLE_CALORIE = 3;
    public static final int STYLE_KP = 4;
    public static final int STYLE_BUTTON = 5;

    /**
     * Number of styles: STYLE_BUTTON is 5, so this is 6, covering indices 0 to 5.
     */
    public static final int STYLE_SIZE = STYLE_BUTTON + 1;
    private static final int STYLE_INVALID = -1;

    /**
     * Click styles set by the factory: NIL for display-only panels, EDIT for editable panels and
     * REPORT for the button; onTouch consumes touches only for NIL.
     */
    private static final byte CLICKED_STYLE_NIL = 0x00;
    private static final byte CLICKED_STYLE_EDIT = 0x01;
    private static final byte CLICKED_STYLE_REPORT = 0x02;

    private static final String TIMING_TAG = "TimingTrace";
    /**
     * Gates the throttled timing log in setTimeMillis.
     */
    private static boolean TRACE_TIMING = false;

    /**
     * Stays STYLE_INVALID until finishSetup, so before that every style-checked setter returns
     * without doing anything.
     */
    private int _style = STYLE_INVALID;

    private TextView _title;
    private TextView _state;
    private TextView _error;
    private TextView _subState;
    private ImageView _iconView;
    private ImageView _unitView;
    private ImageView _hiddenPlateView;
    private ColorFilterSetter _bgColorStateSetter;
    private AnimatorSet _animSet;
    private StateDelegate _stateDelegate;

    /**
     * Written by createStateCommon before finishSetup runs; isEditable, isButton and onTouch read
     * it.
     */
    private byte _clickedStyle = CLICKED_STYLE_NIL;

    /**
     * Starts at -1, which matches no TYPE constant, until finishSetup stores the real type.
     */
    private int _type = STYLE_INVALID;

    /**
     * Integer.MIN_VALUE means nothing has been logged yet, which forces the first trace line.
     */
    private int _lastLoggedTimeMillis = Integer.MIN_VALUE;

    //-----------------------------------
    // 構造
    //-----------------------------------
    /**
     * コンストラクタ
     */
    public StateView(Context ctx){
        super(ctx);
    }

    /**
     * コンストラクタ
     */
    public StateView(Context ctx, AttributeSet attrs){
        super(ctx, attrs);
    }

    /**
     * コンストラクタ
     */
    public StateView(Context ctx, AttributeSet attrs, int defStyle){
        super(ctx, attrs, defStyle);
    }

    /**
     * コンストラクタ
     */
    public StateView(Context ctx, AttributeSet attrs, int defStyle, int defStyleRes){
        super(ctx, attrs, defStyle, defStyleRes);
    }

    /**
     * Binds the child views by id; any of them is null if the inflated layout lacks that id, so
     * title, sub-state, unit and icon are null-checked later, while _state and _error are used
     * directly.
     */
    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        // The view is its own touch listener so onTouch can swallow touches on display-only
        // panels.
        setOnTouchListener(this);

        _title = (TextView)findViewById(R.id.title);
        _state = (TextView)findViewById(R.id.state);
        _error = (TextView)findViewById(R.id.error);
        _subState = (TextView)findViewById(R.id.subState);
        _unitView = (ImageView)findViewById(R.id.stateUnit);
        _iconView = (ImageView)findViewById(R.id.icon);
    }

    /**
     * Gives the image a half-alpha colour state list applied with MULTIPLY as a foreground filter,
     * so pressed and disabled states dim the image along with the background; a null image is
     * skipped.
     */
    private void finishSetup(ImageView imageView){
        if(null == imageView){return;}
        imageView.setForegroundColorSetter(new ColorFilterSetter(
                imageView,
                ContextCompat.getColorStateList(getContext(), R.color.colors_half_alpha),
                PorterDuff.Mode.MULTIPLY));
    }

    /**
     * Chooses the delegate for the type; RPM types fall into the default branch and get an
     * IntStateDelegate with no format that resets to "-" on initValue.
     */
    private void finishSetup(int type){
        _type = type;

        switch (type) {
            case TYPE_SEC_TIME_VIEW:
            case TYPE_SEC_TIME_EDIT:
                _stateDelegate = new SecTimeStateDelegate();
                break;
            case TYPE_MIN_TIME_VIEW:
            case TYPE_MIN_TIME_EDIT:
                _stateDelegate = new MinTimeStateDelegate();
                break;
            case TYPE_BPM_EDIT:
            case TYPE_BPM_VIEW:
                // Only heart-rate types load the heart animator and aim it at the icon, so
                // getAnimatorSet is null for every other type.
                _animSet = (AnimatorSet)AnimatorInflater.loadAnimator(getContext(), R.animator.anim_heart);
                _animSet.setTarget(_iconView);
                _stateDelegate = new HeartRateDelegate();
                break;
            case TYPE_CAL_EDIT:
            case TYPE_CAL_VIEW:
                _stateDelegate = new CalorieStateDelegate();
                break;
            case TYPE_KP_VIEW:
                // Torque uses one decimal and is not inittable, so initValue leaves its text
                // unchanged; its target stays -1, so the raw value is shown, e.g. 12.345 as
                // "12.3".
                _stateDelegate = new FloatStateDelegate("%.1f", false);
                break;
            case TYPE_STEP_RESULT_ENABLED_BUTTON:
                // The button has no delegate, so initValue does nothing for it.
                _stateDelegate = null;
                break;
            default:
                _stateDelegate = new IntStateDelegate(null, true);
                break;
        }
        // The style is derived after the delegate so both come from the same type.
        _style = getStyleWithType(_type);

        // Background filter for the whole panel; setEnabled and setPressed re-apply it so the tint
        // follows the view state.
        _bgColorStateSetter = new ColorFilterSetter(this,
                ContextCompat.getColorStateList(getContext(), R.color.colors_half_alpha),
                PorterDuff.Mode.MULTIPLY);
        _bgColorStateSetter.setBackground();
        finishSetup(_unitView);
        finishSetup(_iconView);
    }

    /**
     * 表示・非表示を設定します。
     */
    public void setVisible(boolean visible){
        // The left side works out whether the panel is currently shown (no plate yet, or plate not
        // VISIBLE); if that already equals the request, nothing changes, so setVisible(true) on a
        // fresh panel never creates the plate.
        if((null == _hiddenPlateView || _hiddenPlateView.getVisibility() != View.VISIBLE) == visible){
            return;
        }

        // The cover plate is created lazily on the first hide; being clickable it swallows
        // touches, and it is added last and matches the parent, so it covers every other child.
        if(null == _hiddenPlateView){
            Context ctx = getContext();
            _hiddenPlateView = new ImageView(ctx);
            _hiddenPlateView.setClickable(true);
            _hiddenPlateView.setImageDrawable(ContextCompat.getDrawable(ctx, R.drawable.commonui_bg_center0_gry));
            addView(_hiddenPlateView, new FrameLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT));
        }
        // Showing the panel means hiding the plate and the reverse: setVisible(false) makes the
        // plate VISIBLE.
        _hiddenPlateView.setVisibility(visible ? View.INVISIBLE : View.VISIBLE);
    }

    public AnimatorSet getAnimatorSet(){return _animSet;}
    public TextView getStateView(){return _state;}
    public TextView getErrorView(){return _error;}

    public int getType(){
        return _type;
    }

    public boolean isEditable(){
        return _clickedStyle == CLICKED_STYLE_EDIT;
    }

    public boolean isButton(){
        return _clickedStyle == CLICKED_STYLE_REPORT;
    }

    public int getStyle(){
        return _style;
    }

    /**
     * Delegates the reset; whether "-" is written depends on the delegate's inittable flag.
     */
    public void initValue(){
        if(null != _stateDelegate){
            _stateDelegate.initValue(this);
        }
    }

    /**
     * Re-applies the background filter so the tint matches the new enabled state.
     */
    public void setEnabled(boolean enabled){
        super.setEnabled(enabled);
        _bgColorStateSetter.setBackground();
    }

    /**
     * Passes the pressed state to the unit and icon so their foreground filters dim together with
     * the background.
     */
    public void setPressed(boolean pressed){
        super.setPressed(pressed);
        if(null != _unitView){
            _unitView.setPressed(pressed);
        }
        if(null != _iconView){
            _iconView.setPressed(pressed);
        }
        _bgColorStateSetter.setBackground();
    }

    public void setTitle(String text){
        if(null != _title){
            _title.setText(text);
        }
    }

    public void setTitle(int resId){
        if(null != _title){
            _title.setText(getResources().getText(resId));
        }
    }

    /**
     * No null check here: every layout used by the factory must contain R.id.state.
     */
    public void setStateText(String text){
        _state.setText(text);
    }

    public void setStateText(int resId){
        _state.setText(resId);
    }

    public void setSubStateText(String text){
        if(null != _subState){
            _subState.setText(text);
        }
    }

    public void setSubStateText(int resId){
        if(null != _subState){
            _subState.setText(resId);
        }
    }

    /**
     * Main time value in seconds, ignored unless the type is a time type.
     */
    public void setTime(float time){
        if(STYLE_TIME != _style){return;}
        _stateDelegate.setFloatValue(this, time);
    }

    /**
     * The time delegates store this value as the target, so later main values show the remaining
     * time; a negative value clears the target.
     */
    public void setTargetTime(float time){
        if(STYLE_TIME != _style){return;}
        _stateDelegate.setFloatSubValue(this, time);
    }

    /**
     * Millisecond variant of setTime; the value is converted with CalcTool.convertMillisToSecond
     * before it reaches the delegate.
     */
    public void setTimeMillis(int millis){
        if(STYLE_TIME != _style){return;}
        // Logs at most about once per second of the reported time: on the first call, when millis
        // goes backwards, or when it advanced by 1000 or more; e.g. after a log at 5000, 5400 is
        // skipped and 6000 is logged.
        if(TRACE_TIMING && (
                _lastLoggedTimeMillis == Integer.MIN_VALUE ||
                    millis < _lastLoggedTimeMillis ||
                    (millis - _lastLoggedTimeMillis) >= 1000)){
            _lastLoggedTimeMillis = millis;
            Log.e(TIMING_TAG, String.format(
                "StateView setTimeMillis sys=%d elapsed=%d type=%d style=%d time=%d seconds=%.3f",
                System.currentTimeMillis(), SystemClock.elapsedRealtime(),
                _type, _style, millis, CalcTool.convertMillisToSecond(millis)));
        }
        _stateDelegate.setFloatValue(this, CalcTool.convertMillisToSecond(millis));
    }

    public void setTargetTimeMillis(int millis){
        if(STYLE_TIME != _style){return;}
        _stateDelegate.setFloatSubValue(this, CalcTool.convertMillisToSecond(millis));
    }

    /**
     * Integer delegate: a negative rpm is shown as "-", others as plain digits.
     */
    public void setRPM(int rpm){
        if(STYLE_RPM != _style){return;}
        _stateDelegate.setIntValue(this, rpm);
    }

    public void setTargetRPM(int rpm){
        if(STYLE_RPM != _style){return;}
        _stateDelegate.setIntSubValue(this, rpm);
    }

    /**
     * No style check here; the text changes only when the measurement finished or an update is
     * forced.
     */
    @Override
    public void setHeartRate(float hr, int roundedHr, boolean finished, boolean forceUpdate){
        if(finished || forceUpdate){
            // A rounded value of 0 falls back to rounding the raw value, e.g. hr 72.6 with
            // roundedHr 0 shows 73.
            if(0 == roundedHr){
                _stateDelegate.setIntValue(this, Math.round(hr));
            }else{
                _stateDelegate.setIntValue(this, roundedHr);
            }
        }
        // For HeartRateDelegate the sub-value call starts the heart animation rather than writing
        // text.
        if(finished){
            _stateDelegate.setFloatSubValue(this, 0f);
        }
    }

    /**
     * Also not style-checked; the heart-rate delegate writes the value into the sub-state text, or
     * "-" when negative.
     */
    public void setMaxHeartRate(int mhr){
        _stateDelegate.setIntSubValue(this, mhr);
    }

    public void setCalorie(float calorie){
        if(STYLE_CALORIE != _style){return;}
        _stateDelegate.setFloatValue(this, calorie);
    }

    public void setTargetCalorie(float calorie){
        if(STYLE_CALORIE != _style){return;}
        _stateDelegate.setFloatSubValue(this, calorie);
    }

    /**
     * Only torque panels accept this; the value goes through the float delegate with "%.1f".
     */
    @Override
    public void setTorque  (float torque){
        if(STYLE_KP != _style){return;}
        _stateDelegate.setFloatValue(this, torque);
    }

    /**
     * Called when a touch event is dispatched to a view. This allows listeners to
     * get a chance to respond before the target view.
     *
     * @param v     The view the touch event has been dispatched to.
     * @param event The MotionEvent object containing full information about
     *              the event.
     * @return True if the listener has consumed the event, false otherwise.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning true consumes the event, so display-only panels take no press or click
        // handling; edit and button panels return false and keep normal handling.
        return _clickedStyle == CLICKED_STYLE_NIL;
    }

    /**
     * Strategy that turns a number into text on the parent view; each subclass converts between
     * the int and float entry points, and the sub variants write to the sub-state text.
     */
    protected abstract static class StateDelegate{
        private boolean _isInittable;

        public StateDelegate(boolean isInittable){
            _isInittable = isInittable;
        }

        /**
         * Writes "-" only when built as inittable; otherwise the current text is kept.
         */
        public void initValue(StateView parent){
            if(_isInittable) {
                parent.setStateText(INVALID_STATE_TEXT);
            }
        }

        public abstract void setIntValue(StateView parent, int value);

        public abstract void setFloatValue(StateView parent, float value);

        public abstract void setIntSubValue(StateView parent, int value);

        public abstract void setFloatSubValue(StateView parent, float value);
    }

    /**
     * Shows non-negative values, optionally through a format string, and "-" for any negative
     * value; isTarget is unused here but lets subclasses treat sub values differently.
     */
    protected static class IntStateDelegate extends StateDelegate{
        private String _format;

        public IntStateDelegate(String format, boolean isInittable){
            super(isInittable);
            _format = format;
        }

        protected String createFormattedString(StateView parent, int value, boolean isTarget){
            String valueText;
            if(value >= 0) {
                valueText = (null != _format)?
                        String.format(_format, value) :
                        Integer.toString(value);
            }else{
                valueText = INVALID_STATE_TEXT;
            }
            return valueText;
        }

        @Override
        public void setIntValue(StateView parent, int value){
            parent.setStateText(createFormattedString(parent, value, false));
        }

        @Override
        public void setFloatValue(StateView parent, float value){
            // Main float values are rounded, e.g. 2.5 becomes 3.
            setIntValue(parent, Math.round(value));
        }

        @Override
        public void setIntSubValue(StateView parent, int value){
            parent.setSubStateText(createFormattedString(parent, value, true));
        }

        @Override
        public void setFloatSubValue(StateView parent, float value){
            // Sub float values are truncated instead, e.g. 2.9 becomes 2.
            setIntSubValue(parent, (int)value);
        }
    }

    /**
     * Float formatter with an optional target; -1 means no target, and while a target is set both
     * main and sub values are shown as the amount left to reach it.
     */
    protected static class FloatStateDelegate extends StateDelegate{
        private float _target = -1.0f;
        private String _format;

        public FloatStateDelegate(String format, boolean isInittable){
            super(isInittable);
            _format = format;
        }

        protected float getTarget(){
            return _target;
        }

        public void setTarget(float target){
            _target = target;
        }

        /**
         * With a target of 30, a value of 12.5 gives 17.5 and 40 gives 0 (clamped); without a
         * target a negative value gives "-", and a null format falls back to Float.toString.
         */
        protected String createFormattedString(float value, boolean isTarget){
            if(_target >= 0){
                value = _target - value;
                if(value < 0){value = 0;}
            }

            String valueText;
            if(value >= 0) {
                valueText = (null != _format)?
                        String.format(_format, value) :
                        Float.toString(value);
            }else{
                valueText = INVALID_STATE_TEXT;
            }
            return valueText;
        }

        @Override
        public void setIntValue(StateView parent, int value){
            setFloatValue(parent, value);
        }

        @Override
        public void setFloatValue(StateView parent, float value){
            parent.setStateText(createFormattedString(value, false));
        }

        @Override
        public void setIntSubValue(StateView parent, int value){
            setFloatSubValue(parent, value);
        }

        @Override
        public void setFloatSubValue(StateView parent, float value){
            parent.setSubStateText(createFormattedString(value, true));
        }
    }

    /**
     * Base for the time delegates: no format string and inittable, so initValue shows "-".
     */
    private static class TimeStateDelegate extends FloatStateDelegate{
        public TimeStateDelegate(){
            super(null, true);
        }

        /**
         * Returns the raw time when no target is set; otherwise target minus time plus plusValue,
         * clamped at 0, e.g. target 600, time 100.5, plus 0.99 gives 500.49.
         */
        protected float getTargetedTime(float time, float plusValue) {
            float target = getTarget();
            if(target < 0.0f){return time;}

            float targetedTime = target - time + plusValue;
            return (targetedTime < 0.0f)? 0.0f : targetedTime;
        }
    }

    /**
     * Formats calories itself, so it passes no format string to the base class.
     */
    private static class CalorieStateDelegate extends FloatStateDelegate{
        public CalorieStateDelegate(){
            //自分で整形するのでformatは空に
            super(null, true);
        }

        protected String createFormattedString(float value, boolean isTarget){
            String valueText;
            // Negative values go to the base formatter, which shows "-" unless a target has been
            // set via setTarget.
            if(value < 0.0f){
                valueText = super.createFormattedString(value, isTarget);
            }else if(isTarget) {
                valueText = (value < 0.0f)?
                        INVALID_STATE_TEXT :
                        Integer.toString((int)value);
            }else{
                // Main values become the remaining amount when a target has been set, then are
                // reduced below 1000 by repeated subtraction, e.g. 1234.5 becomes 234.5.
                float target = getTarget();
                if(target >= 0){
                    value = target - value;
                    if(value < 0){value = 0;}
                }
                while(value >= 1000.0f) {
                    value = value - 1000.0f;
                }
                // One decimal, right-aligned to five characters, e.g. 7.2 becomes "  7.2" and
                // 234.5 stays "234.5".
                valueText = String.format("%5s", String.format("%.1f", value));
            }
            return valueText;
        }
    }

    private static class HeartRateDelegate extends IntStateDelegate{
        private boolean _textEnabled = true;

        public HeartRateDelegate(){
            super("%3d", true);
        }

        @Override
        protected String createFormattedString(StateView parent, int value, boolean isTarget){
            String valueText = INVALID_STATE_TEXT;
            // Sub values such as the maximum heart rate are shown as plain digits, or "-" when
            // negative.
            if(isTarget) {
                if(value >= 0){valueText = Integer.toString(value);}
            }else{
                boolean textEnabled = false;
                // Special main codes: -3 keeps "-", -2 hides the text, -1 shows "0"; other
                // negatives fall to the base class and also show "-".
                switch(value) {
                    case -3: break;
                    case -2: valueText = null; break; //心拍数表示なし
                    case -1: valueText = "0"; break; //心拍数0を表示
                    default: valueText = super.createFormattedString(parent, value, isTarget); break;
                }
                if(null != valueText){textEnabled = true;}

                // Visibility changes only when the text switches between shown and hidden: the
                // state view follows the new flag, and the error view takes the old one, so the
                // error view is visible exactly while the text is hidden.
                if(_textEnabled != textEnabled){
                    parent.getStateView().setVisibility(textEnabled?
                        View.VISIBLE : View.INVISIBLE);
                    parent.getErrorView().setVisibility(_textEnabled?
                        View.VISIBLE : View.INVISIBLE);
                    _textEnabled = textEnabled;
                }
            }
            return valueText;
        }

        /**
         * Any sub value starts the heartbeat animation; the animator is set only for heart-rate
         * types.
         */
        @Override
        public void setFloatSubValue(StateView parent, float value){
            parent.getAnimatorSet().start();
        }
    }

    /**
     * Shows time in whole seconds and tenths; a sub value also becomes the countdown target.
     */
    private static class SecTimeStateDelegate extends TimeStateDelegate{
        @Override
        protected String createFormattedString(float value, boolean isTarget){
            String valueText;
            float time;
            if(isTarget) {
                // The target is stored before the sign check, so a negative sub value clears the
                // target as well as showing "-".
                setTarget(value);
            }

            if(value < 0.0f) {
                valueText = INVALID_STATE_TEXT;
            }else if(isTarget){
                valueText = Integer.toString((int)value);
            }else{
                // Elapsed or remaining seconds are split into whole seconds and tenths, e.g. 75.37
                // gives "0075.3".
                time = getTargetedTime(value, 0.0f);
                int sec = (int)time;
                int msec = (int)((time - sec) * 10.0f);
                valueText = String.format("%04d.%1d", sec, msec);
            }
            return valueText;
        }
    }

    /**
     * Shows time as minutes and seconds; a sub value also becomes the countdown target.
     */
    private static class MinTimeStateDelegate extends TimeStateDelegate{
        @Override
        protected String createFormattedString(float value, boolean isTarget){
            String valueText;
            float time;
            if(isTarget) {
                setTarget(value);
            }

            if (value < 0.0f) {
                valueText = INVALID_STATE_TEXT;
            } else if(isTarget){
                // The target is shown as whole minutes, e.g. 600 seconds as "10".
                valueText = Integer.toString((int)(value / 60.0f));
            }else{
                // The 0.99 shifts remaining time up to the next whole second: target 600 and time
                // 100.5 give 500.49, i.e. 8 minutes and 20 seconds, "008:20"; without a target
                // nothing is added, so 125 shows "002:05".
                time = getTargetedTime(value, 0.99f);
                int min = (int)(time / 60.0f);
                int sec = (int)(time - (min * 60));
                valueText = String.format("%03d:%02d", min, sec);
            }
            return valueText;
        }
    }

    /**
     * 種類に応じたlayoutを読み込み、必要なリソースを自動で設定したStateViewを作成します。
     */
    public static StateView createStateView(Context ctx, int type){
        // An unknown type matches no case and returns null.
        StateView parent = null;

        switch(type) {
        case TYPE_SEC_TIME_VIEW: {
            parent =
                createStateView(ctx, R.layout.view_state_sec, type);
        } break;
        case TYPE_SEC_TIME_EDIT: {
            parent =
                createStateEdit(ctx, R.layout.edit_state_sec, type);
        } break;
        case TYPE_MIN_TIME_VIEW: {
            parent =
                createStateView(ctx, R.layout.view_state_min, type);
        } break;
        case TYPE_MIN_TIME_EDIT: {
            parent =
                createStateEdit(ctx, R.layout.edit_state_min, type);
        } break;
        case TYPE_RPM_VIEW: {
            parent =
                createStateView(ctx,
                        R.layout.view_state, type,
                        R.drawable.colors_rpm_text,
                        R.drawable.commonui_bg_center0_rpm,
                        R.drawable.commonui_bg_center0_rpm_i,
                        R.dimen.stateRpmBottomMargin);
        } break;
        case TYPE_RPM_EDIT: {
            parent =
                    createStateEdit(ctx,
                        R.layout.edit_state, type,
                        R.drawable.colors_rpm_text,
                        R.drawable.commonui_bg_center0_rpm,
                        R.drawable.commonui_bg_center0_rpm_i,
                        R.dimen.stateRpmBottomMargin);
        } break;
        case TYPE_BPM_VIEW: {
            parent =
                createStateView(ctx, R.layout.view_state_bpm, type);
        } break;
        case TYPE_BPM_EDIT: {
            parent =
                createStateEdit(ctx, R.layout.edit_state_bpm, type);
        } break;
        case TYPE_CAL_VIEW: {
            parent =
                    createStateView(ctx,
                        R.layout.view_state, type,
                        R.drawable.colors_calorie_text,
                        R.drawable.commonui_bg_center0_kcal,
                        R.drawable.commonui_bg_center0_kcal_i,
                        R.dimen.stateKcalBottomMargin);
        } break;
        case TYPE_CAL_EDIT: {
            parent =
                    createStateEdit(ctx,
                        R.layout.edit_state, type,
                        R.drawable.colors_calorie_text,
                        R.drawable.commonui_bg_center0_kcal,
                        R.drawable.commonui_bg_center0_kcal_i,
                        R.dimen.stateKcalBottomMargin);
        } break;
        case TYPE_KP_VIEW: {
            parent =
                    createStateView(ctx,
                        R.layout.view_state, type,
                        R.drawable.colors_torque_text,
                        R.drawable.commonui_bg_center0_kp,
                        R.drawable.commonui_bg_center0_kp_i,
                        R.dimen.stateKpBottomMargin);
        } break;
        case TYPE_STEP_RESULT_ENABLED_BUTTON: {
            parent =
                    createButton(ctx, type,
                        R.drawable.colors_torque_text,
                        R.drawable.commonui_bg_center0_switch_i);
            // The button's label is put into the state text once, after setup.
            parent.setStateText(R.string.switchButtonTitle);
        } break;
        }

        return parent;
    }

    /**
     * Shared construction; a negative resource id means that part is left as the layout defines
     * it.
     */
    private static StateView createStateCommon(
                Context ctx,
                int resId,
                int colorId,
                int unitId,
                int iconId,
                int unitMarginBottomId,
                byte clickedStyle){

        // Inflating with a null root means the layout's root element must be a StateView and its
        // root layout params are not applied.
        StateView parent = (StateView)LayoutInflater.from(ctx).inflate(
                resId, null);

        // Set before finishSetup so the click style is already known when setup finishes.
        parent._clickedStyle = clickedStyle;

        if(colorId >= 0){
            setTextColor(parent._title, colorId);
            setTextColor(parent._state, colorId);
            setTextColor(parent._subState, colorId);
        }

        if(unitId >= 0){
            parent._unitView.setImageDrawable(
                    ContextCompat.getDrawable(parent.getContext(), unitId));
            // The unit view's layout params are cast to FrameLayout params, so its parent in the
            // layout must be a FrameLayout.
            if(unitMarginBottomId >= 0){
                ((FrameLayout.LayoutParams)parent._unitView.getLayoutParams()).bottomMargin =
                        ctx.getResources().getDimensionPixelOffset(unitMarginBottomId);
            }
        }
        if(iconId >= 0){
            parent._iconView.setImageDrawable(ContextCompat.getDrawable(ctx, iconId));
        }

        return parent;
    }

    /**
     * Skips views the layout does not contain.
     */
    private static void setTextColor(TextView v, int colorsId){
        if(null == v){return;}
        v.setTextColor(ContextCompat.getColorStateList(v.getContext(), colorsId));
    }

    private static StateView createStateView(Context ctx, int resId, int type,
            int colorId, int unitId, int iconId, int unitMarginBottomId){

        StateView parent = createStateCommon(
                ctx, resId, colorId, unitId, iconId, unitMarginBottomId, CLICKED_STYLE_NIL);

        parent.finishSetup(type);

        return parent;
    }

    /**
     * Display panel that keeps the layout's own colours and drawables.
     */
    private static StateView createStateView(Context ctx, int resId, int type){
        return createStateView(ctx, resId, type, -1, -1, -1, -1);
    }

    private static StateView createStateEdit(Context ctx, int resId, int type,
            int colorId, int unitId, int iconId, int unitMarginBottomId){

        StateView parent = createStateCommon(
                ctx, resId, colorId, unitId, iconId, unitMarginBottomId, CLICKED_STYLE_EDIT);

        // Copies the state text colours to the sub-state after any colour resource was applied, so
        // the target text matches the main value even when the layout's colours are kept.
        if(null != parent._subState){
            parent._subState.setTextColor(parent._state.getTextColors());
        }

        parent.finishSetup(type);

        return parent;
    }

    /**
     * Editable panel that keeps the layout's own colours and drawables.
     */
    private static StateView createStateEdit(Context ctx, int resId, int type){
        return createStateEdit(ctx, resId, type, -1, -1, -1, -1);
    }

    /**
     * The button has a fixed layout, no unit drawable and the REPORT click style.
     */
    private static StateView createButton(Context ctx, int type, int colorId, int iconId){
        StateView parent = createStateCommon(
                ctx, R.layout.button_state, colorId, -1, iconId, -1, CLICKED_STYLE_REPORT);

        parent.finishSetup(type);

        return parent;
    }

    /**
     * inputTagからスタイルに変換します。
     */
    public static int getStyleWithInputTag(int inputTag){
        // Maps an input tag from ActivityDefine to the style it edits; any other tag gives
        // STYLE_INVALID.
        int result;
        switch(inputTag){
        case ActivityDefine.INPUT_TAG_MAX_HEART_RATE:    result = STYLE_HEART_RATE; break;
        case ActivityDefine.INPUT_TAG_THRESHOLD_RPM:    result = STYLE_RPM; break;
        case ActivityDefine.INPUT_TAG_TARGET_TIME:    result = STYLE_TIME; break;
        case ActivityDefine.INPUT_TAG_TARGET_CALORIE:    result = STYLE_CALORIE; break;
        default:    result = STYLE_INVALID; break;
        }
        return result;
    }

    /**
     * 種類からスタイルへ定数を変換します。
     */
    public static int getStyleWithType(int type){
        // Any type not listed keeps -1, the same value as STYLE_INVALID.
        int style = -1;
        switch(type) {
        case TYPE_MIN_TIME_EDIT:
        case TYPE_MIN_TIME_VIEW:
        case TYPE_SEC_TIME_EDIT:
        case TYPE_SEC_TIME_VIEW:    style = STYLE_TIME; break;
        case TYPE_RPM_EDIT:
        case TYPE_RPM_VIEW:         style = STYLE_RPM; break;
        case TYPE_BPM_EDIT:
        case TYPE_BPM_VIEW:         style = STYLE_HEART_RATE; break;
        case TYPE_CAL_EDIT:
        case TYPE_CAL_VIEW:         style = STYLE_CALORIE; break;
        case TYPE_KP_VIEW:          style = STYLE_KP; break;
        case TYPE_STEP_RESULT_ENABLED_BUTTON:   style = STYLE_BUTTON; break;
        }
        return style;
    }
}
