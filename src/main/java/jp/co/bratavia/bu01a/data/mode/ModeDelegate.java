/*
 * Builds and holds one immutable settings object per exercise mode, indexed by mode number and
 * also looked up by name. init runs createModeDelegate once for each index below
 * AppDefine.MODE_SIZE and fills both the shared array and the name map. Each mode's bit set is
 * first taken from its switch case, then trimmed by the current AppMode, then tested by the public
 * is… methods through isMaskEnabled. The remaining getters return fixed per-mode values, and the
 * create… methods build directory paths, program names, result names and export names from
 * per-mode format strings and the shared date format.
 */
package jp.co.bratavia.bu01a.data.mode;

import android.content.res.Resources;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import jp.co.bratavia.bu01a.AppDefine;
import jp.co.bratavia.bu01a.R;
import jp.co.bratavia.bu01a.appmode.AppMode;
import jp.co.bratavia.bu01a.data.value.ValueCenter;
import jp.co.bratavia.lib.util.MethodLog;

/** モード情報。 */
public class ModeDelegate
{
	//----------------------------------------------------------------------
	// 定数
	//----------------------------------------------------------------------

	/** 角度データが存在するイベント。 */
	private static final int MASK_ANGLE_DATA_ENABLED =
			(1 << 0);

	/** 消費カロリーデータが必要なイベント。 */
	private static final int MASK_CALORIE_DATA_NEEDED =
			(1 << 1);

	/** 距離データが存在するイベント。 */
	private static final int MASK_DISTANCE_DATA_ENABLED =
			(1 << 2);

	/** 付加情報を必要とするイベント。 */
	private static final int MASK_EVENT_FLAG_ENABLED =
			(1 << 3);

	/** 心拍数データが必要なイベント。 */
	private static final int MASK_HEART_RATE_DATA_NEEDED =
			(1 << 4);

	/** 生心拍数データが必要なイベント。 */
	private static final int MASK_RAW_HEART_RATE_DATA_NEEDED =
			(1 << 5);

	/** 回転数データが存在するイベント。 */
	private static final int MASK_REVO_DATA_NEEDED =
			(1 << 6);

	/** 実施結果作成が必要なモード。 */
	private static final int MASK_RUN_RESULT_NEEDED =
			(1 << 7);

	/** トルクデータが必要なイベント。 */
	private static final int MASK_TORQUE_DATA_NEEDED =
			(1 << 9);

	/** トルクカーブデータを保存するイベント。 */
	private static final int MASK_TORQUE_DATA_SAVE_NEEDED =
			(1 << 10);

	/** NEWのサポート有効。 */
	private static final int MASK_NEW_ENABLED =
			(1 << 11);

	/** プログラムファイルの扱いが有効。 */
	private static final int MASK_PROGRAM_FILE_ENABLED =
			MASK_NEW_ENABLED;

	/** 実施結果画面操作が有効。 */
	private static final int MASK_USER_REQUEST_TO_RESULT_ENABLED =
			(1 << 14);

	/** プログラムファイルを保存する必要がある。 */
	private static final int MASK_PROGRAM_SAVE_NEEDED =
			(1 << 15);

	/** 実施開始時に設定されたトルク値を計算上でも使用する。 */
	private static final int MASK_STARTING_TORQUE_INCREASED =
			(1 << 16);

	/** ＣＶＴＶの最小値 が存在するイベント。 */
	private static final int MASK_MINIMUM_RPM_EXISTS =
			(1 << 18);

	/** 最大値表示のオート・ホールド開始時に初期化する。 */
	private static final int MASK_MAX_HOLD_INITIALIZED_ON =
			(1 << 17);

	/** BUキット対応の消費カロリー算出。 */
	private static final int MASK_CALORIE_CALCULATE_WITH_MACHINE =
			(1 << 13);

	/** シート前後位置対応 。 */
	private static final int MASK_SEAT_POSITION_ENABLED =
			(1 << 8);

	/** スラント対応。 */
	private static final int MASK_SLANT_SUPPORTED =
			(1 << 12);

	/** 実施結果名用の日時書式。 */
	private static SimpleDateFormat _dateTimeFormat;

	//----------------------------------------------------------------------
	// 変数
	//----------------------------------------------------------------------

	private static ModeDelegate _modeDelegateArray[];

	/**
	 * Must be called before any lookup, because getModeDelegate and getModeDelegateWithName read
	 * the static array and map that only this method creates.
	 */
	public static void init(Resources resources)
	{
		// A repeat call returns at once, so the Resources passed later are ignored and the first
		// build stays in place.
		if(_modeDelegateArray != null)
		{
			return;
		}

		_modeDelegateArray = new ModeDelegate[AppDefine.MODE_SIZE];
		_fromNameHash = new HashMap<>(AppDefine.MODE_SIZE);

		for(int i=0; i<AppDefine.MODE_SIZE; i++)
		{
			ModeDelegate dlg = createModeDelegate(resources, i);
			_modeDelegateArray[i] = dlg;
			// The map key is the exact name string from the switch, so callers must match its
			// spelling; for example the time-trial mode is keyed "Timetrial", not "TimeTrial" like
			// its path header.
			_fromNameHash.put(dlg.getName(), dlg);
		}

		// タイトル作成の度に作成するのは無駄なので、ここで一度だけ作成する。
		_dateTimeFormat = new SimpleDateFormat(resources.
				getString(R.string.dateTimeFormat));
	}

	/**
	 * Starts from default values, lets the switch case for idx override them, adjusts the feature
	 * bits for the current AppMode, then copies everything into a new instance; an index with no
	 * case yields null.
	 */
	private static ModeDelegate createModeDelegate(Resources resources,
			int idx)
	{
		AppMode appMode = AppMode.getCurrentAppMode();
		ModeDelegate mode;
		int bits;

		String name = null;
		int titleStrId = 0;
		int progFileCategory = -1;
		int resultFileCategory = -1;
		int timeFormat = 0;
		// Times are in seconds, as the case comments show: editBorderStep 60 is one minute, and
		// the default maxTime of 10800 is three hours.
		float minTime = 60;
		float maxTime = 10800;
		float graphCellUnit = 1200;
		float editBorderStep = 60;
		float runBorderStep = 300;
		int extendStopStateArrayResId = R.array.ExtendStopStates;
		int gadgetNameArrayResId = -1;
		String pathHeader = null;
		String rPrefix = null;
		int maxProgDataCount = 0;
		String defaultProgNameFormat = null;
		String importDirectoryName = null;
		String importFileNamePrefix = null;
		// Cases that do not override this value leave the controller command at 2.
		int bikeCtrlCmd = 2;
		switch(idx)
		{
		case AppDefine.MODE_TORQUE_CONTROL:
			name = "TorqueControl";
			titleStrId = R.string.modeTitleTorqueControl;

			progFileCategory = -1;
			resultFileCategory = 21;

			timeFormat = 1;

			// 単位移動量を1分にする。
			editBorderStep = 60;

			pathHeader = "TorqueControl";
			// This is a combined set of the MASK_ constants; it is adjusted after the switch and
			// stored in _bits for isMaskEnabled.
			bits = 354034;
			rPrefix = "TC";

			break;

		case AppDefine.MODE_WATT_CONTROL:
			name = "WattControl";
			titleStrId = R.string.modeTitleWattControl;

			progFileCategory = -1;
			resultFileCategory = 22;

			timeFormat = 1;

			// 単位移動量を1分にする。
			editBorderStep = 60;
			pathHeader = "WattControl";
			bits = 354034;
			rPrefix = "WC";

			break;

		case AppDefine.MODE_HR_CONTROL:
			name = "HRControl";
			titleStrId = R.string.modeTitleHRControl;

			progFileCategory = -1;
			resultFileCategory = 20;

			timeFormat = 1;

			// 単位移動量を1分にする。
			editBorderStep = 60;
			bits = 26354;
			rPrefix = "HR";

			pathHeader = "HRControl";

			break;

		case AppDefine.MODE_INTERMITTENT:
			name = "Intermittent";
			titleStrId = R.string.modeTitleIntermittentTest;

			// Intermittent mode allows programs as short as 3 seconds, while its run-time border
			// moves in 1-second steps.
			minTime = 3;

			progFileCategory = -1;
			resultFileCategory = 11;

			timeFormat = 2;
			extendStopStateArrayResId = R.array.IntervalExtendStopStates;

			graphCellUnit = 12;

			// 単位移動量を1分にする。
			editBorderStep = 60;
			runBorderStep = 1;
			pathHeader = "Intermittent";
			bits = 418290;

			rPrefix = "IM";

			break;

		case AppDefine.MODE_POWER_TEST:
			name = "PowerTest";
			titleStrId = R.string.modeTitlePowerTest;

			progFileCategory = 1;
			resultFileCategory = 14;

			minTime = 1;

			timeFormat = 2;
			extendStopStateArrayResId = R.array.PowerTestExtendStopStates;

			graphCellUnit = 10;

			// 単位移動量を1秒にする。
			editBorderStep = 1;
			runBorderStep = 1;

			pathHeader = "PowerTest";
			bits = 445936;

			// Only modes that set this count and the import names have a default program-name
			// format, import folder and import prefix; the other modes keep 0 and null.
			maxProgDataCount = 100;
			defaultProgNameFormat = "AnaerobicPower%03d";
			importDirectoryName = "AA";
			importFileNamePrefix = "AA_";
			rPrefix = "AA";

			break;

		case AppDefine.MODE_CUSTOMIZE:
			name = "Customize";
			titleStrId = R.string.modeTitleCustomize;

			progFileCategory = 0;
			resultFileCategory = 9;

			timeFormat = 5;
			extendStopStateArrayResId = R.array.CustomizeExtendStopStates;

			minTime = 1;

			// 単位移動量を5分にする。
			editBorderStep = 300;

			pathHeader = "Customize_T";
			bits = 325874;

			maxProgDataCount = 2500;
			defaultProgNameFormat = "Customize_T%03d";
			importDirectoryName = "CT";
			importFileNamePrefix = "CT_";
			rPrefix = "CT";

			break;

		case AppDefine.MODE_WATT_CUSTOMIZE:
			name = "WattCustomize";
			titleStrId = R.string.modeTitleWattCustomize;

			progFileCategory = 4;
			resultFileCategory = 16;

			timeFormat = 5;
			extendStopStateArrayResId = R.array.CustomizeExtendStopStates;

			minTime = 1;

			// 単位移動量を5分にする。
			editBorderStep = 300;

			pathHeader = "Customize_W";
			bits = 327410;

			maxProgDataCount = 2500;
			defaultProgNameFormat = "Customize_W%03d";
			importDirectoryName = "CW";
			importFileNamePrefix = "CW_";
			rPrefix = "CW";

			break;

		case AppDefine.MODE_POWER_ANALYSIS:
			name = "PowerAnalysis";
			titleStrId = R.string.modeTitlePowerAnalysis;

			progFileCategory = -1;
			resultFileCategory = 15;
			minTime = 5;

			graphCellUnit = 600;

			// 単位移動量を1分にする。
			editBorderStep = 60;
			// The directory header can differ from the mode name; power analysis stores its files
			// under "PedallingAnalysis".
			pathHeader = "PedallingAnalysis";
			bits = 16768;
			bikeCtrlCmd = 1;
			rPrefix = "PA";

			break;

		case AppDefine.MODE_INTERVAL:
			name = "Interval";
			titleStrId = R.string.modeTitleInterval;

			progFileCategory = 2;
			resultFileCategory = 10;

			minTime = 1;

			timeFormat = 2;
			extendStopStateArrayResId = R.array.IntervalExtendStopStates;

			graphCellUnit = 12;

			// 単位移動量を1分にする。
			editBorderStep = 60;
			runBorderStep = 1;

			pathHeader = "Interval";
			bits = 319986;

			rPrefix = "IV";

			break;

		case AppDefine.MODE_TIME_TRIAL:
			name = "Timetrial";
			titleStrId = R.string.modeTitleTimeTrialTest;

			progFileCategory = -1;
			resultFileCategory = 12;

			timeFormat = 1;
			gadgetNameArrayResId = R.array.TimeTrialGadgetNames;
			maxTime = 10800;
			extendStopStateArrayResId = R.array.TimeTrialExtendStopStates;

			// 単位移動量を1分にする。
			editBorderStep = 60;

			pathHeader = "TimeTrial";
			bits = 280566;
			bikeCtrlCmd = 3;

			rPrefix = "TT";

			break;

		case AppDefine.MODE_WINGATE:
			name = "Wingate";
			titleStrId = R.string.modeTitleWingateTest;

			progFileCategory = -1;
			resultFileCategory = 13;

			minTime = 5;

			graphCellUnit = 40;

			// Wingate caps a run at 300 seconds (5 minutes) instead of the default 10800.
			maxTime = 300;
			extendStopStateArrayResId = R.array.WingateExtendStopStates;

			// 単位移動量を1分にする。
			editBorderStep = 60;
			runBorderStep = 5;

			pathHeader = "Wingate";
			bits = 287730;
			defaultProgNameFormat = "Wingate%03d";
			rPrefix = "WG";

			break;

		case AppDefine.MODE_PHYSICAL_FITNESS:
			name = "PhysicalFitness";
			titleStrId = R.string.modeTitlePhysicalFitness;

			progFileCategory = -1;
			resultFileCategory = 17;

			extendStopStateArrayResId = R.array.PhysicalFitnessExtendStopStates;

			graphCellUnit = 600;

			// 単位移動量を1分にする。
			editBorderStep = 60;

			pathHeader = "PhysicalTest_R";
			bits = 18160;
			bikeCtrlCmd = 6;
			rPrefix = "PR";

			break;

		case AppDefine.MODE_STEP_PHYSICAL_FITNESS:
			name = "StepPhysicalFitness";
			titleStrId = R.string.modeTitleStepPhysicalFitness;

			progFileCategory = -1;
			resultFileCategory = 18;

			extendStopStateArrayResId = R.array.StepPhysicalFitnessExtendStopStates;

			graphCellUnit = 600;

			// 単位移動量を1分にする。
			editBorderStep = 60;

			pathHeader = "PhysicalTest_S";
			bits = 18160;
			bikeCtrlCmd = 6;

			rPrefix = "PS";

			break;

		case AppDefine.MODE_POWER_TRAINING:
			name = "PowerTraining";
			titleStrId = R.string.modeTitlePowerTraining;

			progFileCategory = 7;
			resultFileCategory = 19;
			minTime = 1;

			graphCellUnit = 12;

			timeFormat = 2;
			extendStopStateArrayResId = R.array.PowerTrainingExtendStopStates;

			// 単位移動量を1分にする。
			editBorderStep = 60;
			runBorderStep = 1;

			pathHeader = "PowerTraining";
			bits = 319986;

			rPrefix = "PT";

			break;

		// An index without a case gets no delegate.
		default:
			return null;
		}

		// When the app mode does not enable index 1, both heart-rate bits are cleared for every
		// mode, so isHeartRateDataNeeded and isRawHeartRateDataNeeded return false.
		if(appMode.isEnabled(1) == false)
		{
			// 心拍数データが必要無し。
			bits &= ~(MASK_HEART_RATE_DATA_NEEDED |
					MASK_RAW_HEART_RATE_DATA_NEEDED);
		}

		// Likewise, when index 2 is not enabled, the calorie-data bit is cleared.
		if(appMode.isEnabled(2) == false)
		{
			// 消費カロリー用データが必要無し。
			bits &= ~(MASK_CALORIE_DATA_NEEDED);
		}

		mode = new ModeDelegate(idx);
		mode._name = name;
		mode._titleStrId = titleStrId;
		mode._defaultProgNameFormat = defaultProgNameFormat;
		// This bit is set after the clearing steps, so isEventFlagEnabled is true for every mode
		// built here.
		bits |= MASK_EVENT_FLAG_ENABLED;

		// With rPrefix "TC" the result format becomes "TC_%s" and the export format becomes
		// "BU01_%s_TC".
		mode._defaultResultNameFormat = rPrefix.concat("_%s");
		mode._exportFileNameFormat =
			"BU01_%s_".concat(rPrefix);
		mode._importDirectoryName = importDirectoryName;
		mode._importFileNamePrefix = importFileNamePrefix;

		// The time format and the file categories are stored as bytes; the values used here (-1 to
		// 22) fit without change.
		mode._timeFormat = (byte)timeFormat;

		mode._minTime = minTime;
		// Clamps maxTime to the system limit: a case setting 12000 would log a warning and store
		// 10800.
		if(maxTime > 10800)
		{
			MethodLog.w("最大時間(%d)が、" +
					"システムが許す最大時間(%d)を超えた",
					(int)maxTime, 10800);
			maxTime = 10800;
		}

		mode._maxTime = maxTime;

		mode._editBorderStep = editBorderStep;
		mode._runBorderStep = runBorderStep;

		mode._graphCellUnit = graphCellUnit;

		mode._maxProgDataCount = maxProgDataCount;
		mode._extendStopStateArrayResId = extendStopStateArrayResId;
		mode._gadgetNameArrayResId = gadgetNameArrayResId;

		mode._progFileCategory = (byte)progFileCategory;
		mode._resultFileCategory = (byte)resultFileCategory;

		mode._bikeCtrlCmd = bikeCtrlCmd;

		// Keeps a rule between two bits: the user request to the result screen is allowed only
		// when a run result is made, so that bit is dropped, with a warning, whenever
		// MASK_RUN_RESULT_NEEDED is missing.
		if((bits & MASK_RUN_RESULT_NEEDED) == 0)
		{
			if((bits &
					MASK_USER_REQUEST_TO_RESULT_ENABLED) != 0)
			{
				bits &= ~MASK_USER_REQUEST_TO_RESULT_ENABLED;
				MethodLog.w("MASK_RUN_RESULT_NEEDEDが指定されていない" +
						"のに、MASK_USER_REQUEST_TO_RESULT_ENABLEDが指定されている");
			}
		}

		mode._bits = bits;
		mode._pathHeader = pathHeader;

		return mode;
	}

	/**
	 * モードを返す。
	 *
	 * @param mode モード。
	 * @return モード委譲。
	 */
	public static ModeDelegate getModeDelegate(int mode)
	{
		// Indexes outside 0 to MODE_SIZE-1 are logged as errors and give null instead of throwing.
		if((mode < 0) || (mode >= AppDefine.MODE_SIZE))
		{
			MethodLog.e("モード(%d)が不当", mode);
			return null;
		}

		return _modeDelegateArray[mode];
	}

	private static HashMap<String, ModeDelegate> _fromNameHash;

	/**
	 * 名称からモードを返す。
	 *
	 * @param name 名称。
	 * @return モード。
	 */
	public static ModeDelegate getModeDelegateWithName(String name)
	{
		// A null name returns null before the map is touched; an unknown name also returns null
		// from the map.
		if(name == null)
		{
			return null;
		}

		return _fromNameHash.get(name);
	}

	//----------------------------------------------------------------------
	// メソッド
	//----------------------------------------------------------------------

	private int _mode;
	private String _name;
	private int _titleStrId;
	private byte _progFileCategory;
	private byte _resultFileCategory;
	private byte _timeFormat;
	private float _minTime;
	private float _maxTime;
	private int _bits;
	private int _maxProgDataCount;
	private int _extendStopStateArrayResId;
	private int _gadgetNameArrayResId;
	private float _editBorderStep;
	private float _runBorderStep;
	private float _graphCellUnit;
	private int _bikeCtrlCmd;
	private String _pathHeader;
	private String _defaultProgNameFormat;
	private String _defaultResultNameFormat;
	private String _exportFileNameFormat;
	private String _importDirectoryName;
	private String _importFileNamePrefix;

	/**
	 * Instances are made only by createModeDelegate, which sets every other field right after
	 * construction.
	 */
	private ModeDelegate(int mode)
	{
		_mode = mode;
	}

	/**
	 * モードを返す。
	 *
	 * @return モード。
	 */
	public int getMode()
	{
		return _mode;
	}

	/**
	 * 名称を返す。
	 *
	 * @return 名称。
	 */
	public String getName()
	{
		return _name;
	}

	/**
	 * タイトル文字列ＩＤを返す。
	 *
	 * @return タイトル文字列ＩＤ。
	 */
	public int getTitleStringId()
	{
		return _titleStrId;
	}

	/**
	 * プログラムファイルの扱いを返す。
	 *
	 * @return プログラムファイルの扱い。
	 *		(-1:扱わない、0以上:記録ファイルカテゴリ値)
	 */
	public int getProgramFileCategory()
	{
		// A byte of -1 widens to int -1 and means the mode has no program file; the categories set
		// here are 0, 1, 2, 4 and 7.
		return _progFileCategory;
	}

	/**
	 * 実施結果ファイルカテゴリ値を返す。
	 *
	 * @return 実施結果ファイルカテゴリ値(-1:無し)。
	 */
	public int getResultFileCategory()
	{
		return _resultFileCategory;
	}

	/**
	 * 時間書式を返す。
	 *
	 * @return 時間書式。
	 */
	public int getTimeFormat()
	{
		return _timeFormat;
	}

	/**
	 * モードの最小時間を返す。
	 *
	 * @return モードの最小時間。
	 */
	public float getMinTime()
	{
		return _minTime;
	}

	/**
	 * モードの最大時間を返す。
	 *
	 * @return モードの最大時間。
	 */
	public float getMaxTime()
	{
		return _maxTime;
	}

	/**
	 * 編集時の境界移動量を返す。
	 *
	 * @return 編集時の境界移動量。
	 */
	public float getEditBorderStep()
	{
		return _editBorderStep;
	}

	/**
	 * 実施時の境界移動量を返す。
	 *
	 * @return 実施時の境界移動量。
	 */
	public float getRunBorderStep()
	{
		return _runBorderStep;
	}

	/**
	 * グラフの最小単位を返す。
	 *
	 * @return グラフの最小単位。
	 */
	public float getGraphCellUnit()
	{
		return _graphCellUnit;
	}

	/**
	 * マスクの有効性を判定。
	 *
	 * @param mask マスク。
	 * @return 有効性。
	 */
	protected boolean isMaskEnabled(int mask)
	{
		// True if any bit of mask is set in this mode's final bit set.
		return (_bits & mask) != 0;
	}

	/**
	 * 角度データが存在するイベントか否かを返す。
	 *
	 * @return 角度データが存在するイベントか否か。
	 */
	public boolean isAngleDataEnabled()
	{
		return isMaskEnabled(MASK_ANGLE_DATA_ENABLED);
	}

	/**
	 * 消費カロリーデータが必要なイベントかを返す。
	 *
	 * @return 消費カロリーデータが必要なイベントか。
	 */
	public boolean isCalorieDataNeeded()
	{
		return isMaskEnabled(MASK_CALORIE_DATA_NEEDED);
	}

	/**
	 * 機器（BUキット）からのカロリー計算が有効かを返す。
	 *
	 * @return 機器（BUキット）からのカロリー計算が有効か。
	 */
	public boolean isCalorieCalculateWithMachine()
	{
		return isMaskEnabled(MASK_CALORIE_CALCULATE_WITH_MACHINE);
	}

	/**
	 * 距離データが存在するイベントか否かを返す。
	 *
	 * @return 距離データが存在するイベントか否か。
	 */
	public boolean isDistanceDataEnabled()
	{
		return isMaskEnabled(MASK_DISTANCE_DATA_ENABLED);
	}

	/**
	 * 付加情報を必要とするイベントかを返す。
	 *
	 * @return 付加情報を必要とするイベントか。
	 */
	public boolean isEventFlagEnabled()
	{
		return isMaskEnabled(MASK_EVENT_FLAG_ENABLED);
	}

	/**
	 * 心拍数データが必要なイベントか否かを返す。
	 *
	 * @return 心拍数データが必要なイベントか否か。
	 */
	public boolean isHeartRateDataNeeded()
	{
		return isMaskEnabled(MASK_HEART_RATE_DATA_NEEDED);
	}

	/**
	 * 生心拍数データが必要なイベントか否かを返す。
	 *
	 * @return 生心拍数データが必要なイベントか否か。
	 */
	public boolean isRawHeartRateDataNeeded()
	{
		return isMaskEnabled(MASK_RAW_HEART_RATE_DATA_NEEDED);
	}

	/**
	 * 実施開始時に設定されたトルク値を計算上でも使用するかを返す。
	 *
	 * @return 実施開始時に設定されたトルク値を計算上でも使用するか。
	 */
	public boolean isStartingTorqueIncreased()
	{
		return isMaskEnabled(MASK_STARTING_TORQUE_INCREASED);
	}

	/**
	 * NEWのサポート有効を返す。
	 *
	 * @return NEWのサポート有効を返す。
	 */
	public boolean isNewEnabled()
	{
		return isMaskEnabled(MASK_NEW_ENABLED);
	}

	/**
	 * プログラムファイルの扱いか有効かを返す。
	 *
	 * @return プログラムファイルの扱いか有効か。
	 */
	public boolean isProgramFileEnabled()
	{
		// MASK_PROGRAM_FILE_ENABLED is the same bit as MASK_NEW_ENABLED, so this always agrees
		// with isNewEnabled.
		return isMaskEnabled(MASK_PROGRAM_FILE_ENABLED);
	}

	/**
	 * 実施結果ファイルの扱いが有効かを返す。
	 *
	 * @return 実施結果ファイルの扱いが有効か。
	 */
	public boolean isResultFileEnabled()
	{
		// Every mode built here sets a result category of 9 or more, so this returns true for all
		// of them.
		return (_resultFileCategory != -1);
	}

	/**
	 * 回転数データが必要なイベントかを返す。
	 *
	 * @return 回転数データが必要なイベントか。
	 */
	public boolean isRevolutionDataNeeded()
	{
		return isMaskEnabled(MASK_REVO_DATA_NEEDED);
	}

	/**
	 * 実施結果が必要なイベントかどうかを返す。
	 *
	 * @return 実施結果が必要なイベントかどうか。
	 */
	public boolean isRunResultNeeded()
	{
		return isMaskEnabled(MASK_RUN_RESULT_NEEDED);
	}

	/**
	 * ＣＶＴＶの最小値が必要なイベントかどうかを返す。
	 *
	 * @return ＣＶＴＶの最小値が必要なイベントかどうか。
	 */
	public boolean isMinimumRpmExists()
	{
		return isMaskEnabled(MASK_MINIMUM_RPM_EXISTS);
	}

	/**
	 * シート前後位置対応を返す。
	 *
	 * @return シート前後位置対応を返す。
	 */
	public boolean isSeatPositionEnabled()
	{
		return isMaskEnabled(MASK_SEAT_POSITION_ENABLED);
	}

	/**
	 * スラント対応を返す。
	 *
	 * @return スラント対応を返す。
	 */
	public boolean isSlantSupported()
	{
		return isMaskEnabled(MASK_SLANT_SUPPORTED);
	}

	/**
	 * トルクデータが必要なイベントか否かを返す。
	 *
	 * @return トルクデータが必要なイベントか否か。
	 */
	public boolean isTorqueDataNeeded()
	{
		return isMaskEnabled(MASK_TORQUE_DATA_NEEDED);
	}

	/**
	 * トルクカーブデータを保存するイベントかを返す。
	 *
	 * @return トルクカーブデータを保存するイベントか。
	 */
	public boolean isTorqueDataSaveNeeded()
	{
		return isMaskEnabled(MASK_TORQUE_DATA_SAVE_NEEDED);
	}

	/**
	 * 実施結果画面操作が有効を返す。
	 *
	 * @return 実施結果画面操作が有効を返す。
	 */
	public boolean isUserRequestToResultEnabled()
	{
		// Because createModeDelegate clears this bit when the run-result bit is missing, true here
		// implies isRunResultNeeded is also true.
		return isMaskEnabled(MASK_USER_REQUEST_TO_RESULT_ENABLED);
	}

	/**
	 * プログラムファイルを保存する必要があるかを返す。
	 *
	 * @return プログラムファイルを保存する必要があるか。
	 */
	public boolean isProgramSaveNeeded()
	{
		return isMaskEnabled(MASK_PROGRAM_SAVE_NEEDED);
	}

	/**
	 * 最大値表示のトレーニング開始時に初期化するを返す。
	 *
	 * @return 最大値表示のトレーニング開始時に初期化する。
	 */
	public boolean isMaxHoldInitializedOn()
	{
		return isMaskEnabled(MASK_MAX_HOLD_INITIALIZED_ON);
	}

	/**
	 * ディレクトリ作成用パスを返す。
	 *
	 * @param isProgram プログラムディレクトリか否か。
	 * @return ディレクトリ作成用パス。
	 */
	public String createDirectoryPath(boolean isProgram)
	{
		// For example, torque control with isProgram true gives "bu01/TorqueControl/Program", and
		// with false gives "bu01/TorqueControl/Result".
		return String.format("%s/%s/%s", "bu01",
				_pathHeader, isProgram? "Program" : "Result");
	}

	/**
	 * デフォルトのプログラム名を作成する。
	 *
	 * @param idx プログラム番号。
	 * @return デフォルトのプログラム名を。
	 */
	public String createDefaultProgramName(int idx)
	{
		// Modes without a program-name format return null, so callers must handle the missing
		// name.
		if(_defaultProgNameFormat == null)
		{
			return null;
		}

		// For example, "AnaerobicPower%03d" with idx 7 gives "AnaerobicPower007".
		return String.format(_defaultProgNameFormat, idx);
	}

	/**
	 * デフォルトの実施結果名称を作成する。
	 *
	 * @param gmtMs ＧＭＴミリ秒。
	 * @return デフォルトの実施結果名称。
	 */
	public String createDefaultResultName(long gmtMs)
	{
		if(_defaultResultNameFormat == null)
		{
			return null;
		}

		String format;
		// Heart-rate control picks its prefix from the currently selected control type, so its
		// result names can change between calls.
		if(_mode == AppDefine.MODE_HR_CONTROL)
		{
			format = getHRControlResultNameFormat();
		}
		else
		{
			format = _defaultResultNameFormat;
		}

		// The time is formatted with the shared date format and placed in the %s slot, giving
		// "TC_" plus the formatted date for torque control.
		return String.format(format, _dateTimeFormat.format(new Date(gmtMs)));
	}

	private String getHRControlResultNameFormat()
	{
		String prefix;
		// The type value is read from ValueCenter at call time. Values 0 to 3 map to HF, HD, HP
		// and HK, and any other value falls back to the "HR" prefix that the mode was built with.
		int i = ValueCenter.getDefault().
				getValuesWithMode(_mode).getHRControlTypeValueSet().getValue();
		switch(i)
		{
		case 0:
			prefix = "HF";
			break;

		case 2:
			prefix = "HP";
			break;

		case 3:
			prefix = "HK";
			break;

		case 1:
			prefix = "HD";
			break;

		default:
			prefix = "HR";
			break;
		}
		return prefix.concat("_%s");
	}

	/**
	 * エクスポート用ファイル名を作成する。
	 *
	 * @param isProgram プログラムファイル用か否か。
	 * @return エクスポート用ファイル名。
	 */
	public String createExportFileName(boolean isProgram)
	{
		if(_exportFileNameFormat == null)
		{
			return null;
		}

		// For torque control, isProgram true gives "BU01_PRO_TC" and false gives "BU01_REC_TC".
		return String.format(_exportFileNameFormat,
				isProgram? "PRO" : "REC");
	}

	/**
	 * インポートディレクトリ名を返す。
	 *
	 * @return インポートディレクトリ名を。
	 */
	public String getImportDirectoryName()
	{
		return _importDirectoryName;
	}

	/**
	 * インポートファイル名の接頭語を返す。
	 *
	 * @return インポートファイル名の接頭語。
	 */
	public String getImportFileNamePrefix()
	{
		return _importFileNamePrefix;
	}

	/**
	 * プログラム値最大個数を返す。
	 *
	 * @return プログラム値最大個数。
	 */
	public int getMaxProgramDataCount()
	{
		return _maxProgDataCount;
	}

	/**
	 * 延長停止状態名配列リソースＩＤを返す。
	 *
	 * @return 延長停止状態名配列リソースＩＤ。
	 */
	public int getExtendStopStateArrayResourceId()
	{
		return _extendStopStateArrayResId;
	}

	/**
	 * ギャジェット・ＩＤ名配列リソースＩＤを返す。
	 *
	 * @return ギャジェット・ＩＤ名配列リソースＩＤ。
	 */
	public int getGadgetNameArrayResourceId()
	{
		return _gadgetNameArrayResId;
	}

	/**
	 * 実施データ・ギャジェット・非表示の有効性を返す。
	 *
	 * @return 実施データ・ギャジェット・非表示の有効性。
	 */
	public boolean isRunGadgetHiddenEnabled()
	{
		// Only the time-trial mode sets a gadget-name array, so only that mode returns true.
		return _gadgetNameArrayResId >= 0;
	}

	/**
	 * （機器接続時）コントローラが保持するコマンド値を返す。
	 *
	 * @return （機器接続時）コントローラが保持するコマンド値。
	 */
	public int getBicycleControllerCommand()
	{
		// This is 1 for power analysis, 3 for time trial, 6 for both physical-fitness modes, and 2
		// for every other mode.
		return _bikeCtrlCmd;
	}
}
