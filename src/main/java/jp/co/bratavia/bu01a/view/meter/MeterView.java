/*
 * Draws a round gauge whose needle turns between 60 and 300 degrees, either as an RPM meter with
 * three selectable scales or as a BPM meter with one. Attributes read in the constructor are
 * applied in onFinishInflate by reflectParameter, which builds the optional scale buttons, title
 * image, accessories, range band and caption, then resets the display. Callers feed readings
 * through setRpm, where they pass a throttle and are mapped to degrees by the active
 * DegreeCreater. The needles then step toward their targets in repeated posts of this view to a
 * Handler until they arrive. Dial touches and accessory switches are turned back into values or
 * states and passed to listeners.
 */
package jp.co.bratavia.bu01a.view.meter;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import jp.co.bratavia.bu01a.R;
import jp.co.bratavia.bu01a.view.IRpmRangeSettable;
import jp.co.bratavia.lib.lang.StringTool;
import jp.co.bratavia.lib.util.MethodLog;
import jp.co.bratavia.lib.widget.ColorFilterSetter;
import jp.co.bratavia.lib.widget.ImageView;
import jp.co.bratavia.lib.widget.textview.TextView;

/**
 * Acts as its own Runnable for needle animation and as the listener for accessory switches, dial
 * touches and its own scale buttons. Its setRpmRange only has an effect in RPM style when a range
 * view exists.
 */
public class MeterView
        extends FrameLayout
        implements Runnable,
        IRpmRangeSettable,
        MeterAccessory.OnPushSwitchListener,
        MeterInterfaceView.OnDegreeTouchListener,
        View.OnClickListener
{

  /**
   * Receives the value under a dial touch, mapped through the current scale; it is NaN when the
   * touched angle is not finite.
   */
  public interface OnChangeValueListener
  {

    void onChangeValue(MeterView v, float value);
  }

  /**
   * Receives the new state each time the sound accessory reports a push.
   */
  public interface OnPushSoundSwitchListener
  {

    void onPushSoundSwitchListener(MeterView v, boolean on);
  }

  /**
   * Linear mapping between one value range and the 60 to 300 degree sweep, plus its inverse; one
   * instance exists per selectable scale.
   */
  private class DegreeCreater
  {

    private float _min;
    private float _max;
    private float _multiplier;
    private float _mulMin;
    private float _reciprocal;

    public DegreeCreater(float min, float max)
    {
      _min = min;
      _max = max;
      // Degrees per unit of value: for 0 to 240 it is 240/240 = 1, and for 0 to 180 it is 240/180,
      // about 1.333. Max must differ from min.
      _multiplier = (CLOCKHAND_DEGREE_MAX - CLOCKHAND_DEGREE_MIN) / (max - min);
      // Precomputed so the inverse can be written as (degree + min*multiplier)/multiplier, which
      // equals degree/multiplier + min.
      _mulMin = min * _multiplier;
      _reciprocal = 1.0f / _multiplier;
    }

    public float adjustValue(float value)
    {
      // Clamps into [min, max], so out-of-range readings pin the needle at an end stop.
      return value < _min ? _min : value > _max ? _max : value;
    }

    public float convertValueToDegree(float value)
    {
      // Example on 0 to 180: value 90 gives 90 * 1.333 + 60 = 180 degrees.
      return (value - _min) * _multiplier + CLOCKHAND_DEGREE_MIN;
    }

    public float adjustConvertValueToDegree(float value)
    {
      return convertValueToDegree(adjustValue(value));
    }

    public float convertAdjustDegreeToValue(float degree)
    {
      // Non-finite angles cannot be mapped, so NaN is passed on instead of a clamped value.
      if (Float.isNaN(degree) || Float.isInfinite(degree))
      {
        return Float.NaN;
      }
      // Any angle at or below 60 maps to min, and any angle at or beyond 300 maps to max.
      degree -= CLOCKHAND_DEGREE_MIN;
      if (degree <= 0f)
        return _min;
      if (degree >= CLOCKHAND_DEGREE_MAX - CLOCKHAND_DEGREE_MIN)
        return _max;
      // Example on 0 to 180: degree 180 becomes 120 after the offset, and (120 + 0) / 1.333 gives
      // 90.
      return adjustValue((degree + _mulMin) * _reciprocal);
    }
  }

  /**
   * Three min/max pairs consumed in order by createDegreeCreaterArray: index 0 is 0 to 180, 1 is 0
   * to 240 and 2 is 0 to 300.
   */
  private static final float RPM_MIN0 = 0;

  private static final float RPM_MIN1 = 0;

  private static final float RPM_MIN2 = 0;

  private static final float RPM_MAX0 = 180;

  private static final float RPM_MAX1 = 240;

  private static final float RPM_MAX2 = 300;

  /**
   * Needle rotation at the lowest value; together with the maximum this gives a 240 degree sweep
   * shared by every scale.
   */
  private static final float CLOCKHAND_DEGREE_MIN = 60f;

  private static final float CLOCKHAND_DEGREE_MAX = 300f;

  /**
   * Single scale used by the BPM style.
   */
  private static final float BPM_MAX = 240;

  private static final float BPM_MIN = 0;

  /**
   * Minimum time from the first changed reading until checkValue accepts a later one.
   */
  private static final long VALUE_UPDATE_TIME = 800; //ms

  private ImageView _bg;

  /**
   * Parallel to _degreeCreaterArray, and _degreeIndex selects the same entry in both. Its length
   * decides whether scale buttons exist.
   */
  private Drawable[] _bgDrawableArray;

  private DegreeCreater[] _degreeCreaterArray;
  /**
   * Entry of _degreeCreaterArray for the current _degreeIndex, set by reflectDegreeIndex; every
   * value-to-degree conversion goes through it.
   */
  private DegreeCreater _degreeCreater;

  private ImageView _titleView;

  private MeterView.ClockHandController _clockHandCtrl;
  private FrameLayout _innerView;

  /**
   * Second needle showing the held maximum; it exists only while a max-hold accessory is
   * installed.
   */
  private MeterView.ClockHandController _maxClockHandCtrl;

  private ImageView _decrementButton;
  private ImageView _incrementButton;

  /**
   * Null when the range style is 0, which also makes setRpmRange do nothing.
   */
  private MeterRangeView _rangeView;

  private MeterAccessory _toggleButtonAccessory;
  private MeterAccessory _soundSwitchAccessory;

  private TextView _captionView;
  /**
   * Loaded only when captions are enabled, and played each time a non-empty caption is shown.
   */
  private AnimatorSet _captionAnimatorSet;
  /**
   * Last caption passed to setCaption, used to skip repeated identical calls.
   */
  private String _caption;

  private TextView _meterText;

  private OnChangeValueListener _onChangeValueListener;
  private OnPushSoundSwitchListener _onPushSoundSwitchListener;

  /**
   * Negative means no range has been set yet, so setDegreeRange does nothing until setRpmRange
   * provides one.
   */
  private float _rangeMin = -1;
  private float _rangeMax = -1;

  /**
   * Selected scale: 1 by default for RPM, 0 for BPM.
   */
  private int _degreeIndex;

  /**
   * Held only from the constructor until onFinishInflate applies it. The one-argument constructor
   * leaves it null, so that path needs an explicit reflectParameter call.
   */
  private MeterViewParameter _param;

  /**
   * Bit n is set when an accessory of type n was added: bit 1 for max hold, bit 2 for sound.
   */
  private int _accessoryTypeBits;

  /**
   * 1 for RPM, 2 for BPM; setRpm, reset and the range methods only act for style 1.
   */
  private int _titleStyle;

  private int[] _accessoryTypes;

  /**
   * Last reading accepted by setRpm. The -1 set by resetRpm means none yet, which makes checkValue
   * accept the next reading.
   */
  private float _prevValue;
  /**
   * Highest reading recorded in max-hold mode: -1 after resetRpm, and 0 after resetMaxValue or a
   * max-hold toggle.
   */
  private float _maxValue;
  private boolean _isMaxHold;

  /**
   * Time the current throttle wait began, or 0 when no wait is running.
   */
  private long _nearValueStartTime;

  private Handler _handler;
  /**
   * True while a run() post is queued, so at most one animation loop is active.
   */
  private boolean _handlerPosted;

  public MeterView(Context context)
  {
    super(context);
  }

  public MeterView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    prepare(context, attrs);
  }

  public MeterView(Context context, AttributeSet attrs, int defStyleAttr)
  {
    super(context, attrs, defStyleAttr);
    prepare(context, attrs);
  }

  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  public MeterView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
  {
    super(context, attrs, defStyleAttr, defStyleRes);
    prepare(context, attrs);
  }

  private void prepare(Context context, AttributeSet attrs)
  {
    // Attributes are only parsed here; views are not built until onFinishInflate, when the
    // inflated children exist.
    _param = MeterViewParameter.create(context, attrs);
  }

  @Override
  public void onFinishInflate()
  {
    super.onFinishInflate();
    if (_param != null)
    {
      // Applied once, then released.
      reflectParameter(_param);
      _param = null;
    }
    // Created here, so readings that start an animation must not arrive before inflation finishes.
    _handler = new Handler();
  }

  private Drawable[] createDrawableArray(Context context, @DrawableRes int... ids)
  {
    int length = ids.length;
    Drawable[] drawables = new Drawable[length];
    for (int i = 0; i < length; i++)
    {
      // Resolved in the order given, so index i here matches index i of the degree mapping array.
      drawables[i] = ContextCompat.getDrawable(context, ids[i]);
    }
    return drawables;
  }

  private DegreeCreater[] createDegreeCreaterArray(float... values)
  {
    int length = values.length;
    // Values are read as consecutive min/max pairs, so the count must be even; six values give
    // three creators.
    DegreeCreater[] creaters = new DegreeCreater[length / 2];
    for (int i = 0; i < length; i += 2)
    {
      creaters[i / 2] = new DegreeCreater(values[i], values[i + 1]);
    }
    return creaters;
  }

  /**
   * Adds a tap button at the given child index of parent, tinted with a multiply filter from a
   * half-alpha color list, with taps routed to onClick.
   */
  private ImageView createAddButton(FrameLayout parent, int index, @DrawableRes int drawableId, int gravity)
  {
    Context context = getContext();
    ImageView b = new ImageView(context);
    b.setImageDrawable(ContextCompat.getDrawable(context, drawableId));
    b.setForegroundColorSetter(new ColorFilterSetter(this,
        ContextCompat.getColorStateList(context, R.color.colors_half_alpha),
        PorterDuff.Mode.MULTIPLY));
    b.setOnClickListener(this);
    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
        FrameLayout.LayoutParams.WRAP_CONTENT,
        FrameLayout.LayoutParams.WRAP_CONTENT);
    lp.gravity = gravity;
    parent.addView(b, index, lp);
    return b;
  }

  public void setOnChangeValueListener(OnChangeValueListener l)
  {
    _onChangeValueListener = l;
  }

  public void setOnPushSoundSwitchListener(OnPushSoundSwitchListener l)
  {
    _onPushSoundSwitchListener = l;
  }

  /**
   * Rebuilds the meter for the given parameters and may run again later. The inner layout is
   * inflated only the first time, while buttons, title, accessories and needles are added or
   * removed to match. An unknown title style returns before anything after the switch is applied.
   * Ends by selecting the scale and resetting readings.
   */
  public void reflectParameter(MeterViewParameter param)
  {
    int titleStyle;
    @DrawableRes int titleResId;
    @ColorRes int titleTextColorResId;

    Context context = getContext();
    LayoutInflater inflater = LayoutInflater.from(context);
    Resources res = getResources();

    if (_innerView == null)
    {
      // Inflating with a root returns that root, so this field holds this view itself; repeated
      // calls reuse the children already attached.
      _innerView = (FrameLayout) inflater.inflate(R.layout.view_meter_inner, this);
    }

    _bg = (ImageView) findViewById(R.id.background);
    _clockHandCtrl = new ClockHandController((ImageView) findViewById(R.id.clockHand));
    _meterText = (TextView) findViewById(R.id.meterText);

    _titleStyle = titleStyle = MeterViewParameter.getTitleStyle(param);
    switch (titleStyle)
    {

    // Three scales are loaded, and index 1 is selected first, pairing the second drawable with 0
    // to 240.
    case 1: // RPM
      _bgDrawableArray = createDrawableArray(
          context,
          R.drawable.commonui_meter1,
          R.drawable.commonui_meter0,
          R.drawable.commonui_meter2);
      _degreeCreaterArray = createDegreeCreaterArray(
          RPM_MIN0, RPM_MAX0,
          RPM_MIN1, RPM_MAX1,
          RPM_MIN2, RPM_MAX2);
      _degreeIndex = 1;
      titleResId = R.drawable.commonui_meter0_rpm;
      titleTextColorResId = R.color.foreground;
      break;

    // Only one scale, so the scale buttons are removed or not created below.
    case 2: // BPM
      _bgDrawableArray = createDrawableArray(
          context,
          R.drawable.commonui_meter_hr0);
      _degreeCreaterArray = createDegreeCreaterArray(
          BPM_MIN, BPM_MAX);
      _degreeIndex = 0;
      titleResId = R.drawable.commonui_meter0_bpm;
      titleTextColorResId = R.color.stateBPMText;
      break;

    default:
      return;
    }

    // First child from the inner layout; buttons, title and accessories are placed in it.
    FrameLayout lay = (FrameLayout) getChildAt(0);

    // A single background means a single scale, so buttons left from an earlier RPM setup are
    // removed.
    if (_bgDrawableArray.length == 1)
    {
      if (_decrementButton != null)
      {
        lay.removeView(_decrementButton);
        _decrementButton = null;
        lay.removeView(_incrementButton);
        _incrementButton = null;
      }
    }
    else if (_decrementButton == null)
    {
      // Inserted at indices 0 and 1 so they sit beneath the layout's other children.
      _decrementButton = createAddButton(lay, 0, R.drawable.commonui_meter0_down, Gravity.LEFT);
      _incrementButton = createAddButton(lay, 1, R.drawable.commonui_meter0_up, Gravity.RIGHT);
    }

    //タイトル
    if (titleResId >= 0)
    {
      // The title image is created once and reused; later calls only change its drawable.
      if (_titleView == null)
      {
        ImageView titleView = new ImageView(context);

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT);

        lp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        lp.topMargin = res.getDimensionPixelSize(R.dimen.meterTitleTopMargin);
        titleView.setLayoutParams(lp);
        View titleTextView = lay.findViewById(R.id.meterText);
        // Inserts the title just before the meterText child so the text is drawn over it; if
        // meterText is not a direct child of lay, no title is added.
        for (int i = 0, count = lay.getChildCount(); i < count; i++)
        {
          if (lay.getChildAt(i) == titleTextView)
          {
            lay.addView(titleView, i);
            break;
          }
        }

        _titleView = titleView;
      }
      _titleView.setImageDrawable(ContextCompat.getDrawable(context, titleResId));
    }
    else
    {
      if (_titleView != null)
      {
        lay.removeView(_titleView);
        _titleView = null;
      }
    }

    //アクセサリ
    if (_toggleButtonAccessory != null)
    {
      // Accessories and the max needle from a previous call are removed first, because
      // appendAccessory refuses a type that is still present.
      lay.removeView(_toggleButtonAccessory);
      _toggleButtonAccessory = null;
    }
    if (_maxClockHandCtrl != null)
    {
      // The max needle was added to the main needle's parent, not to lay, so it is removed through
      // its own parent.
      ImageView oldMaxHand = _maxClockHandCtrl.getClockHand();
      ViewGroup oldMaxHandParent = (ViewGroup) oldMaxHand.getParent();
      if (oldMaxHandParent != null)
      {
        oldMaxHandParent.removeView(oldMaxHand);
      }
      _maxClockHandCtrl = null;
    }
    if (_soundSwitchAccessory != null)
    {
      lay.removeView(_soundSwitchAccessory);
      _soundSwitchAccessory = null;
    }
    //アクセサリの領域はバイアスで（0,1最優先）
    int accessoryType = MeterViewParameter.getAccessoryType(param);
    // Decides which type takes the bottom-centre slot a and which the bottom-right slot b. A
    // nonzero type wins over 0, and sound (2) gives up the centre to another nonzero type. For
    // example, (0, 2) gives a=2, b=0, and (2, 1) gives a=1, b=2.
    int accessoryType2 = MeterViewParameter.getAccessoryType2(param);
    final int a, b;
    if (accessoryType == 0)
    {
      if (accessoryType2 != 0)
      {
        a = accessoryType2;
        b = accessoryType;
      }
      else
      {
        a = accessoryType;
        b = accessoryType2;
      }
    }
    else
    {
      if (accessoryType2 != 0 && accessoryType == 2)
      {
        a = accessoryType2;
        b = accessoryType;
      }
      else
      {
        a = accessoryType;
        b = accessoryType2;
      }
    }
    // A type of 0 adds nothing and leaves its bit unset.
    if (appendAccessory(res, inflater, lay, a, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM))
    {
      _accessoryTypeBits |= 1 << a;
    }
    if (appendAccessory(res, inflater, lay, b, Gravity.RIGHT | Gravity.BOTTOM))
    {
      _accessoryTypeBits |= 1 << b;
    }

    //テキストの色
    _meterText.setTextColor(ContextCompat.getColor(context, titleTextColorResId));

    //範囲表示
    int rangeStyle = MeterViewParameter.getRangeStyle(param);
    _rangeView = (MeterRangeView) findViewById(R.id.rangeView);
    _rangeView.setStyle(rangeStyle);
    // Style 0 removes the view entirely; any other style is passed to it above.
    if (rangeStyle == 0)
    {
      _innerView.removeView(_rangeView);
      _rangeView = null;
    }

    //キャプション
    _captionView = (TextView) findViewById(R.id.captionView);
    // With captions disabled the reference is dropped, which turns setCaption into a no-op while
    // the caption view stays in the layout.
    if (!MeterViewParameter.isCaptionEnabled(param))
    {
      MethodLog.d("_captionView:null");
      _captionView = null;
    }
    else
    {
      _captionAnimatorSet = (AnimatorSet) AnimatorInflater.loadAnimator(getContext(), R.animator.anim_meter_caption);
      _captionAnimatorSet.setTarget(_captionView);
    }

    // Must precede reset, which converts values through the mapping this selects.
    reflectDegreeIndex();
    reset();
  }

  /**
   * Adds one accessory of the given type at the given gravity and returns true if it was added.
   * Type 0, unknown types and a type already present return false.
   */
  private boolean appendAccessory(Resources res,
      LayoutInflater inflater,
      FrameLayout parent,
      int type,
      int gravity)
  {
    MeterAccessory view;
    switch (type)
    {
    case 0: // none
      return false;
    case 1: // max hold
      if (_toggleButtonAccessory != null)
      {
        MethodLog.e("メータアクセサリのトグルボタンを複数回セットすることはできない");
        return false;
      }
      view = _toggleButtonAccessory = createToggleButtonAccessory(inflater,
          R.layout.accessory_meter_button_max_hold);
      // Inflated from the same layout as the main needle, tinted, and inserted at the main
      // needle's index with its layout params, so it shares its position and lies beneath it.
      ImageView clockHand = (ImageView) inflater.inflate(R.layout.view_meter_clockhand, null);
      clockHand.setColorFilter(ContextCompat.getColor(getContext(), R.color.meterMax));
      _maxClockHandCtrl = new ClockHandController(clockHand);

      ImageView clockHandCtrlClockHandView = _clockHandCtrl.getClockHand();
      ViewGroup parentView = (ViewGroup) clockHandCtrlClockHandView.getParent();
      int idx = parentView.indexOfChild(clockHandCtrlClockHandView);
      parentView.addView(clockHand, idx, clockHandCtrlClockHandView.getLayoutParams());

      // Stays hidden unless max hold is already on.
      _maxClockHandCtrl.setVisible(_isMaxHold);

      break;

    case 2: // sound
      if (_soundSwitchAccessory != null)
      {
        MethodLog.e("メータアクセサリのサウンドスイッチを複数回セットすることはできない");
        return false;
      }
      view = _soundSwitchAccessory = createToggleButtonAccessory(inflater,
          R.layout.accessory_meter_button_sound);

      break;

    default:
      return false;
    }
    if (view != null)
    {
      view.setup(type, false);
      FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
          FrameLayout.LayoutParams.WRAP_CONTENT,
          FrameLayout.LayoutParams.WRAP_CONTENT);
      lp.gravity = gravity;
      // Layout margins are in pixels, so this gap is not scaled by screen density.
      lp.bottomMargin = 4;
      view.setLayoutParams(lp);
      parent.addView(view, lp);
    }
    return true;
  }

  /**
   * Inflated without a parent, so the caller attaches it; its pushes are reported to this view's
   * onPushSwitch.
   */
  private MeterToggleButtonAccessory createToggleButtonAccessory(LayoutInflater inflater,
      @LayoutRes int layoutRes)
  {
    MeterToggleButtonAccessory toggleButton;
    toggleButton = (MeterToggleButtonAccessory) inflater.inflate(layoutRes, null);
    toggleButton.setOnPushSwitchListener(this);
    return toggleButton;
  }

  /**
   * For RPM the needles snap to the minimum and the number shows 0; in BPM style only the
   * accessories and caption text are reset.
   */
  public void reset()
  {
    if (_toggleButtonAccessory != null)
    {
      _toggleButtonAccessory.reset();
    }
    if (_soundSwitchAccessory != null)
    {
      _soundSwitchAccessory.reset();
    }
    switch (_titleStyle)
    {
    case 1: // RPM
      resetRpm();
      break;
    }
    if (_captionView != null)
    {
      _captionView.setText(null);
    }
  }

  /**
   * Zeroes the held maximum and snaps the max needle to the scale minimum, then reissues the last
   * reading without a max update.
   */
  public void resetMaxValue()
  {
    _maxValue = 0;
    switch (_titleStyle)
    {
    case 1: // RPM
      if (_maxClockHandCtrl != null)
      {
        _maxClockHandCtrl.setDegree(_degreeCreater.convertValueToDegree(0), true);
      }
      // A negative max with updateMaxValue false skips the max branch, so the reading still goes
      // through checkValue.
      setRpm(_prevValue, -1, false);
      break;
    }
  }

  /**
   * 設定
   *
   * @param value 現在値
   * @param maxValue 最大値。負の場合_maxValueに置き換える
   * @param updateMaxValue _maxValueを更新するか?
   */
  public void setRpm(float value, float maxValue, boolean updateMaxValue)
  {
    if (_titleStyle != 1)
    {
      return;
    }

    //値の調整
    float degree;
    // A new record moves both needles to the record and shows it as the number. Otherwise the
    // reading is capped at the stored max; for example, with max 150, a reading of 170 without a
    // new record becomes 150.
    if (_isMaxHold && updateMaxValue)
    {
      if (maxValue >= 0 && checkUpdateMaxValue(maxValue))
      {
        degree = _degreeCreater.adjustConvertValueToDegree(maxValue);
        // Without a max needle the max side counts as arrived, so only the main needle decides
        // whether an animation is posted.
        boolean targetMax = _maxClockHandCtrl != null ? _maxClockHandCtrl.setDegree(degree, false) : true;
        setNumerics(maxValue);
        _nearValueStartTime = 0;
        setClockHandHandler(_clockHandCtrl.setDegree(degree, false) && targetMax);
        // Stored as the last reading, so the throttle compares the next value against the record.
        _prevValue = maxValue;
        return;
      }
      else
      {
        //最大更新できないので入れ替える
        float m = _maxValue;
        if (m >= 0 && value > m)
        {
          value = m;
        }
      }
    }
    // Rejected readings leave needle, text and _prevValue unchanged.
    if (!checkValue(value))
    {
      return;
    }

    // In max-hold mode the text keeps showing the record set in the branch above.
    if (!_isMaxHold)
    {
      setNumerics(value);
    }
    _nearValueStartTime = 0;
    setClockHandHandler(_clockHandCtrl.setDegree(_degreeCreater.adjustConvertValueToDegree(value), false));
    _prevValue = value;
  }

  /**
   * Sets both stored values to -1, so the next reading is accepted at once and any non-negative
   * maximum counts as a record. Both needles then snap to the scale minimum, and any queued
   * animation is cancelled.
   */
  private void resetRpm()
  {
    _prevValue = -1;
    _maxValue = -1;
    float degree = _degreeCreater.adjustConvertValueToDegree(0);
    boolean targetMax;
    targetMax = _maxClockHandCtrl != null ? _maxClockHandCtrl.setDegree(degree, true) : true;
    setNumerics(0);
    _nearValueStartTime = 0;
    setClockHandHandler(_clockHandCtrl.setDegree(degree, true) && targetMax);
  }

  /**
   * Throttles readings. The first after a reset passes, changes under 0.5 are dropped, and a drop
   * to exactly 0 passes at once. Any other change passes only once 800 ms have passed since a
   * changed reading started the wait. Example: with 100 before, readings of 103 at 0 ms and 500 ms
   * are refused, and one at 850 ms passes.
   */
  private boolean checkValue(float value)
  {
    if (_prevValue < 0)
    {
      return true;
    }
    // Small differences leave a running wait in place.
    if (Math.abs(value - _prevValue) < 0.5f)
    {
      return false;
    }
    if (value == 0 && _prevValue != 0)
    {
      return true;
    }

    long current = System.currentTimeMillis();
    if (_nearValueStartTime == 0)
    {
      _nearValueStartTime = current;
      return false;
    }
    return current - _nearValueStartTime >= VALUE_UPDATE_TIME;
  }

  private void setNumerics(float value)
  {
    // Negative values show "0"; others round to the nearest whole number, e.g. 99.5 gives 100.
    String s = value < 0 ? "0" : StringTool.format("%d", Math.round(value));
    _meterText.setText(s);
  }

  private boolean checkUpdateMaxValue(float value)
  {
    // Strictly greater, so repeating the current max is no record; after resetRpm the max is -1,
    // so a reading of 0 counts.
    boolean update = value > _maxValue;
    if (update)
    {
      _maxValue = value;
    }
    return update;
  }

  /**
   * Keeps one animation loop alive only while a needle is away from its target. True cancels any
   * queued run(); false queues one unless one is already queued.
   */
  private void setClockHandHandler(boolean targetValue)
  {
    if (targetValue)
    {
      if (_handlerPosted)
      {
        _handlerPosted = false;
        // Clears every pending post on this handler, which this class uses only for run().
        _handler.removeCallbacksAndMessages(null);
      }
    }
    else
    {
      if (!_handlerPosted)
      {
        _handlerPosted = true;
        _handler.post(this);
      }
    }
  }

  @Override
  public void run()
  {
    boolean tv = _clockHandCtrl.updateDegree();
    if (_maxClockHandCtrl != null && !_maxClockHandCtrl.updateDegree())
    {
      tv = false;
    }
    if (tv)
    {
      _handlerPosted = false;
    }
    else
    {
      _handler.post(this);
    }
  }

  @Override
  public void setRpmRange(float min, float max)
  {
    // Range values use the RPM scale, so they only apply in RPM style.
    setValueRange(1, min, max);
  }

  private void setValueRange(int valueStyle, float min, float max)
  {
    if (_rangeView == null || _titleStyle != valueStyle)
    {
      return;
    }
    _rangeMin = min;
    _rangeMax = max;
    setDegreeRange();
  }

  /**
   * Remaps the stored range into degrees on the current scale, passing the max degree first; it
   * runs again whenever the scale changes.
   */
  private void setDegreeRange()
  {
    if (_rangeMin < 0)
    {
      return;
    }
    _rangeView.setDegreeRange(
        _degreeCreater.adjustConvertValueToDegree(_rangeMax),
        _degreeCreater.adjustConvertValueToDegree(_rangeMin)
    );
  }

  /**
   * @param caption null可
   */
  public void setCaption(String caption)
  {
    MethodLog.d("_captionView:%s", _captionView);
    MethodLog.d("caption:%s", caption);
    MethodLog.d("_caption:%s", _caption);
    // Calls are ignored when captions are disabled or the text equals the previous caption. A new
    // non-empty caption becomes visible and restarts the animation, while an empty one hides the
    // view.
    if (_captionView == null || StringTool.equals(caption, _caption))
    {
      return;
    }
    _caption = caption;
    _captionView.setText(caption);
    if (!StringTool.isEmpty(_caption))
    {
      _captionView.setVisibility(VISIBLE);
      _captionAnimatorSet.start();
    }
    else
    {
      _captionView.setVisibility(INVISIBLE);
    }
  }

  public void setCaption(@StringRes int stringRes)
  {
    // A negative resource id clears the caption.
    setCaption(stringRes >= 0 ? getResources().getString(stringRes) : null);
  }

  public boolean hasMaxHoldAccessory()
  {
    // The bit positions are the accessory type numbers set in reflectParameter.
    return (_accessoryTypeBits & (1 << 1)) != 0;
  }

  public boolean hasSoundSwitchAccessory()
  {
    return (_accessoryTypeBits & (1 << 2)) != 0;
  }

  public void setMaxHold(boolean value)
  {
    // Also sets the switch display to match, unlike onPushSwitch, which calls setMaxHold_
    // directly.
    if (setMaxHold_(value))
    {
      _toggleButtonAccessory.setSwitchOn(0, _isMaxHold);
    }
  }

  /**
   * Returns false without change when there is no max-hold accessory or the state is unchanged.
   * Otherwise it clears the record to 0 and shows or hides the max needle. Turned on, the needle
   * animates toward the scale minimum; turned off, it snaps there.
   */
  protected boolean setMaxHold_(boolean value)
  {
    if (_toggleButtonAccessory == null)
    {
      return false;
    }
    if (value == _isMaxHold)
    {
      return false;
    }
    _isMaxHold = value;
    _maxValue = 0;

    if (_maxClockHandCtrl != null)
    {
      _maxClockHandCtrl.setVisible(value);

      boolean ft = _maxClockHandCtrl.setDegree(_degreeCreater.adjustConvertValueToDegree(_maxValue), !_isMaxHold);
      // If the max needle arrived at once, animation continues only while the main needle is still
      // moving; otherwise a loop is posted.
      setClockHandHandler(ft ? _clockHandCtrl.isTargetValue() : ft);
    }
    return true;
  }

  public void setSoundSwitchOn(boolean soundOn)
  {
    if (_soundSwitchAccessory != null)
    {
      _soundSwitchAccessory.setSwitchOn(0, soundOn);
    }
  }

  @Override
  public void onClick(View v)
  {
    if (v == _decrementButton)
    {
      setDegreeIndex(_degreeIndex - 1);
    }
    else if (v == _incrementButton)
    {
      setDegreeIndex(_degreeIndex + 1);
    }
  }

  public int getDegreeIndex()
  {
    return _degreeIndex;
  }

  public void setDegreeIndex(int degreeIndex)
  {
    // Clamps to the available scales: for RPM, -1 becomes 0 and 5 becomes 2. An unchanged index
    // does nothing.
    if (degreeIndex < 0)
    {
      degreeIndex = 0;
    }
    else
    {
      int len = _bgDrawableArray.length;
      if (degreeIndex >= len)
      {
        degreeIndex = len - 1;
      }
    }
    if (degreeIndex == _degreeIndex)
    {
      return;
    }
    _degreeIndex = degreeIndex;
    reflectDegreeIndex();
  }

  /**
   * Switches background and mapping together, enables the buttons except at the ends, and remaps
   * the range band. Both needles then snap to their stored values on the new scale. Example: a
   * reading of 120 sits at 180 degrees on 0 to 240 and at 60 + 120 * 0.8 = 156 degrees on 0 to
   * 300.
   */
  private void reflectDegreeIndex()
  {
    _bg.setImageDrawable(_bgDrawableArray[_degreeIndex]);
    _degreeCreater = _degreeCreaterArray[_degreeIndex];
    if (_decrementButton != null)
    {
      _decrementButton.setEnabled(_degreeIndex != 0);
      _incrementButton.setEnabled(_degreeIndex != _bgDrawableArray.length - 1);
    }
    setDegreeRange();
    // A stored -1 clamps to the scale minimum, so after a reset the needle rests at 60 degrees.
    _clockHandCtrl.setDegree(_degreeCreater.adjustConvertValueToDegree(_prevValue), true);
    if (_maxClockHandCtrl != null)
    {
      _maxClockHandCtrl.setDegree(_degreeCreater.adjustConvertValueToDegree(_maxValue), true);
    }
    // Both needles were set immediately, so any queued animation is cancelled.
    setClockHandHandler(true);
  }

  @Override
  public void onPushSwitch(MeterAccessory accessory, int switchId, boolean on)
  {
    // Max-hold pushes change the mode through setMaxHold_; sound pushes are only forwarded to the
    // listener.
    switch (accessory.getAccessoryType())
    {
    case 1: // max hold
      setMaxHold_(on);
      break;
    case 2: // sound
      if (_onPushSoundSwitchListener != null)
      {
        _onPushSoundSwitchListener.onPushSoundSwitchListener(this, on);
      }
      break;
    }
  }

  @Override
  public void onDegreeTouch(MeterInterfaceView v, double degree)
  {
    if (_onChangeValueListener == null)
    {
      return;
    }
    // Uses the current scale, so the same touch gives a different value after a scale change.
    _onChangeValueListener.onChangeValue(this, _degreeCreater.convertAdjustDegreeToValue((float) degree));
  }

  /**
   * Holds one needle view and its target angle; setDegree sets the target, and run() advances the
   * needle through updateDegree.
   */
  private static class ClockHandController
  {

    private ImageView _clockHand;
    private float _followDegree;

    public ClockHandController(ImageView clockHand)
    {
      _clockHand = clockHand;
    }

    public ImageView getClockHand()
    {
      return _clockHand;
    }

    public boolean isTargetValue()
    {
      // Exact float comparison, which works because setDegree and updateDegree set the rotation to
      // the stored target itself on arrival.
      return _followDegree == _clockHand.getRotation();
    }

    public void setVisible(boolean value)
    {
      _clockHand.setVisibility(value ? VISIBLE : INVISIBLE);
    }

    public float getFollowDegree()
    {
      return _followDegree;
    }

    /**
     * @param degree 目標角度
     * @param immediate 即座に変更するか？
     * @return 即座に変更したか、または目標角度に達した
     */
    public boolean setDegree(float degree, boolean immediate)
    {
      // Even when immediate is false, a target within 2 degrees is applied at once, and true is
      // returned.
      _followDegree = degree;
      if (!immediate)
      {
        float step = Math.abs(_clockHand.getRotation() - degree);
        immediate = step <= 2.0f;
      }
      if (immediate)
      {
        _clockHand.setRotation(degree);
      }
      return immediate;
    }

    /**
     * Moves the needle 2.5 degrees per call toward the target. Once 2.5 or less remains, absVal/16
     * is under 0.5, so the needle snaps to the target. From 60 to 180, 47 calls move 2.5 each, and
     * the 48th call snaps to 180 and returns true.
     */
    public boolean updateDegree()
    {
      float cur = _clockHand.getRotation();
      float val = _followDegree - cur;
      if (val == 0)
      {
        return true;
      }
      float absVal = Math.abs(val);
      float step = 2.5f;
      if (absVal > step)
      {
        if (val < 0)
        {
          step = -step;
        }
      }
      else
      {
        step = absVal / 16;
        if (step < 0.5f)
        {
          _clockHand.setRotation(_followDegree);
          return true;
        }
        if (val < 0)
        {
          step = -step;
        }
      }
      _clockHand.setRotation(cur + step);
      return false;
    }
  }
}
