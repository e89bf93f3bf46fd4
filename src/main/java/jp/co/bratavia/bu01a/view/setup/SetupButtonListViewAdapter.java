/*
 * Feeds a ListView with setup rows, one per button id handed to the constructor once NIL ids are
 * dropped, and turns taps on those rows into input screens whose results are written back into the
 * shared Values object. The constructor builds one ButtonData per id, binding it to a value set by
 * hash key, a title, a unit and a text converter. getView then inflates a layout picked from the
 * button type, fills in its title and current value, and shows or hides the row according to the
 * option row. onClick records the tapped button in _inputButtonId and starts an InputHelper
 * screen; onFinish must come after that click, because it reads the same field to pick the value
 * set it updates. After an update the on-screen row is redrawn, and the OnChangeValueListener is
 * called only when a value really changed.
 */
package jp.co.bratavia.bu01a.view.setup;

import android.content.res.Resources;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;

import java.util.HashMap;

import jp.co.bratavia.bu01a.CalcTool;
import jp.co.bratavia.bu01a.CommonResources;
import jp.co.bratavia.bu01a.R;
import jp.co.bratavia.bu01a.ValueTool;
import jp.co.bratavia.bu01a.activities.ActivityDefine;
import jp.co.bratavia.bu01a.data.value.Values;
import jp.co.bratavia.bu01a.data.value.set.FloatValueSet;
import jp.co.bratavia.bu01a.data.value.set.IntValueSet;
import jp.co.bratavia.bu01a.data.value.set.ValueSet;
import jp.co.bratavia.bu01a.input.InputController;
import jp.co.bratavia.bu01a.input.InputHelper;
import jp.co.bratavia.lib.lang.FloatTextConverter;
import jp.co.bratavia.lib.lang.PrimitiveTextConverter;
import jp.co.bratavia.lib.util.MethodLog;

/**
 * Acts as the list's adapter, as the click listener of every row it inflates, and as the finish
 * listener of the input screens those clicks open.
 */
public class SetupButtonListViewAdapter extends BaseAdapter
												implements View.OnClickListener, InputController.OnFinishListener {
    
	/**
	 * Button ids double as indexes into _buttonDataArray, so every id below SETUP_BUTTON_ID_SIZE
	 * must stay unique and dense from 0.
	 */
	public static final int SETUP_BUTTON_ID_COUNT					= 0;
	public static final int SETUP_BUTTON_ID_TARGET_HEART_RATE		= 1;
	public static final int SETUP_BUTTON_ID_INTERVAL_TIME			= 2;
	public static final int SETUP_BUTTON_ID_INTERVAL_TORQUE			= 3;
	public static final int SETUP_BUTTON_ID_OLD						= 4;
	public static final int SETUP_BUTTON_ID_PEAK_TIME_SECOND		= 5;
	public static final int SETUP_BUTTON_ID_PEAK_TIME_MINUTE_SECOND	= 6;
	public static final int SETUP_BUTTON_ID_TIME_SECOND				= 7;
	public static final int SETUP_BUTTON_ID_TIME_MINUTE				= 8;
	public static final int SETUP_BUTTON_ID_TORQUE					= 9;
	public static final int SETUP_BUTTON_ID_WEIGHT					= 10;
	public static final int SETUP_BUTTON_ID_PROPER_RPM				= 11;
	public static final int SETUP_BUTTON_ID_PROPER_RPM_RANGE		= 12;
	public static final int SETUP_BUTTON_ID_INTENSITY				= 13;
	public static final int SETUP_BUTTON_ID_RESTING_HEART_RATE		= 14;
	public static final int SETUP_BUTTON_ID_MINIMUM_RPM				= 15;
	public static final int SETUP_BUTTON_ID_RPM_THRESHOLD			= 16;
	public static final int SETUP_BUTTON_ID_TORQUE_FINISHER_RISING_TORQUE	= 17;
	public static final int SETUP_BUTTON_ID_TORQUE_FINISHER_FINISHING_TIME	= 18;
	public static final int SETUP_BUTTON_ID_TORQUE_FINISHER_FINISHING_TORQUE= 19;
	public static final int SETUP_BUTTON_ID_ALPHA					= 20;
	public static final int SETUP_BUTTON_ID_GENDER					= 21;
	public static final int SETUP_BUTTON_ID_PHYSICAL_FITNESS_LEVEL	= 22;
	public static final int SETUP_BUTTON_ID_WATT_TORQUE				= 23;
	public static final int SETUP_BUTTON_ID_GOAL					= 24;
	public static final int SETUP_BUTTON_ID_TIMETRIAL_TORQUE		= 25;
	public static final int SETUP_BUTTON_ID_MACHINE					= 26;
	public static final int SETUP_BUTTON_ID_MACHINE_HANDLE			= 27;
	public static final int SETUP_BUTTON_ID_MACHINE_SEAT			= 28;
	public static final int SETUP_BUTTON_ID_VISIBLE					= 29;
	public static final int SETUP_BUTTON_ID_SIZE					= 30;
	
	/**
	 * Marks an empty slot in the id array passed to the constructor; createButtonIdArray removes
	 * it before anything else sees the ids.
	 */
	public static final int SETUP_BUTTON_ID_NIL						= 255;
	
	/**
	 * Row types, each mapped to one layout; the values 0 to 8 are also the ListView view types, so
	 * SETUP_BUTTON_TYPE_SIZE must stay one past the last real type.
	 */
	private static final int SETUP_BUTTON_TYPE_NIL			= -1;
	private static final int SETUP_BUTTON_TYPE_BIG_1		= 0;
	private static final int SETUP_BUTTON_TYPE_TITLE_BIG_1	= 1;
	private static final int SETUP_BUTTON_TYPE_TEXT_BIG_1	= 2;
    private static final int SETUP_BUTTON_TYPE_WATT_TORQUE	= 3;
    private static final int SETUP_BUTTON_TYPE_GOAL			= 4;
    private static final int SETUP_BUTTON_TYPE_TIMETRIAL_TORQUE	= 5;
	private static final int SETUP_BUTTON_TYPE_BUTTON			= 6;
	private static final int SETUP_BUTTON_TYPE_OPTION			= 7;
    private static final int SETUP_BUTTON_TYPE_BIG_2		= 8;
	private static final int SETUP_BUTTON_TYPE_SIZE			= 9;
	
    /**
     * Selects which PrimitiveTextConverter initButton attaches to a row; NIL leaves the row
     * without a converter.
     */
    private static final int TEXT_CONV_TYPE_NIL						= 0;
    private static final int TEXT_CONV_TYPE_INTEGER					= 1;
    private static final int TEXT_CONV_TYPE_SECOND					= 2;
    private static final int TEXT_CONV_TYPE_MINUTE					= 3;
    private static final int TEXT_CONV_TYPE_MINUTE_SECOND			= 4;
    private static final int TEXT_CONV_TYPE_FLOAT_SECOND10			= 5;
    private static final int TEXT_CONV_TYPE_TORQUE					= 6;
    private static final int TEXT_CONV_TYPE_WEIGHT					= 7;
    private static final int TEXT_CONV_TYPE_ALPHA					= 8;
    private static final int TEXT_CONV_TYPE_PLUS_MINUS_INT			= 9;
    
    ////////// ボタンID用配列 //////////
	private int[] _buttonIdArray;
	
    ////////// ボタンデータ //////////
    private class ButtonData {
    	
    	/**
    	 * Button id that this data describes, equal to its slot in _buttonDataArray.
    	 */
    	private int _id;
    	private int _type;
    	private String _hashKey;
    	private ValueSet _valueSet;
    	private String _title;
    	private String _unit;
    	private PrimitiveTextConverter _textConv;
    	
        public int getIdentifier() {
        	return _id;
        }
    	
    	public int getType() {
    		return _type;
    	}
    	
    	public ValueSet getValueSet() {
    		return _valueSet;
    	}
    	
    	public String getTitle() {
    		return _title;
    	}
    	
    	public String getUnit() {
    		return _unit;
    	}
    	
    	public PrimitiveTextConverter getTextConv() {
    		return _textConv;
    	}
    	
        /**
         * Builds the static description of one row; the value set is looked up once here, so
         * _values must be assigned before any ButtonData is made.
         */
        public ButtonData(int id, int type, String hashKey, String title, String unit, PrimitiveTextConverter textConv) {
        	_id = id;
        	_type = type;
        	_hashKey = hashKey;
        	// Rows that only open a screen or toggle an option pass a null key and so carry no
        	// value set.
        	_valueSet = (hashKey != null)? SetupButtonListViewAdapter.this._values.getValueSetWithHashKey(hashKey) : null;
        	_title = title;
        	_unit = unit;
        	_textConv = textConv;
        }
    }
    
    ////////// ボタンデータ配列(IDから取得可) //////////
    private ButtonData[] _buttonDataArray;
    
    ////////// 入力タグと、ボタンデータの対応Hash(入力タグから取得可) //////////
    private HashMap<Integer, ButtonData> _inputTagToButtonDataHash;
    
    /**
     * Sized by button id like _buttonDataArray.
     */
    private Button[] _buttonArray;
    
    /**
     * The activity supplies resources, the inflater context and the host for input screens; the
     * list view is searched for rows that are already on screen.
     */
    private FragmentActivity		_activity;
    private ListView				_listView;
    private Values					_values;
    
    ////////// 活性/非活性 //////////
    private boolean _enabled = true; 

    ////////// 文字列配列 //////////
    private String[] _genderStrArray;		// 性別配列
    /**
     * Each name array is loaded lazily by initWithIdentifier, and a row's int value is used as an
     * index into it.
     */
    private String[] _fitnessLevelStrArray;	// 体力レベル配列
    private String[] _goalTypeStrArray;	// 目標配列
    private String[] _timeTrialTorqueTypeStrArray;	// タイムトライアルトルク配列
    
    ///////// オプション //////////
    private boolean _option = false;
    // The rows after the visible option button show only while its caption is visibleValue.
    private boolean _optionVisible = false;
    
    /**
     * Id of the button whose input screen was opened last; onFinish uses it to find the value set
     * and row to refresh.
     */
    private int _inputButtonId;
    
    //////////////////////////////////////////////
    ////////// 値が変更された時のリスナ ////////// 
    //////////////////////////////////////////////
	public static interface OnChangeValueListener {
    	
    	/**
    	 * Called with the button id after an input changed a value, never when a value stayed the
    	 * same.
    	 */
    	public void onChangeValue(SetupButtonListViewAdapter sender, int id);
    }
    
    private OnChangeValueListener _listener;
    
    /**
     * Pass null to stop notifications; callChangeValueListener checks for null before calling.
     */
    public void setOnChangeValueListener(OnChangeValueListener listener) {
    	_listener = listener;
    }
    
    /**
     * Skips a redraw when the state does not change; notifyDataSetChanged makes the list call
     * getView again, which applies _enabled to each row.
     */
    public void setEnabled(boolean enable) {
    	if (enable == _enabled) {
    		return;
    	}
    	_enabled = enable;
    	this.notifyDataSetChanged();
    	return;
    }
    
    /** コンストラクタ */
	public SetupButtonListViewAdapter(FragmentActivity activity, ListView listView, Values values, int[] buttonIdArray) {
      	// These fields must be set before the loop below, because ButtonData reads _values while
      	// it is built.
      	_activity = activity;
      	_listView = listView;
      	_values = values;
      	// Keeps the filtered ids in list order, so a list position indexes this array directly.
      	_buttonIdArray = createButtonIdArray(buttonIdArray);
      	
      	// Both arrays are indexed by button id, not by list position, and hold nulls for ids that
      	// are not in the list.
      	_buttonDataArray = new ButtonData[SetupButtonListViewAdapter.SETUP_BUTTON_ID_SIZE];
      	_buttonArray = new Button[SetupButtonListViewAdapter.SETUP_BUTTON_ID_SIZE];
      	
      	_inputTagToButtonDataHash = new HashMap<Integer, SetupButtonListViewAdapter.ButtonData>(SetupButtonListViewAdapter.SETUP_BUTTON_ID_SIZE);
      	
      	// Reset before the loop because initButton sets it when it meets the option row and
      	// switches every later default row to the second numeric layout.
      	_option = false;
      	
      	// 存在するボタンの定義を生成
  		for (int id : _buttonIdArray) {
  			// Runs in list order, so only rows that come after the option row get
  			// SETUP_BUTTON_TYPE_BIG_2.
  			initButton(id);
  		}
    }
	
	/**
	 * Returns the array already loaded, or reads the string-array resource the first time, so
	 * repeated calls cost one resource read at most.
	 */
	private String[] getCreateStrArray(int arrayId, String[] strArray) {
		return (strArray == null)? 
				_activity.getResources().getStringArray(arrayId) : strArray;
	}
	
	/** 事前に必要なデータの遅延初期化 */
	private void initWithIdentifier(int buttonId) {
		// Only the four rows that show names out of a string array need any preparation; getView
		// calls this before it reads those arrays.
		switch (buttonId) {
		case SETUP_BUTTON_ID_GENDER:
			_genderStrArray = getCreateStrArray(R.array.genders, _genderStrArray);
			break;
		case SETUP_BUTTON_ID_PHYSICAL_FITNESS_LEVEL:
			_fitnessLevelStrArray = getCreateStrArray(R.array.physicalLevel, _fitnessLevelStrArray);
			break;
		case SETUP_BUTTON_ID_GOAL:
			_goalTypeStrArray  = getCreateStrArray(R.array.goalTypes, _goalTypeStrArray);
			break;
		case SETUP_BUTTON_ID_TIMETRIAL_TORQUE:
			_timeTrialTorqueTypeStrArray = getCreateStrArray(R.array.timeTrialTorqueTypes, _timeTrialTorqueTypeStrArray);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Maps one button id to its hash key, input tag, title, unit, converter and row type, then
	 * records the result by id and by input tag.
	 */
	private void initButton(int buttonId) {
		
		// A repeated id in the list keeps the data built for its first occurrence.
		if (_buttonDataArray[buttonId] != null) {
			return;
		}
		
		Resources rsrcs = _activity.getResources();
		CommonResources comnRsrcs = CommonResources.getDefault();
		
		ButtonData buttonData;
		
		String hashKey;
		// Default row type for numeric rows: the first layout before the option row is met and the
		// second one after it; the cases that set buttonType themselves ignore this.
		int buttonType = _option? SETUP_BUTTON_TYPE_BIG_2: SETUP_BUTTON_TYPE_BIG_1;
		int inputTag;
		int titleId;
		int unitId;
		int tcType;
		
		// A title or unit id of -1 means that the row shows no text there; it becomes null when
		// the strings are resolved below.
		switch (buttonId) {
		case SETUP_BUTTON_ID_COUNT:
			hashKey = "Count";
			inputTag = 6;
			titleId = R.string.count_title;
			unitId = R.string.count;
			tcType = TEXT_CONV_TYPE_INTEGER;
			break;
		case SETUP_BUTTON_ID_TARGET_HEART_RATE:
			hashKey = "TargetHeartRate";
			inputTag = 12;
			titleId = R.string.targetBpm_title;
			unitId = R.string.bpm;
			tcType = TEXT_CONV_TYPE_INTEGER;
			break;
		case SETUP_BUTTON_ID_INTERVAL_TIME:
			hashKey = "IntervalTime";
			inputTag = 13;
			titleId = R.string.interval_time_title;
			unitId = -1;
			tcType = TEXT_CONV_TYPE_MINUTE_SECOND;
			break;
		case SETUP_BUTTON_ID_INTERVAL_TORQUE:
			hashKey = "IntervalTorque";
			inputTag = 14;
			titleId = R.string.interval_torque_title;
			unitId = R.string.kp;
			tcType = TEXT_CONV_TYPE_TORQUE;
			break;
		case SETUP_BUTTON_ID_OLD:
			hashKey = "Old";
			inputTag = 5;
			titleId = R.string.old_title;
			unitId = R.string.old;
			tcType = TEXT_CONV_TYPE_INTEGER;
			break;
		// Both peak-time ids read the same value set and input tag and differ only in how the
		// value is formatted; if both are listed, the later one replaces the earlier in the tag
		// hash.
		case SETUP_BUTTON_ID_PEAK_TIME_SECOND:
			hashKey = "PeakTime";
			inputTag = 18;
			titleId = R.string.time_title;
			unitId = R.string.second;
			tcType = TEXT_CONV_TYPE_SECOND;
			break;
		case SETUP_BUTTON_ID_PEAK_TIME_MINUTE_SECOND:
			hashKey = "PeakTime";
			inputTag = 18;
			titleId = R.string.time_title;
			unitId = -1;
			tcType = TEXT_CONV_TYPE_MINUTE_SECOND;
			break;
		// Same sharing as the peak-time pair: one Time value set is shown either in seconds or in
		// minutes.
		case SETUP_BUTTON_ID_TIME_SECOND:
			hashKey = "Time";
			inputTag = 20;
			titleId = R.string.time_title;
			unitId = R.string.second;
			tcType = TEXT_CONV_TYPE_SECOND;
			break;
		case SETUP_BUTTON_ID_TIME_MINUTE:
			hashKey = "Time";
			inputTag = 20;
			titleId = R.string.time_title;
			unitId = R.string.minute;
			tcType = TEXT_CONV_TYPE_MINUTE;
			break;
		case SETUP_BUTTON_ID_TORQUE:
			hashKey = "Torque";
			inputTag = 23;
			titleId = R.string.kp_title;
			unitId = R.string.kp;
			tcType = TEXT_CONV_TYPE_TORQUE;
			break;
		case SETUP_BUTTON_ID_WEIGHT:
			hashKey = "Weight";
			inputTag = 26;
			titleId = R.string.weight_title;
			unitId = R.string.weight;
			tcType = TEXT_CONV_TYPE_WEIGHT;
			break;
		case SETUP_BUTTON_ID_PROPER_RPM:
			hashKey = "ProperRpm";
			inputTag = 29;
			titleId = R.string.properRpm_title;
			unitId = R.string.rpm;
			tcType = TEXT_CONV_TYPE_INTEGER;
			break;
		case SETUP_BUTTON_ID_PROPER_RPM_RANGE:
			hashKey = "ProperRpmRange";
			inputTag = 30;
			titleId = R.string.properRpmRange_title;
			unitId = R.string.rpm;
			tcType = TEXT_CONV_TYPE_PLUS_MINUS_INT;
			break;
		case SETUP_BUTTON_ID_INTENSITY:
			hashKey = "Intensity";
			inputTag = 31;
			titleId = R.string.intensity_title;
			unitId = R.string.percent;
			tcType = TEXT_CONV_TYPE_INTEGER;
			break;
		case SETUP_BUTTON_ID_RESTING_HEART_RATE:
			hashKey = "RestingHeartRate";
			inputTag = 32;
			titleId = R.string.restingHeartRate_title;
			unitId = R.string.bpm;
			tcType = TEXT_CONV_TYPE_INTEGER;
			break;
		case SETUP_BUTTON_ID_MINIMUM_RPM:
			hashKey = "MinimumRpm";
			inputTag = 33;
			titleId = R.string.warningRpm_title;
			unitId = R.string.rpm;
			tcType = TEXT_CONV_TYPE_INTEGER;
			break;
		case SETUP_BUTTON_ID_RPM_THRESHOLD:
			hashKey = "RpmThreshold";
			inputTag = 19;
			titleId = R.string.rpmThreshold_title;
			unitId = R.string.rpm;
			tcType = TEXT_CONV_TYPE_INTEGER;
			break;
		case SETUP_BUTTON_ID_TORQUE_FINISHER_RISING_TORQUE:
			hashKey = "TorqueFinisherRisingTorque";
			inputTag = 40;
			titleId = R.string.torqueFinisherRisingTorque;
			unitId = R.string.kp;
			tcType = TEXT_CONV_TYPE_TORQUE;
			break;
		case SETUP_BUTTON_ID_TORQUE_FINISHER_FINISHING_TIME:
			hashKey = "TorqueFinisherFinishingTime";
			inputTag = 41;
			titleId = R.string.torqueFinisherFinishingTime;
			unitId = R.string.second;
			tcType = TEXT_CONV_TYPE_FLOAT_SECOND10;
			break;
		case SETUP_BUTTON_ID_TORQUE_FINISHER_FINISHING_TORQUE:
			hashKey = "TorqueFinisherFinishingTorque";
			inputTag = 42;
			titleId = R.string.torqueFinisherFinishingTorque;
			unitId = R.string.kp;
			tcType = TEXT_CONV_TYPE_TORQUE;
			break;
		// Alpha and the two name rows override the default type, so they keep their own layouts
		// whatever their place relative to the option row.
		case SETUP_BUTTON_ID_ALPHA:
			buttonType = SETUP_BUTTON_TYPE_TITLE_BIG_1;
			hashKey = "Alpha";
			inputTag = 4;
			titleId = R.string.alpha_title;
			unitId = -1;
			tcType = TEXT_CONV_TYPE_ALPHA;
			break;
		case SETUP_BUTTON_ID_GENDER:
			buttonType = SETUP_BUTTON_TYPE_TEXT_BIG_1;
			hashKey = "Gender";
			inputTag = 9;
			titleId = R.string.gender_title;
			unitId = -1;
			tcType = TEXT_CONV_TYPE_NIL;
			break;
		case SETUP_BUTTON_ID_PHYSICAL_FITNESS_LEVEL:
			buttonType = SETUP_BUTTON_TYPE_TEXT_BIG_1;
			hashKey = "PhysicalFitnessLevel";
			inputTag = 8;
			titleId = R.string.physicalFitnessLevel_title;
			unitId = -1;
			tcType = TEXT_CONV_TYPE_NIL;
			break;
		case SETUP_BUTTON_ID_WATT_TORQUE:
			buttonType = SETUP_BUTTON_TYPE_WATT_TORQUE;
			hashKey = "WattTorque";
			inputTag = 25;
			titleId = -1;
			unitId = -1;
			tcType = TEXT_CONV_TYPE_NIL;
			break;
		case SETUP_BUTTON_ID_GOAL:
			buttonType = SETUP_BUTTON_TYPE_GOAL;
			hashKey = "GoalType";
			inputTag = 10;
			titleId = -1;
			unitId = -1;
			tcType = TEXT_CONV_TYPE_NIL;
			break;
		case SETUP_BUTTON_ID_TIMETRIAL_TORQUE:
			buttonType = SETUP_BUTTON_TYPE_TIMETRIAL_TORQUE;
			hashKey = "TimeTrialTorqueType";
			inputTag = 22;
			titleId = -1;
			unitId = -1;
			tcType = TEXT_CONV_TYPE_NIL;
		break;
		// The three machine rows have no value set; tapping them opens a screen that writes
		// several values at once, handled as a group in onFinish.
		case SETUP_BUTTON_ID_MACHINE:
			buttonType = SETUP_BUTTON_TYPE_BUTTON;
			hashKey = null;
			inputTag = 15;
			titleId = -1;
			unitId = -1;
			tcType = TEXT_CONV_TYPE_NIL;
			break;
		case SETUP_BUTTON_ID_MACHINE_HANDLE:
			buttonType = SETUP_BUTTON_TYPE_BUTTON;
			hashKey = null;
			inputTag = 16;
			titleId = -1;
			unitId = -1;
			tcType = TEXT_CONV_TYPE_NIL;
			break;
		case SETUP_BUTTON_ID_MACHINE_SEAT:
			buttonType = SETUP_BUTTON_TYPE_BUTTON;
			hashKey = null;
			inputTag = 17;
			titleId = -1;
			unitId = -1;
			tcType = TEXT_CONV_TYPE_NIL;
			break;
		// Marks every row built after this one as an option row; the constructor loop relies on
		// this side effect.
		case SETUP_BUTTON_ID_VISIBLE:
			buttonType = SETUP_BUTTON_TYPE_OPTION;
			hashKey = null;
			inputTag = 43;
			titleId = -1;
			unitId = -1;
			tcType = TEXT_CONV_TYPE_NIL;
			_option = true;
		break;
		// An id with no case gets no data; later lookups of it return null or
		// SETUP_BUTTON_TYPE_NIL.
		default:
			return;
		}
		
		PrimitiveTextConverter textConv;
		// Shared converters come from CommonResources, while weight and alpha get a new formatter
		// per row, for example 60.0 shows as "60.0" and 0.5 as "0.500".
		switch (tcType) {
		case TEXT_CONV_TYPE_INTEGER:
			textConv = comnRsrcs.getIntegerTextConverter();
			break;
		case TEXT_CONV_TYPE_SECOND:
			textConv = comnRsrcs.getSecondTimeTextConverter();
			break;
		case TEXT_CONV_TYPE_MINUTE:
			textConv = comnRsrcs.getMinuteTimeTextConverter();
			break;
		case TEXT_CONV_TYPE_MINUTE_SECOND:
			textConv = comnRsrcs.getMinuteSecondTimeTextConverter();
			break;
		case TEXT_CONV_TYPE_FLOAT_SECOND10:
			textConv = comnRsrcs.getFloatSecond10TimeTextConverter();
			break;
		case TEXT_CONV_TYPE_TORQUE:
			textConv = comnRsrcs.getTorqueTextConverter();
			break;
		case TEXT_CONV_TYPE_WEIGHT:
			textConv = new FloatTextConverter("%.1f");
			break;
		case TEXT_CONV_TYPE_ALPHA:
			textConv = new FloatTextConverter("%.3f");
			break;
		case TEXT_CONV_TYPE_PLUS_MINUS_INT:
			textConv = comnRsrcs.getPlusMinusIntegerTextConverter();
			break;
		default:
			textConv = null;
			break;
		}
		
		// Title and unit strings are resolved once here, so a row keeps the text of the resources
		// as they were at construction.
		buttonData = new ButtonData(buttonId, buttonType, hashKey,
					titleId >= 0? rsrcs.getString(titleId) : null,
					unitId >= 0? rsrcs.getString(unitId) : null,
					textConv);
		
		_buttonDataArray[buttonId] = buttonData;
		// Keyed by the input tag boxed as Integer, so a second id sharing a tag overwrites the
		// first entry.
		_inputTagToButtonDataHash.put(Integer.valueOf(inputTag), buttonData);
	}
	
	/**
	 * Any id outside the array, such as a negative one, yields null through the caught exception
	 * instead of failing.
	 */
	private ButtonData getButtonDataWithIdentifier(int buttonId) {
		ButtonData ret = null;
		try {
			ret = _buttonDataArray[buttonId];
		} catch (IndexOutOfBoundsException e) {
		}
		return ret;
	}
	
    /**
     * SETUP_BUTTON_TYPE_NIL is returned for ids that initButton skipped or that are out of range.
     */
    public int getButtonTypeWithIdentifier(int buttonId) {
    	ButtonData buttonData = getButtonDataWithIdentifier(buttonId);
		return (buttonData != null)? buttonData.getType() : SETUP_BUTTON_TYPE_NIL;
    }
    public ValueSet getValueSetWithIdentifier(int buttonId) {
    	ButtonData buttonData = getButtonDataWithIdentifier(buttonId);
		return (buttonData != null)? buttonData.getValueSet() : null;
    }

    /**
     * Goal and time-trial rows share one layout because both show a type choice next to a value;
     * unknown types are logged and give -1.
     */
    private int getLayoutResourceIdWithType(int buttonType) {
    	
    	int ret;
    	
		switch (buttonType) {
		case SETUP_BUTTON_TYPE_BIG_1:
			ret = R.layout.button_setup_numeric;
			break;
		case SETUP_BUTTON_TYPE_BIG_2:
			ret = R.layout.button_setup_numeric2;
			break;
		case SETUP_BUTTON_TYPE_TITLE_BIG_1:
			ret = R.layout.button_setup_big_title_numeric;
			break;
		case SETUP_BUTTON_TYPE_TEXT_BIG_1:
			ret = R.layout.button_setup_text;
	    	break;
	    case SETUP_BUTTON_TYPE_WATT_TORQUE:
	    	ret = R.layout.button_setup_watt_torque;
	    	break;
	    case SETUP_BUTTON_TYPE_GOAL:
	    case SETUP_BUTTON_TYPE_TIMETRIAL_TORQUE:
	    	ret = R.layout.button_setup_goal;
	    	break;
		case SETUP_BUTTON_TYPE_BUTTON:
	    	ret = R.layout.button_setup_button;
	    	break;
		case SETUP_BUTTON_TYPE_OPTION:
	    	ret = R.layout.button_setup_option;
	    	break;
	    default:
	    	MethodLog.e("type(%d)に未対応", buttonType);
	    	ret = -1;
	    	break;
		}
		return ret;
    }

    /**
     * Inflates the layout for the type and wires clicks; returns null only when the type has no
     * layout.
     */
    private SetupButton createSetupButtonWithType(int buttonType) {
    	
    	int layoutResId = getLayoutResourceIdWithType(buttonType);
    	if (layoutResId < 0) {
    		return null;
    	}
    	// The layout root must be a SetupButton, since the cast fails otherwise; it is inflated
    	// without a parent so the list can attach it.
    	SetupButton ret = (SetupButton)LayoutInflater.from(_activity).inflate(layoutResId, null);
    	ret.setButtonType(buttonType);
    	
		// Two-part rows turn off row-level clicks and listen on each content part instead, so
		// onClick can tell from the content index whether the choice or the value was tapped.
		switch (buttonType) {
	    case SETUP_BUTTON_TYPE_GOAL:
	    case SETUP_BUTTON_TYPE_TIMETRIAL_TORQUE:
	    	ret.setOnClickListenerAtIndex(0, this);
	    	ret.setOnClickListenerAtIndex(1, this);
	    	ret.setClickable(false);
	    	break;
	    case SETUP_BUTTON_TYPE_WATT_TORQUE:
	    	ret.setOnClickListenerAtIndex(0, this);
	    	ret.setOnClickListenerAtIndex(1, this);
	    	ret.setClickable(false);
	    	break;
	    default:
	    	ret.setOnClickListener(this);
	    	break;
		}
    	
    	return ret;
    }
    
    /**
     * Copies the title and unit resolved in initButton into the first part of the row; the row's
     * data must already exist.
     */
    private void setupTitleUnits(SetupButton button, int buttonId) {
    	ButtonData buttonData = _buttonDataArray[buttonId];
    
    	button.setTitleUnitTextAtIndex(0, buttonData.getTitle(), buttonData.getUnit());
    }
    
    /**
     * Returns the name array for the four name rows, which is null until initWithIdentifier has
     * loaded it.
     */
    private String[] getNameStringArrayWithIdentifier(int buttonId) {
    	String[] ret;
    	switch (buttonId) {
    	case SETUP_BUTTON_ID_GENDER:
    		ret = _genderStrArray;
    		break;
    	case SETUP_BUTTON_ID_PHYSICAL_FITNESS_LEVEL:
    		ret = _fitnessLevelStrArray;
    		break;
    	case SETUP_BUTTON_ID_GOAL:
    		ret = _goalTypeStrArray;
    		break;
    	case SETUP_BUTTON_ID_TIMETRIAL_TORQUE:
    		ret = _timeTrialTorqueTypeStrArray;
    		break;
    	default:
    		MethodLog.e("id(%d)に未対応", buttonId);
    		ret = null;
    		break;
    	}
    	return ret;
    }
    
    /**
     * Writes the current value of a numeric row through its converter, or "-" when the value set
     * is marked invalid.
     */
    private void setButtonNumericValue(SetupButton button) {
    	final String voidString = "-";
    	
    	ButtonData buttonData = _buttonDataArray[button.getIdentifier()];
    	PrimitiveTextConverter textConv = buttonData.getTextConv();
    	String valueString = null;
    	
    	int id = button.getIdentifier();
    	ValueSet valueSet = getValueSetWithIdentifier(id);
    	if (valueSet != null) {
    		// An invalid value shows the placeholder instead of a number, whatever value the set
    		// still holds.
    		if (valueSet.isInvalid()) {
    			valueString = voidString;
    		} else {
    			// Type 1 is read as an int and type 2 as a float; without a converter plain
    			// toString is used, so 3 shows as "3" and 2.5f as "2.5".
    			switch (valueSet.getValueType()) {
    			case 1:
    				int ivalue = valueSet.getIntValueSet().getValue();
    				valueString = (textConv != null)? textConv.convertInteger(ivalue) : Integer.toString(ivalue);
    				break;
    			case 2:
        			float fvalue = valueSet.getFloatValueSet().getValue();
        			valueString = (textConv != null)? textConv.convertFloat(fvalue) : Float.toString(fvalue);
    				break;
    			default:
    				MethodLog.e("id(%d)用の値セット(値タイプ:%d)に未対応", id, valueSet.getValueType());
    				break;
    			}
    		}
    	}
    	// A row with no value set or an unknown value type gets null as its value text.
    	button.setValueTextAtIndex(0, valueString);
    }
    
    /**
     * Shows the name whose index is the row's int value, for example a value of 1 shows the second
     * entry of the name array.
     */
    private void setButtonStringValue(SetupButton button) {

    	int id = button.getIdentifier();
    	String valueString = null;
    	
    	// The name array and the value set must both exist; otherwise the value text is set to
    	// null.
    	String[] nameStringArray = getNameStringArrayWithIdentifier(id);
    	ValueSet valueSet = getValueSetWithIdentifier(id);
    	if ((nameStringArray != null) && (valueSet != null)) {
    		IntValueSet ivs;
    		ivs = valueSet.getIntValueSet();
    		if (ivs == null) {
    			MethodLog.e("値セット(ボタンID:%d)はインデックスを保持しない(IntValueSetではない)", id);
    		} else {
    			try {
    				// An index outside the array is logged and leaves the text null.
    				valueString = nameStringArray[ivs.getValue()];
    			} catch (IndexOutOfBoundsException e) {
    				MethodLog.e("値セット(ボタンID:%d)の値は、名前文字列配列(サイズ:%d)を参照しない", id, nameStringArray.length);
    			}
    		}
    	}
    	button.setValueTextAtIndex(0, valueString);
    }
    
    /**
     * Writes the static text of a row, meaning titles, units and fixed captions, before
     * setButtonValue writes the current values.
     */
    private void setupButtonWithIdentifier(SetupButton button, int buttonId) {
    	// Set first, because everything later, here and in setButtonValue, looks the row up by
    	// this id.
    	button.setIdentifier(buttonId);
    	
		// Rows with several parts or a fixed caption set their text here and return, skipping the
		// generic title-and-unit step below.
		switch (buttonId) {
		case SETUP_BUTTON_ID_GOAL:
			button.setTitleUnitTextAtIndex(0, R.string.goal_title, -1);
			return;
		case SETUP_BUTTON_ID_TIMETRIAL_TORQUE:
			button.setTitleTextAtIndex(0, R.string.torque_type_title);
			return;
		case SETUP_BUTTON_ID_WATT_TORQUE:
			button.setTitleUnitTextAtIndex(0, R.string.wattTorque_title, R.string.wattTorque);
			button.setTitleUnitTextAtIndex(1, -1, R.string.kp);
			button.setTitleUnitTextAtIndex(2, -1, R.string.nm);
			return;
		case SETUP_BUTTON_ID_VISIBLE:
			setupVisibleButton(button, R.string.visible_button_title);
			return;
		case SETUP_BUTTON_ID_MACHINE:
			setupMachineButton(button, R.string.positioning_title);
			return;
		case SETUP_BUTTON_ID_MACHINE_HANDLE:
			setupMachineButton(button, R.string.positioning_handle_title);
			return;
		case SETUP_BUTTON_ID_MACHINE_SEAT:
			setupMachineButton(button, R.string.positioning_seat_title);
			return;
		}
		    
	    
		// All other rows take their single title and unit from ButtonData.
		switch (button.getButtonType()) {
		case SETUP_BUTTON_TYPE_BIG_1:
    	case SETUP_BUTTON_TYPE_BIG_2:
    	case SETUP_BUTTON_TYPE_TITLE_BIG_1:
    	case SETUP_BUTTON_TYPE_TEXT_BIG_1:
    		setupTitleUnits(button, buttonId);
    		break;
    	default:
    		MethodLog.e("ボタンタイプ(%d)の処理が未実装", button.getButtonType());
    		break;
		}
    }
    
    /**
     * Machine rows show a fixed caption in the value slot instead of a stored value.
     */
    private void setupMachineButton(SetupButton button, int strid) {
		button.setTitleUnitTextAtIndex(0, strid, -1);
    	button.setValueTextAtIndex(0, R.string.positioningValue);
    }		    

    /**
     * The caption follows _optionVisible, so a recycled row shows the right state when it is bound
     * again.
     */
    private void setupVisibleButton(SetupButton button, int strid) {
		button.setTitleUnitTextAtIndex(0, strid, -1);
    	button.setValueTextAtIndex(0, _optionVisible ? R.string.visibleValue : R.string.noVisibleValue);
    }
    
    
    
    /**
     * Refreshes one row only if it is currently a child of the list; an off-screen row gets its
     * value later when getView binds it.
     */
    public void setButtonValue(int buttonId) {
		int childCount = _listView.getChildCount();
		for (int i = 0; i < childCount; i++) {
			View view = _listView.getChildAt(i);
			SetupButton button = (SetupButton)view;
			if (button.getIdentifier() == buttonId) {
				setButtonValue(button);
				break;
			}
		}
    }
    
    /**
     * Writes the current values for a row, with per-id handling for the multi-part rows and
     * per-type handling for all others.
     */
    private void setButtonValue(SetupButton button) {
    	switch (button.getIdentifier()) {
    	case SETUP_BUTTON_ID_WATT_TORQUE:
    		{
    			// Shows watt torque, then the kp derived from it with the current weight, then
    			// that kp converted to Nm, each to one decimal place.
    			float ftemp = _values.getWattTorqueValueSet().getValue();
    			button.setValueTextAtIndex(0, String.format("%.1f", ftemp));
    			
    			ftemp = CalcTool.createKpWithWeightWattTorque(_values.getWeightValueSet().getValue(), ftemp);
    			button.setValueTextAtIndex(1, String.format("%.1f", ftemp));
    			
    			ftemp = CalcTool.convertKpToNm(ftemp);
    			button.setValueTextAtIndex(2, String.format("%.1f", ftemp));
    		}
    		break;
    	case SETUP_BUTTON_ID_TIMETRIAL_TORQUE:
    		{
        		// Part 0 shows the name of the chosen time-trial type, and part 1 shows the
        		// matching value with its own format and unit.
        		int itemp = _values.getTimeTrialTorqueTypeValueSet().getValue();
    			button.setValueTextAtIndex(0, _timeTrialTorqueTypeStrArray[itemp]);
    			
    			String formatStr = null;
    			FloatValueSet fValueSet = null;
    			int unitId = -1;
    			// Type 0 shows power with no decimals, type 1 torque with one, type 2 alpha with
    			// three and no unit; an unknown type leaves the format and value set null.
    			switch (itemp) {
    			case 0:
    				formatStr = "%.0f";
    				fValueSet = _values.getPowerValueSet();
    				unitId = R.string.power;
        			break;
    			case 1:
    				formatStr = "%.1f";
    				fValueSet = _values.getTorqueValueSet();
    				unitId = R.string.kp;
    				break;
    			case 2:
    				formatStr = "%.3f";
    				fValueSet = _values.getAlphaValueSet();
    				break;
    			default:
    				MethodLog.e("タイムトライアル値タイプのコード記述不足");
    				break;
    			}
    			
    			// Without a value set the format string is used as the text, which is null for an
    			// unknown type.
    			String valueStr = (fValueSet != null)?
    					ValueTool.createStringFloat(formatStr, fValueSet.getValue())
    					: formatStr;
    				
    			button.setValueTextAtIndex(1, valueStr);
    			button.setUnitTextAtIndex(1, unitId);
    		}
    		break;
    	case SETUP_BUTTON_ID_GOAL:
    		{
    			// Part 0 shows the name of the goal type, selected by the stored type index.
    			button.setValueTextAtIndex(0, _goalTypeStrArray[_values.getGoalTypeValueSet().getValue()]);
    			
    	    	int goalType = _values.getGoalTypeValueSet().getValue();
    			
    			String goalValueStr = null;
    			int goalUnitId = -1;
    			switch (goalType) {
    			case 0:
    				goalValueStr = String.format("%.0f", _values.getWorkValueSet().getValue());
    				goalUnitId = R.string.work;
    				break;
    			case 1:
    				goalValueStr = Integer.toString(_values.getDistanceValueSet().getValue());
    				goalUnitId = R.string.meter;
    				break;
    			case 2:
    				// The time goal is stored in seconds and shown in whole minutes by integer
    				// division, so 1800 shows "30" and 90 shows "1".
    				goalValueStr = Integer.toString(_values.getTimeValueSet().getValue() / 60);
    				goalUnitId = R.string.minute;
    				break;
    			default:
    				break;
    			}
    			// The unit of part 1 is set before its value; a goal type other than 0, 1 or 2
    			// gets no unit and a null value.
    			button.setUnitTextAtIndex(1, goalUnitId);
    			button.setValueTextAtIndex(1, goalValueStr);
    		}
    		break;
    	// Machine and option rows have no stored value to show; their caption was set in
    	// setupButtonWithIdentifier.
    	case SETUP_BUTTON_ID_MACHINE:
    		break;
    	case SETUP_BUTTON_ID_MACHINE_HANDLE:
    		break;
    	case SETUP_BUTTON_ID_MACHINE_SEAT:
    		break;
    	case SETUP_BUTTON_ID_VISIBLE:
    		break;
    	default:
    		// Numeric layouts, including alpha, go through the converter path, and the text layout
    		// goes through the name-array path.
    		switch (button.getButtonType()) {
    		case SETUP_BUTTON_TYPE_BIG_1:
    		case SETUP_BUTTON_TYPE_BIG_2:
    		case SETUP_BUTTON_TYPE_TITLE_BIG_1:
    			setButtonNumericValue(button);
    			break;
    		case SETUP_BUTTON_TYPE_TEXT_BIG_1:
    			setButtonStringValue(button);
    			break;
    		default:
    			MethodLog.e("ボタンタイプ(%d)の処理が未実装", button.getButtonType());
    			break;
    		}
    		break;
    	}
    }
    
    /**
     * Copies the ids in order without NIL entries, counting first to size the result, so {0, 255,
     * 10} becomes {0, 10}; duplicates are kept.
     */
    public static int[] createButtonIdArray(int[] buttonIdArray) {
    	
    	int length = buttonIdArray.length;
    	
    	int count = 0;
		for (int id : buttonIdArray) {
			if (id != SETUP_BUTTON_ID_NIL) {
				count++;
			}
		}
    	
		int[] ret = new int[count];
    	
    	int j = 0;
    	
    	for (int i = 0; i < length; i++) {
    		int id = buttonIdArray[i];
    		if (id != SETUP_BUTTON_ID_NIL) {
        		ret[j++] = id;
    		}
    	}
    	return ret;
    }
    
	/**
	 * One list row per filtered id.
	 */
	@Override
	public int getCount() {
		return _buttonIdArray.length;
	}

	@Override
	public Object getItem(int location) {
		// Rows are addressed by id through _buttonIdArray, not through items or item ids.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	/**
	 * Matches the number of row types, so the ListView keeps a separate recycle pool for each
	 * layout.
	 */
	@Override
	public int getViewTypeCount() {
		return SetupButtonListViewAdapter.SETUP_BUTTON_TYPE_SIZE;
	}

	/**
	 * Returning the row type makes sure a recycled convertView has the same layout as the row it
	 * is reused for.
	 */
	@Override
	public int getItemViewType(int position) {
		return getButtonTypeWithIdentifier(_buttonIdArray[position]);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// Binds the row at this position; a recycled view is fully rewritten because it may have
		// held another id.
		int buttonId = _buttonIdArray[position];
    	
    	// Loads the name array this row needs before setButtonValue indexes into it.
    	initWithIdentifier(buttonId);
    	
    	SetupButton button;
    
    	// A new row is inflated only when the list has no view of this type to recycle.
    	if (convertView == null) {
    		button = createSetupButtonWithType(getButtonTypeWithIdentifier(buttonId));
    	} else {
    		button = (SetupButton)convertView;
    	}
    	// Applied on every bind so that a setEnabled change reaches every row once the list
    	// redraws.
    	button.setEnabled(_enabled);
    	
    	setupButtonWithIdentifier(button, buttonId);
    	setButtonValue(button);
    	// A row after the option row follows _optionVisible; for ids {COUNT, VISIBLE, WEIGHT},
    	// WEIGHT at position 2 finds VISIBLE at 1 and is hidden while the option is off.
    	for (int i = 0; i < position; i++) {
    		if (_buttonIdArray[i] == SETUP_BUTTON_ID_VISIBLE) {
    			setRowVisible(button, _optionVisible);
    			return button;
    		}
    	}
    	// Rows before the option row, or all rows if there is none, are shown again, since a
    	// recycled view may have been hidden.
    	setRowVisible(button, true);
		return button;
	}

	/**
	 * Converts a watt-torque value to kp with the current weight and rounds it to one decimal, so
	 * 12.34 becomes round(123.4) / 10 = 12.3.
	 */
	private float createKpWithWeightWattTorque(float wattTorque) {
		return Math.round(CalcTool.createKpWithWeightWattTorque(_values.getWeightValueSet().getValue(), wattTorque) * 10) / 10.0f;
	}
	
	/**
	 * Works out the tapped row and content part, remembers the row id for onFinish, and opens the
	 * input screen for that row.
	 */
	@Override
	public void onClick(View v) {
		// Stays -1 for whole-row taps; a tap on a content part sets its index, which two-part rows
		// use to choose what to edit.
		int buttonValueIndex = -1;
		SetupButton button;
		// Content parts report their parent row, so both kinds of click end with the same
		// SetupButton.
		if (v instanceof SetupButtonContent) {
			SetupButtonContent buttonContent = (SetupButtonContent)v;
			buttonValueIndex = buttonContent.getContentIndex();
			button = buttonContent.getSetupButton();
		} else if (v instanceof SetupButton) {
			button = (SetupButton)v;
		} else {
			return;
		}
		
		int buttonId = button.getIdentifier();
		// Stored before any screen opens, since onFinish has no other way to know which row
		// started the input.
		_inputButtonId = buttonId;
		
		switch (buttonId) {
		case SETUP_BUTTON_ID_COUNT:
			InputHelper.startInputCount(_activity, _values.getCountValueSet());
			break;
		case SETUP_BUTTON_ID_TARGET_HEART_RATE:
			InputHelper.startInputTargetHeartRate(_activity, _values.getTargetHeartRateValueSet());
			break;
		case SETUP_BUTTON_ID_INTERVAL_TIME:
			InputHelper.startInputIntervalTime(_activity, _values.getIntervalTimeValueSet());
			break;
		case SETUP_BUTTON_ID_INTERVAL_TORQUE:
			InputHelper.startInputIntervalTorque(_activity, _values.getIntervalTorqueValueSet());
			break;
		case SETUP_BUTTON_ID_OLD:
			InputHelper.startInputOld(_activity, _values.getOldValueSet());
			break;
		case SETUP_BUTTON_ID_PEAK_TIME_SECOND:
			InputHelper.startInputPeakTimeSecond(_activity, _values.getPeakTimeValueSet());
			break;
		case SETUP_BUTTON_ID_PEAK_TIME_MINUTE_SECOND:
			InputHelper.startInputPeakTimeMinuteSecond(_activity, _values.getPeakTimeValueSet());
			break;
		case SETUP_BUTTON_ID_TIME_SECOND:
			InputHelper.startInputTimeSecond(_activity, _values.getTimeValueSet());
			break;
		case SETUP_BUTTON_ID_TIME_MINUTE:
			InputHelper.startInputTimeMinute(_activity, _values.getTimeValueSet());
			break;
		case SETUP_BUTTON_ID_TORQUE:
			InputHelper.startInputTorque(_activity, _values.getTorqueValueSet());
			break;
		case SETUP_BUTTON_ID_WEIGHT:
			InputHelper.startInputWeight(_activity, _values.getWeightValueSet());
			break;
		case SETUP_BUTTON_ID_PROPER_RPM:
			InputHelper.startInputProperRpm(_activity, _values.getProperRpmValueSet());
			break;
		case SETUP_BUTTON_ID_PROPER_RPM_RANGE:
			InputHelper.startInputProperRpmRange(_activity, _values.getProperRpmRangeValueSet());
			break;
		case SETUP_BUTTON_ID_INTENSITY:
			InputHelper.startInputIntensity(_activity, _values.getIntensityValueSet());
			break;
		case SETUP_BUTTON_ID_RESTING_HEART_RATE:
			InputHelper.startInputRestingHeartRate(_activity, _values.getRestingHeartRateValueSet());
			break;
		case SETUP_BUTTON_ID_MINIMUM_RPM:
			InputHelper.startInputWarningRpm(_activity, _values.getMinimumRPMValueSet().getIntValueSet());
			break;
		case SETUP_BUTTON_ID_RPM_THRESHOLD:
			InputHelper.startInputRPMThreshold(_activity, _values.getRPMThresholdValueSet());
			break;
		case SETUP_BUTTON_ID_TORQUE_FINISHER_RISING_TORQUE:
		case SETUP_BUTTON_ID_TORQUE_FINISHER_FINISHING_TIME:
		case SETUP_BUTTON_ID_TORQUE_FINISHER_FINISHING_TORQUE:
			// The three torque-finisher rows share one screen, told which value to edit by the
			// row's hash key.
			InputHelper.startInputTorqueFinisherValue(_activity, _values, _buttonDataArray[buttonId]._hashKey);
			break;
    	case SETUP_BUTTON_ID_ALPHA:
			InputHelper.startInputAlpha(_activity, _values.getAlphaValueSet());
			break;
    	case SETUP_BUTTON_ID_GENDER:
			InputHelper.startInputGender(_activity, _values.getGenderValueSet(), _genderStrArray);
			break;
    	case SETUP_BUTTON_ID_PHYSICAL_FITNESS_LEVEL:
			InputHelper.startInputFitnessLevel(_activity, _values.getPhysicalFitnessLevelValueSet(), _fitnessLevelStrArray);
			break;
    	case SETUP_BUTTON_ID_WATT_TORQUE:
			// Part 0 edits watt torque directly; part 1 edits it as kp, with the current value and
			// the limits all converted and rounded to one decimal.
			switch (buttonValueIndex) {
			case 0:
				InputHelper.startInputWattTorque(_activity, _values.getWattTorqueValueSet());
				break;
			// The kp entered here comes back under the torque input tag, and onFinish converts it
			// to watt torque again.
			case 1:
				FloatValueSet wattTorqueValueSet = _values.getWattTorqueValueSet();
				InputHelper.startInputTorque(
						_activity,
						createKpWithWeightWattTorque(wattTorqueValueSet.getValue()),
						createKpWithWeightWattTorque(wattTorqueValueSet.getMin()),
						createKpWithWeightWattTorque(wattTorqueValueSet.getMax()));
				break;
			}
    		break;
    	case SETUP_BUTTON_ID_GOAL:
			// Part 0 picks the goal type; part 1 opens the editor that matches the type currently
			// stored.
			switch (buttonValueIndex) {
			case 0:
				InputHelper.startInputGoalType(_activity, _values.getGoalTypeValueSet(), _goalTypeStrArray);
				break;
			case 1:
				switch (_values.getGoalTypeValueSet().getValue()) {
				case 0:
					InputHelper.startInputWork(_activity, _values.getWorkValueSet());
					break;
				case 1:
					InputHelper.startInputDistance(_activity, _values.getDistanceValueSet());
					break;
				case 2:
					InputHelper.startInputGoalTimeMinute(_activity, _values.getTimeValueSet());
					break;
				default:
					break;
				}
				break;
			default:
				break;
			}
			break;
    	case SETUP_BUTTON_ID_TIMETRIAL_TORQUE:
    		IntValueSet iValueSet = _values.getTimeTrialTorqueTypeValueSet();
			// Part 0 picks the time-trial type; part 1 edits power, torque or alpha according to
			// the type stored.
			switch (buttonValueIndex) {
			case 0:
				InputHelper.startInputTimeTrialTorqueType(_activity, iValueSet, _timeTrialTorqueTypeStrArray);
				break;
			case 1:
				switch (iValueSet.getValue()) {
				case 0:
					InputHelper.startInputPower(_activity, _values.getPowerValueSet());
					break;
				case 1:
					InputHelper.startInputTorque(_activity, _values.getTorqueValueSet());
					break;
				case 2:
					InputHelper.startInputAlpha(_activity, _values.getAlphaValueSet());
					break;
				default:
					break;
				}
				break;
			default:
				break;
			}
			break;
		case SETUP_BUTTON_ID_MACHINE:
			InputHelper.startInputMachine(_activity, _values, ActivityDefine.INPUT_TAG_MACHINE);
			break;
		case SETUP_BUTTON_ID_MACHINE_HANDLE:
			InputHelper.startInputMachine(_activity, _values, ActivityDefine.INPUT_TAG_MACHINE_HANDLE);
			break;
		case SETUP_BUTTON_ID_MACHINE_SEAT:
			InputHelper.startInputMachine(_activity, _values, ActivityDefine.INPUT_TAG_MACHINE_SEAT);
			break;
		case SETUP_BUTTON_ID_VISIBLE:
			// No input screen opens; the option toggles right away based on the caption the row
			// shows.
			changeVisibleOption(button, button.getButtonValue(0));
			break;
		}
	}
    
    /**
     * Writes the entered int only when it differs, and returns whether it wrote, so a null set or
     * an unchanged value gives false.
     */
    private boolean changeIntValueSet(IntValueSet intValueSet, InputController c, int index) {
		if (intValueSet == null) return false;
		
		int temp = c.getIntegerValueAtIndex(index);
		if (temp == intValueSet.getValue()) return false;
		
		intValueSet.setValue(temp);
		return true;
    }
    
    /**
     * Same rule for floats, using exact equality, so any bit difference counts as a change.
     */
    private boolean changeFloatValueSet(FloatValueSet floatValueSet, InputController c, int index) {
		if (floatValueSet == null) return false;
		
		float temp = c.getFloatValueAtIndex(index);
		if (temp == floatValueSet.getValue()) return false;
		
		floatValueSet.setValue(temp);
		return true;
    }
    
	/**
	 * Applies the result of the screen opened by the last onClick, redraws that row and notifies
	 * the listener if anything changed; returns true except for an unknown value type.
	 */
	@Override
	public boolean onFinish(InputController c, boolean isCancel) {

		boolean isValueChanged = false;	
		
    	// Looked up by the remembered id, not by the input tag; only the default branch below uses
    	// it.
    	ButtonData buttonData = _buttonDataArray[_inputButtonId];
    	int inputTag = c.getIntTag();
		// A cancel ends here for every tag except the warning-rpm tag, which goes on so that a
		// cancel can mark its value set invalid.
		switch (inputTag) {
		case ActivityDefine.INPUT_TAG_WARNING_RPM:
    		break;
		default:
			if (isCancel) {
	    		return true;
			}
		}
    	
		// Tags that need special handling come first; all other tags update the value set of the
		// row that was tapped.
		switch (inputTag) {
    	case ActivityDefine.INPUT_TAG_ALPHA:
    		isValueChanged = changeFloatValueSet(_values.getAlphaValueSet(), c, 0);
    		break;
    	case ActivityDefine.INPUT_TAG_TORQUE:
    		{
    			// When the values hold a watt-torque set, a torque entry is taken as kp and stored
    			// as watt torque; otherwise it goes into the torque set.
    			FloatValueSet fValSet = _values.getWattTorqueValueSet();
    			if (fValSet != null) {
    				float temp = fValSet.getValue();
    				// kp is converted back with the current weight and rounded to tenths, so 45.67
    				// is stored as 45.7; the change is found by comparing the value before and
    				// after.
    				fValSet.setAdjustedValue(Math.round(CalcTool.createWattTorqueWithWeightKp(_values.getWeightValueSet().getValue(), c.getFloatValueAtIndex(0)) * 10) / 10.0f);
    				if (fValSet.getValue() != temp) {
    					isValueChanged = true;
    				}
    			} else {
    				isValueChanged = changeFloatValueSet(_values.getTorqueValueSet(), c, 0);
    			}
    		}
    		break;
    	case ActivityDefine.INPUT_TAG_POWER:
	 		isValueChanged = changeFloatValueSet(_values.getPowerValueSet(), c, 0);
	 		break;
    	///// 単値変更 /////
    	case ActivityDefine.INPUT_TAG_TORQUE_FINISHER_RISING_TORQUE:
    		isValueChanged = changeFloatValueSet(_values.getTorqueFinisherRisingTorqueValueSet(), c, 0);
    		break;
    	case ActivityDefine.INPUT_TAG_TORQUE_FINISHER_FINISHING_TIME:
    		isValueChanged = changeFloatValueSet(_values.getTorqueFinisherFinishingTimeValueSet(), c, 0);
    		break;
    	case ActivityDefine.INPUT_TAG_TORQUE_FINISHER_FINISHING_TORQUE:
    		isValueChanged = changeFloatValueSet(_values.getTorqueFinisherFinishingTorqueValueSet(), c, 0);
    		break;
    	case ActivityDefine.INPUT_TAG_GOAL_TIME:
    		isValueChanged = changeIntValueSet(_values.getTimeValueSet(), c, 0);
    		break;
    	case ActivityDefine.INPUT_TAG_WORK:
    		isValueChanged = changeFloatValueSet(_values.getWorkValueSet(), c, 0);
    		break;
    	case ActivityDefine.INPUT_TAG_DISTANCE:
    		isValueChanged = changeIntValueSet(_values.getDistanceValueSet(), c, 0);
    		break;
    	///// 複数値変更 /////
    	case ActivityDefine.INPUT_TAG_MACHINE:
    	case ActivityDefine.INPUT_TAG_MACHINE_HANDLE:
    	case ActivityDefine.INPUT_TAG_MACHINE_SEAT:
    		{
	    		int count = c.getInputCount();
	    		for (int index = 0; index < count; index++) {
	    			ValueSet valueSet;
	    			// Tags 1 to 5 map to handle height and position and seat height, position and
	    			// angle; any other tag is ignored.
	    			switch (c.getIntTagAtIndex(index)) {
	    			case 1:
	    				valueSet = _values.getHandleHeightValueSet();
	    				break;
	    			case 2:
	    				valueSet = _values.getHandlePositionValueSet();
	    				break;
	    			case 3:
	    				valueSet = _values.getSeatHeightValueSet();
	    				break;
	    	        case 4:
	    				valueSet = _values.getSeatPositionValueSet();
	    				break;
	    	        case 5:
	    				valueSet = _values.getSeatAngleValueSet();
	    				break;
	    				default:
	    					valueSet = null;
	    					break;
	    			}
	    			if (valueSet != null) {
	    				switch (valueSet.getValueType()) {
	    				case 1:
	    					if (changeIntValueSet(valueSet.getIntValueSet(), c, index)) {
	    						isValueChanged = true;
	    					}
	    					break;
	    				case 2:
	    					if (changeFloatValueSet(valueSet.getFloatValueSet(), c, index)) {
	    						isValueChanged = true;
	    					}	    					
	    					break;
	        	        default:
	        	        	break;
	    				}
	    			}
	    		}
	    		// ここだけ脱出
	    		callChangeValueListener(_inputButtonId, isValueChanged);
	    		// Returns without calling setButtonValue; for machine rows that call would write
	    		// nothing anyway.
	    		return true;
    		}
    	// Generic path for single-value rows, using the value set bound to the remembered row.
    	default:
    		{
    			// ボタンに対応する値セットを更新
    	    	ValueSet valueSet = buttonData.getValueSet();
    	    	
    	    	// Counts as a change when the invalid flag flips: a cancel on a valid set (true ^
    	    	// false) invalidates it, and an entry on an invalid set (false ^ true) makes it
    	    	// valid again.
    	    	isValueChanged = valueSet.isInvalidatable() && (isCancel ^ valueSet.isInvalid());
        		
    	    	// Only sets that allow it take the invalid flag, which here equals whether the
    	    	// input was cancelled.
    	    	if (valueSet.isInvalidatable()) {
    	    		valueSet.setInvalid(isCancel);
    	    	}
    	    	// The number is written only for a real entry; a cancel keeps the old number and
    	    	// only changes the flag.
    	    	if (!isCancel) {
    	    		switch (valueSet.getValueType()) {
    	    		case 1:
    	    			isValueChanged |= changeIntValueSet(valueSet.getIntValueSet(), c, 0);
    	    			break;
    	    		case 2:
    	    			isValueChanged |= changeFloatValueSet(valueSet.getFloatValueSet(), c, 0);
    	    			break;
    	    		default:
    	    			// An unknown value type returns false here, before the row is redrawn and
    	    			// before the listener is called.
    	    			return false;
    	    		}
    	    	}
    		}
    		break;
		}
		
		// Redraws the row if it is on screen, so the new value or the "-" placeholder shows at
		// once.
		setButtonValue(_inputButtonId);

		callChangeValueListener(_inputButtonId, isValueChanged);
		
		return true;
	}
	
	/**
	 * Notifies only when something changed and a listener is set.
	 */
	private void callChangeValueListener(int buttonId, boolean isValueChanged) {
		if (isValueChanged && (_listener != null)) {
    		_listener.onChangeValue(this, buttonId);
    	}
	}
	
    /** A hidden row keeps its place in the list at no height: its content is gone. */
    private void setRowVisible(SetupButton row, boolean visible) {
    	// Depends on the row having at least one child, the content that is shown or hidden.
    	row.getChildAt(0).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Flips the option from the caption the row shows, rewrites that caption, then shows or hides
     * every on-screen row listed after the option row.
     */
    private void changeVisibleOption(SetupButton _button,String button_caption) {

    	int array_size = this.getCount();
    	int i;
    	boolean change_visible = false;
    	
    	// Showing the visible caption turns the option off, and any other caption turns it on, so
    	// each tap toggles the state.
    	_optionVisible = !button_caption.equals(_button.getStringWithStringResId(R.string.visibleValue));
    	if (!_optionVisible){
			_button.setValueTextAtIndex(0,R.string.noVisibleValue);
    	}else{
    		_button.setValueTextAtIndex(0,R.string.visibleValue);
    	}
    	// Walks the ids in list order; change_visible turns true at the option row, so only the
    	// rows after it are changed.
    	for (i=0; i< array_size; i++){
    		if (_buttonIdArray[i] == SETUP_BUTTON_ID_VISIBLE) {
    			change_visible = true;
	    	}else{
	    		// Off-screen rows are not touched here; getView applies _optionVisible when they
	    		// are bound.
	    		if ( change_visible){
	    			int id = _buttonIdArray[i];
	    			MethodLog.d("id:%s",id);
	    			// Matches rows by id among the current children, so a row shown twice under
	    			// the same id is updated in each place.
	    			for (int c = 0; c < _listView.getChildCount(); c++) {
	    				SetupButton row = (SetupButton)_listView.getChildAt(c);
	    				if (row.getIdentifier() == id) {
	    					setRowVisible(row, _optionVisible);
	    				}
	    			}
	    		}
	    	}
		}
    }

}
