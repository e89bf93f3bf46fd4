/*
 * Connects the state views in a StateTray to the target values in Values. The constructor fills
 * each of the five view styles from its value, keeps the time and calorie targets exclusive, then
 * listens for taps on the tray. A tap opens an input screen through InputHelper. When input ends,
 * onFinish stores or invalidates the value, clears the competing target, and pushes the result
 * back to the matching view through setTargetState, which sends -1 for an invalid value.
 */
package jp.co.bratavia.bu01a;

import jp.co.bratavia.bu01a.activities.ActivityDefine;
import jp.co.bratavia.bu01a.activities.base.run.RunBaseActivity;
import jp.co.bratavia.bu01a.data.value.Values;
import jp.co.bratavia.bu01a.data.value.set.FloatValueSet;
import jp.co.bratavia.bu01a.data.value.set.IntValueSet;
import jp.co.bratavia.bu01a.data.value.set.ValueSet;
import jp.co.bratavia.bu01a.input.InputController;
import jp.co.bratavia.bu01a.input.InputHelper;
import jp.co.bratavia.bu01a.view.state.StateTray;
import jp.co.bratavia.bu01a.view.state.StateView;

//==============================================================
/**
 *
 *  ステータス管理クラス
 *
 */
public class RunStateManager implements StateView.OnStateViewClickListener, InputController.OnFinishListener
{
    private RunBaseActivity _activity;

    private StateTray _stateTray;

    private Values _values;

    private StateView _timeStateView;

    private StateView _calStateView;

    //--------------------------------------------------------------
    /**
     *
     *  コンストラクタ
     *
     *
     * @param activity
     * @param values
     * @param stateTray
     */
    public RunStateManager(RunBaseActivity activity, Values values, StateTray stateTray)
    {
        super();

        _activity = activity;
        _stateTray = stateTray;
        _values = values;

        // Only the time view (style 0) and the calorie view (style 3) are kept, for the
        // exclusivity check below; styles 1, 2 and 4 are just initialised.
        _timeStateView = initState(0);
        initState(1);
        initState(2);
        _calStateView = initState(3);
        initState(4);

        // Both views must exist and be editable; otherwise both targets may stay valid together.
        if(_timeStateView != null && _calStateView != null && _timeStateView.isEditable() && _calStateView.isEditable())
        {
            // 時間とカロリーの両方が有効な場合は時間を優先する
            ValueSet time = values.getTimeValueSet();
            ValueSet cal = values.getCalorieValueSet();
            if(time.isInvalid() == false && cal.isInvalid() == false)
            {
                // カロリーをinvalidにする
                cal.setInvalid(true);
                // Refreshing style 3 makes the calorie view receive -1, the invalid marker,
                // instead of the dropped value.
                setTargetState(3);
            }
        }


        // listener
        stateTray.setOnStateViewClickListener(this);
    }

    //--------------------------------------------------------------
    /**
     *
     *  ステートトレイを取得
     *
     *
     * @return
     */
    public StateTray getStateTray()
    {
        return _stateTray;
    }

    //--------------------------------------------------------------
    /**
     *
     * StateViewのクリック通知
     *
     *
     */
    @Override
    public void onStateViewClick(StateView stateView)
    {
        // The view's type code, not its tray style, picks the action. Codes 3 and 5 both open the
        // time input with different type arguments, and unlisted codes do nothing.
        int style = stateView.getType();

        switch(style)
        {
        case 3:
            startInputTime(1);
            break;

        case 5:
             startInputTime(0);
            break;

        case 7:
            startInputRpm();
            break;

        case 9:
            startInputHeartRate();
            break;

        case 11:
            startInputCal();
            break;

        case 13:
            // Code 13 is handed back to the owning activity unchanged.
            _activity.onStateButtonClick(style);
            break;

        default:
            break;
        }
        return;
    }


    //--------------------------------------------------------------
    /**
     *
     *  目標回転入力を開始する
     *
     *
     */
    private void startInputRpm()
    {
    }

    //--------------------------------------------------------------
    /**
     *
     *  目標時間入力を開始する
     *
     *
     */
    private void startInputTime(int type)
    {
        IntValueSet value = _values.getTimeValueSet();
        // Without a time value set, no input screen is opened.
        if(value == null)
        {
            return;
        }

        InputHelper.startInputTargetTime(_activity, type, value);
        return;
    }

    //--------------------------------------------------------------
    /**
     *
     *  目標カロリー入力を開始する
     *
     *
     */
    private void startInputCal()
    {
        FloatValueSet value = _values.getCalorieValueSet();
        if(value == null)
        {
            return;
        }
        InputHelper.startInputTargetCalorie(_activity, value);
    }


    //--------------------------------------------------------------
    /**
     *
     *  最高心拍数入力を開始する
     *
     *
     */
    private void startInputHeartRate()
    {
        InputHelper.startInputMaxHeartRate(_activity, _values.getMaxHeartRateValueSet());
    }

    //--------------------------------------------------------------
    /**
     *
     * @param controller
     * @param cancel
     */
    @Override
    public boolean onFinish(InputController controller, boolean cancel)
    {
        // The controller's integer tag names the value that was edited. An unhandled tag leaves
        // valueSet null, so nothing is stored and false is returned, though the tag's view is
        // still refreshed.
        int tag = controller.getIntTag();
        boolean effect = false;
        ValueSet valueSet = null;
        float fvalue = 0;
        int ivalue = 0;

        switch(tag)
        {
        case ActivityDefine.INPUT_TAG_THRESHOLD_RPM:
            valueSet = _values.getRPMThresholdValueSet();
            effect = true;
            if(valueSet != null)
            {
                // Cancelling marks the value invalid, so a cancelled input clears the target
                // rather than keeping the old one.
                valueSet.setInvalid(cancel);
                if(cancel == false)
                    ivalue = controller.getIntegerValueAtIndex(0);
            }
            break;

        case ActivityDefine.INPUT_TAG_TARGET_TIME:
            valueSet = _values.getTimeValueSet();
            effect = true;
            valueSet.setInvalid(cancel);
            if(cancel == false)
            {
                ivalue = controller.getIntegerValueAtIndex(0);

                // カロリー時間
                ValueSet valueSetCal = _values.getCalorieValueSet();
                // A confirmed time target invalidates the calorie target and refreshes its view,
                // keeping the two exclusive as the constructor does.
                if(valueSetCal != null && _calStateView != null)
                {
                    valueSetCal.setInvalid(true);
                    setTargetState(3);
                }
            }
            break;

        case ActivityDefine.INPUT_TAG_TARGET_CALORIE:
            valueSet = _values.getCalorieValueSet();
            effect = true;
            valueSet.setInvalid(cancel);
            if(cancel == false)
            {
                // The calorie is read from the integer input and widened to float, so this screen
                // never supplies fractions.
                fvalue = (float)controller.getIntegerValueAtIndex(0);

                // 時間表示
                ValueSet valueSetTime = _values.getTimeValueSet();
                if(valueSetTime != null && _timeStateView != null)
                {
                    // Mirror of the time case: a confirmed calorie target invalidates the time
                    // target.
                    valueSetTime.setInvalid(true);
                    setTargetState(0);
                }
            }
            break;

        case ActivityDefine.INPUT_TAG_MAX_HEART_RATE:
            valueSet = _values.getMaxHeartRateValueSet();
            effect = true;
            valueSet.setInvalid(cancel);

            if(cancel == false)
            {
                ivalue = controller.getIntegerValueAtIndex(0);
            }
            break;
        }

        // The value is written through the typed view the set reports: type 2 takes fvalue and
        // type 1 takes ivalue. On cancel nothing is written.
        if(valueSet != null && cancel == false)
        {
            switch(valueSet.getValueType())
            {
            case 2:
                FloatValueSet floatValueSet = valueSet.getFloatValueSet();
                floatValueSet.setValue(fvalue);
                break;

            case 1:
                IntValueSet intValueSet = valueSet.getIntValueSet();
                intValueSet.setValue(ivalue);
                break;
            }
        }

        // The view for the edited tag is refreshed last, after the value and its invalid flag are
        // final.
        setTargetState(StateView.getStyleWithInputTag(tag));

        return effect;
    }

    //--------------------------------------------------------------
    /**
     *
     *  ステート初期化
     *
     *
     * @param style
     */
    private StateView initState(int style)
    {
        // The view is returned even when it is not editable, so callers can test isEditable
        // themselves. It is null only when the tray has no view for the style.
        StateView stateView = setTargetState(style);
        if(stateView != null)
        {
            stateView.initValue();
        }
        return stateView;
    }

    private StateView setTargetState(int style)
    {
        StateView stateView = _stateTray.getStateViewForStyle(style);
        if(stateView == null)
        {
            return null;
        }

        // Read-only views get no target value.
        if(stateView.isEditable() == false)
        {
            return stateView;
        }
        IntValueSet value = null;
        switch(style)
        {
        case 0:
            {
                // Each case sends -1 when its value is flagged invalid and leaves the view
                // untouched when the value set is null; a valid time of 30 is sent as 30.0.
                float time = -1;
                value = _values.getTimeValueSet();
                if(value != null)
                {
                    //数直線の一番上を取得
                    if(value.isInvalid() == false)
                    {
                        time = (float)(value.getValue());
                    }
                    stateView.setTargetTime(time);
                }
            }
            break;

        case 1:
            {
                int threshold = -1;
                value = _values.getRPMThresholdValueSet();
                if(value != null)
                {
                    //数直線の一番上を取得
                    if(value.isInvalid() == false)
                    {
                        threshold = value.getValue();
                    }
                    stateView.setTargetRPM(threshold);
                }
            }
            break;

        case 2:
            {
                int maxHeartRate = -1;
                value = _values.getMaxHeartRateValueSet();
                if(value != null)
                {
                    if(value.isInvalid() == false)
                    {
                        maxHeartRate = value.getValue();
                    }
                    stateView.setMaxHeartRate(maxHeartRate);
                }
            }
            break;

        case 3:
            {
                float calorie = -1;
                FloatValueSet floatValue = _values.getCalorieValueSet();
                if(floatValue != null)
                {
                    if(floatValue.isInvalid() == false)
                    {
                        calorie = floatValue.getValue();
                    }
                    stateView.setTargetCalorie(calorie);
                }
            }
            break;

        // Style 4 and any other style come back without a target update.
        default:
            break;
        }

        return stateView;
    }

}
