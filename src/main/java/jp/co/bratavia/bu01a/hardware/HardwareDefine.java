/*
 * Gathers hardware constants and static helpers around them. It converts temperatures between
 * Celsius and the hardware's 0.01 K integers, and maps stop-state values to and from names. It
 * also turns hardware type or model numbers into a Mass or Pro category and picks that category's
 * limits. The current maximum torque and power are kept as process-wide static state through
 * setters that also cache the floored integer value. The stop-state name array and reverse hash
 * are built lazily on first use and reused afterwards.
 */
package jp.co.bratavia.bu01a.hardware;

import java.util.HashMap;

import jp.co.bratavia.lib.util.MethodLog;

// ##########################################################################

/**
 * 定数や特別なアルゴリズムの共通化等
 */
public class HardwareDefine {

	// ------------------------------------------------
	// Constants::Public
	public static final int DEVICE_VENDOR_ID = 0x403;	// FTDIのベンダーID
	public static final int DEVICE_PRODUCT_ID = 0x6015;	// FTDIのプロダクトID

	/**
	 * Torque and power limits per category; getCategoryMaxTorque and getCategoryMaxPower return
	 * these float values.
	 */
	public static final float MIN_TORQUE = 0.5f;
	public static final float MAX_TORQUE_BU01_MASS = 13.0f;
	public static final float MAX_TORQUE_BU01_PRO = 16.0f;

	public static final float MIN_POWER = 40.0f;
	public static final float MAX_POWER_BU01_MASS = 1500.0f;
	public static final float MAX_POWER_BU01_PRO = 2200.0f;

	/**
	 * Integer parts of the matching float maxima above, for callers that need whole-number limits
	 * without calling Math.floor.
	 */
	public static final int FLOORED_MAX_TORQUE_BU01_MASS = 13;
	public static final int FLOORED_MAX_TORQUE_BU01_PRO = 16;
	public static final int FLOORED_MAX_POWER_BU01_MASS = 1500;
	public static final int FLOORED_MAX_POWER_BU01_PRO = 2200;

	/**
	 * Allowed pedal speed range in revolutions per minute.
	 */
	public static final float MIN_RPM = 40.0f;
	public static final float MAX_RPM = 300.0f;

	// ------------------------------------------------
	// Constants::Type

	/** 現在のハードウェアタイプ番号 */
	public static final int CURRENT_HARDWARE_TYPE = 100;

	/** ハードウェアステータスの最大値 */
	public static final short HARDWARE_STATUS_MAX = 9;

	// ------------------------------------------------
	// Constants::Type

	/** 無効 */
	public static final int HARDWARE_TYPE_INVALID = 0;
	/** Massの最低値 */
	public static final int HARDWARE_TYPE_BU01_MASS_START = 100;
	/** Massの最大値 */
	public static final int HARDWARE_TYPE_BU01_MASS_END = 199;
	/** Proの最低値 */
	public static final int HARDWARE_TYPE_BU01_PRO_START = 200;
	/** Proの最大値 */
	public static final int HARDWARE_TYPE_BU01_PRO_END = 299;

	// ------------------------------------------------
	// Constants::HardwareCategory

	/** BU-01 Mass */
	public static final int HARDWARE_CATEGORY_BU01_MASS    = 0;
	/** BU-01 Pro */
	public static final int HARDWARE_CATEGORY_BU01_PRO     = 1;
	/** その他(エラー) */
	public static final int HARDWARE_CATEGORY_OTHER        = -1;

	// ------------------------------------------------
	// Constants::ProgressStyle

	/** プログレススタイルの最大値 */
	public static final short PROGRESS_STYLE_MAX     = 2;

	// ------------------------------------------------
	// Constants::CBus

	/** CBus共通データ部分 */
	public static final byte CBUS_MASK_BASE	               = (byte)(0xA0);

	/** センサーデータ */
	public static final byte CBUS_MASK_SENSOR              = 0x0001;
	/** センサー使用中 */
	public static final byte CBUS_MASK_SENSOR_USING        = 0x0002;
	/** センサー接続完了 */
	public static final byte CBUS_MASK_SENSOR_CONNECTED    = 0x0004;
	/** 電源ON */
	public static final byte CBUS_MASK_POWER               = 0x0008;
	/** ペダルセンサーパルスの最大値 */
	public static final byte PEDAL_SENSOR_PULSE_MAX        = 9;

	// ------------------------------------------------
	// Constants::CommandCode

	/** コマンドコード_回転制御 */
	public static final char COMMAND_CODE_TORQUE           = 'N';
	/** コマンドコード_ハードウェア検査 */
	public static final char COMMAND_CODE_INSPECTION_CALIBRATION = 'A';
	/** コマンドコード_パラメータ設定完了 */
	public static final char COMMAND_CODE_END              = 'E';
	/** コマンドコード_空廻し */
	public static final char COMMAND_CODE_POWER            = 'W';
	/** コマンドコード_ハードウェア設定Q */
	public static final char COMMAND_CODE_HARDWARE_INFO    = 'Q';

	// ------------------------------------------------
	// Constants::DataCode

	public static final byte DATA_CODE_PROGRESS = 79;
	/**
	 * Data codes as byte values; these are separate from the char command codes above.
	 */
	public static final byte DATA_CODE_PEDAL = 80;
	public static final byte DATA_CODE_HARDWARE = 83;
	public static final byte DATA_CODE_TIMER = 84;
	public static final byte DATA_CODE_ERROR = 88;
	public static final byte DATA_CODE_WARNING = 89;

	// ------------------------------------------------
	// Constants::CommandParam

	/** ハードウェアタイプ */
	public static final int COMMAND_PARAM_HARDWARE_TYPE       = 0x00;
	/** ギヤ比 */
	public static final int COMMAND_PARAM_GEAR_RATIO          = 0x01;
	/** センサー位置 */
	public static final int COMMAND_PARAM_SENSOR_POSITION     = 0x02;
	/** 計測機モデル */
	public static final int COMMAND_PARAM_WEIGHT_MACHINE_TYPE = 0x03;
	/** トルク上限 */
	public static final int COMMAND_PARAM_TORQUE_MAX          = 0x04;
	/** 馬力上限 */
	public static final int COMMAND_PARAM_POWER_MAX           = 0x05;
	/** ロータ温度 */
	public static final int COMMAND_PARAM_ROTOR_TEMPERATURE   = 0x06;
	/** ステーター温度 */
	public static final int COMMAND_PARAM_STATER_TEMPERATURE  = 0x07;
	/** センサー接続確認用のマスクパターン */
	public static final int COMMAND_PARAM_SENSOR_CONNECTION_BITS = 0x08;
	/** ファン制御 */
	public static final int COMMAND_PARAM_COOLING_FAN = 0x09;
	/** 計測機接続 */
	public static final int COMMAND_PARAM_WEIGHT_MACHINE_CONNECT = 0x0a;

	/** パラメータ開始 */
	public static final int COMMAND_PARAM_START = COMMAND_PARAM_HARDWARE_TYPE;
	/** パラメータ終了 */
	public static final int COMMAND_PARAM_END = COMMAND_PARAM_WEIGHT_MACHINE_CONNECT;

	/** ICトルクの正常判断 */
	public static final int COMMAND_PARAM_IC_TORQUE_INSPECTION  = 0;
	/** ICトルクの調整 */
	public static final int COMMAND_PARAM_IC_TORQUE_CALIBRATION = 1;
	/** ICの検査 */
	public static final int COMMAND_PARAM_IC_ASSEMBLY_INSPECTION = 2;

	// ------------------------------------------------
	// Constants::SensorConnection

	/** ペダル重圧センサー検査 */
	public static final int SENSOR_CONNECTION_MASK_WEIGHT_SENSOR = 0x01;
	/** ペダルポジションセンサー検査 */
	public static final int SENSOR_CONNECTION_MASK_PEDAL_SENSOR  = 0x02;
	/** センサー検出結果のマスク */
	public static final int SENSOR_CONNECTION_MASKS = 3;

	// ------------------------------------------------
	// Constants::FanControl

	/** 冷却Fan用のマスクビット */
	public static final int COOLING_FAN_MASK = 0x01;

	// ------------------------------------------------
	// Constants::Sensors

	/** 1回転あたりの距離 */
	public static final float DISTANCE_PER_ROLLING = 6.0f;

	/** ペダルパルス数 */
	public static final int PEDAL_PULSE_COUNT = 10;
	/** R", Kp" 計算用の初期センサーポジション */
	public static final float DEFAULT_SENSOR_POSITION = 60.0f;
	/** ペダルポジションが有効でない場合の値 */
	public static final int PEDAL_POSITION_INVALID = -1;
	/** 計測機が有効でない場合の値 */
	public static final int WEIGHT_MACHINE_INVALID = -1;
	/** ＩＣ型計測器 */
	public static final int WEIGHT_MACHINE_TYPE_ELECTRIC_CURRENT = 0;
	/** 発電型計測器 */
	public static final int WEIGHT_MACHINE_TYPE_POWER_GENERATION = 1;

	// ------------------------------------------------
	// Constants::ErrorCode

	/** エラー時のAPIが返す値 */
	public static final int ERROR_CODE_NIL = -1;
	/** 不正なハードウェアもしくはコマンド実行時 */
	public static final int ERROR_CODE_ILLEGAL_HARDWARE = 100;
	/** アップデートが不可能な場合のエラー */
	public static final int ERROR_CODE_FIRMWARE_UPDATE_UNSUPPORTED = 101;
	/** ハードウェアから応答が無かった場合 */
	public static final int ERROR_CODE_HARDWARE_NOT_RESPONSE = 30;
	/** ハードウェアが認識されなかった場合 */
	public static final int ERROR_CODE_HARDWARE_NOT_EXISTS = 200;

	/** 警告コードロータ */
	public static final int WARNING_CODE_ROTER_TEMPERATURE_OVER = 301;
	/** 過警告コードステーター */
	public static final int WARNING_CODE_STATER_TEMPERATURE_OVER = 302;

	/** ローター温度警告の温度表示 */
	public static final int ROTER_WARNING_TEMPERATURE = 120;
	/** ローター温度エラー時の温度表示 ＊ＩＣトルク */
	public static final int ROTER_ERROR_TEMPERATURE = 130;

	/** ステーターの温度警告の温度 */
	public static final int STATER_WARNING_TEMPERATURE = 100;
	/** ステーターの温度エラー時の温度表示 ＊発電機 */
	public static final int STATER_ERROR_TEMPERATURE = 110;

	// ------------------------------------------------
	// ------------------------------------------------

		/** 不慣性モーメントと負荷抵抗とが含まれた値 */
	public static final double MOMENTUM = 6.326;

	/** コマンド群Ｑで受け取る温度のデフォルト値 */
	public static final float DEFAULT_TEMPERTURE = 20.0f;

	/** 温度値をAPIが受け取るときのエラー値 */
	public static final int ROTOR_TEMPERTURE_ERROR = 0xffff;

	/** 温度値をAPIが受け取るときのエラー値 */
	public static final int STATER_TEMPERTURE_ERROR = 0xffff;

	/**
	 * 摂氏の温度値をハードウェアの温度値(0.01K単位)へ変換する
	 * @param temperture
	 */
	public static final int reconvertTemperture(float temperture) {
		// Celsius to 0.01 K units: 27315 + t * 2500 / 25 equals 27315 + t * 100, truncated by the
		// int cast. Example: 20.0 gives 29315. NaN maps to the error value 0xffff, which
		// convertRotorTemperature and convertStaterTemperature turn back into NaN.
		return (Float.isNaN(temperture)) ?
				ROTOR_TEMPERTURE_ERROR :
				(int)(27315 + temperture * 2500 / 25);
	}

	// ------------------------------------------------
	// Constants::StopState

	/** ストップステート:無し */
	public static final int STOP_STATE_NIL = 0;
	/** ストップステート:ユーザーリクエスト */
	public static final int STOP_STATE_USER_REQUEST                       = STOP_STATE_NIL + 1;
	/** ストップステート:タイムアウト */
	public static final int STOP_STATE_TIME_OUT                           = STOP_STATE_NIL + 2;
	/** ストップステート:最大心拍到達 */
	public static final int STOP_STATE_MAX_BPM                            = STOP_STATE_NIL + 3;
	/** ストップステート:目標消費カロリー到達 */
	public static final int STOP_STATE_TARGET_CALORIE                     = STOP_STATE_NIL + 4;
	/** ストップステート:ＲＰＭ判定の停止 */
	public static final int STOP_STATE_MINIMUM_RPM_NOT_REACHED            = STOP_STATE_NIL + 5;
	/** ストップステート:ステージ認証をクリア */
	public static final int STOP_STATE_HR_75OVER_OK                       = STOP_STATE_NIL + 6;
	/** ストップステート:時間到達 */
	public static final int STOP_STATE_TIME_UP                            = STOP_STATE_NIL + 6;
	/** ストップステート:仕事量到達 ...  ＊有効なストップステートでない。ストップ回数の加算のみ */
	public static final int STOP_STATE_OVER_WORK                          = STOP_STATE_NIL + 7;
	/** ストップステート:ペダル40超過 */
	public static final int STOP_STATE_PEDAL_40OVER                       = STOP_STATE_NIL + 7;
	/** ストップステート:ＲＰＭ到達 ... ＊有効なストップステートでない。ストップ回数の加算のみ */
	public static final int STOP_STATE_OVER_RPM                           = STOP_STATE_NIL + 7;
	/** ストップステート:回転距離到達 ...  ＊有効なストップステートでない。ストップ回数の加算のみ */
	public static final int STOP_STATE_OVER_DISTANCE                      = STOP_STATE_NIL + 8;
	/**
	 * Several stop-state names share one number, such as 8 for STOP_STATE_OVER_DISTANCE,
	 * STOP_STATE_HR_75UNDER and STOP_STATE_STEP_HR_OVER. The number alone therefore cannot say
	 * which name applies, and the meaning depends on the context in which the state was recorded.
	 */
	public static final int STOP_STATE_HR_75UNDER                         = STOP_STATE_NIL + 8;
	public static final int STOP_STATE_STEP_HR_OVER                       = STOP_STATE_NIL + 8;
	public static final int STOP_STATE_75OVER                             = STOP_STATE_NIL + 9;
	public static final int STOP_STATE_STEP_HR_40UNDER                    = STOP_STATE_NIL + 9;
	public static final int STOP_STATE_KP_OVER3_HR                        = STOP_STATE_NIL + 10;
	public static final int STOP_STATE_STEP_HR_40UNDER_30SECOND           = STOP_STATE_NIL + 10;
	public static final int STOP_STATE_KPHR_CALC_A_UNDER_0                = STOP_STATE_NIL + 11;
	public static final int STOP_STATE_STEP_HR_TOO_UNDER                  = STOP_STATE_NIL + 11;
	public static final int STOP_STATE_KPHR_CALC_A_OR_HRVO2_CALC_ERRORS   = STOP_STATE_NIL + 12;
	public static final int STOP_STATE_STEP_HR_TOO_OVER                   = STOP_STATE_NIL + 12;
	public static final int STOP_STATE_KPHR_CALC_R_OVER_0                 = STOP_STATE_NIL + 13;
	public static final int STOP_STATE_STEP_HR_KP_CALC_ERROR              = STOP_STATE_NIL + 13;
	public static final int STOP_STATE_PWC75HRMAX_UNDER_0                 = STOP_STATE_NIL + 14;
	public static final int STOP_STATE_PWC75HRMAX_OVER_1000               = STOP_STATE_NIL + 15;
	public static final int STOP_STATE_VO2_75HRMAX_OVER_9999              = STOP_STATE_NIL + 16;
	public static final int STOP_STATE_VO2_75HRMAX_UNDER_0                = STOP_STATE_NIL + 17;
	public static final int STOP_STATE_VO2MAX_OVER_9999                   = STOP_STATE_NIL + 18;
	public static final int STOP_STATE_VO2MAX_UNDER_0                     = STOP_STATE_NIL + 19;
	public static final int STOP_STATE_HEART_RATE_STATE_ERROR             = STOP_STATE_NIL + 20;
	public static final int STOP_STATE_KPHR_HR_CONTINUE_90SECOND          = STOP_STATE_NIL + 21;
	/**
	 * Equals the highest numbered stop state, STOP_STATE_KPHR_HR_CONTINUE_90SECOND at 21.
	 */
	public static final int STOP_STATE_COUNT = STOP_STATE_NIL + 21;

	/**
	 * For 7 through 20, each EXTEND_n value equals the index of the "EXTEND_n" string in the
	 * stop-state array, so the name conversions return these numbers. Values from
	 * STOP_STATE_EXTEND_14 (21) upward have no entry there.
	 */
	public static final int STOP_STATE_EXTEND_0 = 7;
	public static final int STOP_STATE_EXTEND_1 = 8;
	public static final int STOP_STATE_EXTEND_2 = 9;
	public static final int STOP_STATE_EXTEND_3 = 10;
	public static final int STOP_STATE_EXTEND_4 = 11;
	public static final int STOP_STATE_EXTEND_5 = 12;
	public static final int STOP_STATE_EXTEND_6 = 13;
	public static final int STOP_STATE_EXTEND_7 = 14;
	public static final int STOP_STATE_EXTEND_8 = 15;
	public static final int STOP_STATE_EXTEND_9 = 16;
	public static final int STOP_STATE_EXTEND_10 = 17;
	public static final int STOP_STATE_EXTEND_11 = 18;
	public static final int STOP_STATE_EXTEND_12 = 19;
	public static final int STOP_STATE_EXTEND_13 = 20;
	public static final int STOP_STATE_EXTEND_14 = 21;
	public static final int STOP_STATE_EXTEND_15 = 22;
	public static final int STOP_STATE_EXTEND_16 = 23;
	public static final int STOP_STATE_EXTEND_17 = 24;
	public static final int STOP_STATE_EXTEND_18 = 25;
	public static final int STOP_STATE_EXTEND_19 = 26;
	public static final int STOP_STATE_EXTEND_20 = 27;
	public static final int STOP_STATE_EXTEND_21 = 29;
	public static final int STOP_STATE_EXTEND_22 = 30;
	public static final int STOP_STATE_EXTEND_23 = 31;

	/**
	 * Static and shared by all callers; these hold 0 and 0 until a setter is called with a
	 * different value.
	 */
	private static float _maxTorque;
	private static int _flooredMaxTorque;

	private static float _maxPower;
	private static int _flooredMaxPower;

	/** 正常トルクの最大値 */
	public static float getMaxTorque() {
		return _maxTorque;
	}
	public static void setMaxTorque(float maxTorque) {
		// An unchanged value returns early so the floored copy is not recomputed. A first call
		// with 0 also returns here, which is consistent because both fields already hold 0.
		if (maxTorque == _maxTorque){ 
			return;
		}
		_maxTorque = maxTorque;
		// Math.floor rounds toward negative infinity, so 13.9 gives 13 and -0.5 gives -1, where a
		// plain int cast would give 0.
		_flooredMaxTorque = (int)Math.floor(maxTorque);
	}
	/**
	 * 切り捨てた正常トルクの最大値を返す
	 */
	public static int getFlooredMaxTorque(){
		return _flooredMaxTorque;
	}

	/** 正常馬力の最大値 */
	public static float getMaxPower() {
		return _maxPower;
	}
	public static void setMaxPower(float maxPower) {
		if (maxPower == _maxPower){
			return;
		}
		_maxPower = maxPower;
		_flooredMaxPower = (int)Math.floor(maxPower);
	}
	/**
	 * 切り捨てた正常馬力の最大値を返す
	 */
	public static int getFlooredMaxPower(){ 
		return _flooredMaxPower;
	}

	/** 文字列生成とStopState値の検索・定義のための領域 */
	private static String[] _stopStateArray;
	/** StopState値の検索・定義のための領域 */
	private static HashMap<String, Integer> _stopStateHash;

	/** StopState文字列群を返す。 ＊値の検索のみ */
	private static String[] getCreateStopStateArray() {
		// Built on first call and reused afterwards. Its 21 names sit at indices 0 to 20, so each
		// name's index is its stop-state number.
		if (_stopStateArray == null) {
			_stopStateArray = new String[] {
				"NIL", "USER_REQUEST", "TIME_OUT", "MAX_BPM", "TARGET_CALORIE",
				"MINIMUM_RPM_NOT_REACHED", "TIME_UP", "EXTEND_0", "EXTEND_1",
				"EXTEND_2", "EXTEND_3", "EXTEND_4", "EXTEND_5", "EXTEND_6", "EXTEND_7",
				"EXTEND_8", "EXTEND_9", "EXTEND_10", "EXTEND_11", "EXTEND_12", "EXTEND_13"
			};
		}
		return _stopStateArray;
	}
	/** StopState文字列群をKeyとして値を返す。 ＊値の検索のみ  */
	private static HashMap<String, Integer> getCreateStopStateHash() {
		// Maps each name to its array index, so convertToStopState reverses
		// convertToStopStateString for 0 through 20.
		if (_stopStateHash == null) {
			String[] array = getCreateStopStateArray();
			int count = array.length;
			_stopStateHash = new HashMap<String, Integer>(count);
			for (int i = 0; i < count; i++) {
				_stopStateHash.put(array[i], i);
			}
		}
		return _stopStateHash;
	}
	/**
	 * stopStateをString型へ変換 .... 0,1,...,20 -> NIL, USER_REQUEST,... ,EXTEND_13
	 * @param stopState
	 * @return
	 */
	public static String convertToStopStateString(int stopState) {
		try {
			// A value outside 0 to 20, negative or 21 and above, throws here and is reported as
			// "NIL", the same string as a real STOP_STATE_NIL.
			return getCreateStopStateArray()[stopState];
		} catch (ArrayIndexOutOfBoundsException e) {
			MethodLog.e("stopState(%d)が不当", stopState);
			return "NIL";
		}
	}
	/**
	 * String型のstopStateをint型へ変換 .... NIL, USER_REQUEST,...  EXTEND_13 -> 0,1,...,20
	 * @param stopStateName
	 * @return
	 */
	public static int convertToStopState(String stopStateName) {
		// An unknown name, or null (HashMap accepts a null key and finds no entry), logs an error
		// and yields -1.
		Integer param = getCreateStopStateHash().get(stopStateName);
		if (param == null) {
			MethodLog.e("StopState文字列 %s が不当", stopStateName);
			return -1;
		}
		return param;
	}

	/** モデル番号からハードウェアカテゴリがMassなのかProなのかを判定 */
	public static int getHardwareCategoryWithModel(int hardwareType) {
		// Works on model numbers rather than hardware type ranges: 0 and 2 are Mass, 1 is Pro, and
		// anything else is logged and reported as OTHER.
		switch (hardwareType) {
			case 0:
			case 2:
				return HARDWARE_CATEGORY_BU01_MASS;
			case 1:
				return HARDWARE_CATEGORY_BU01_PRO;
		}

		MethodLog.e("モデル(%d)はハードウェアカテゴリに変換できない", hardwareType);
		return HARDWARE_CATEGORY_OTHER;
	}

	/** HardwareTypeをカテゴリに変換する */
	public static int convertHardwareTypeToCategory(int hardwareType) {
		// Type ranges are inclusive. Example: 150 gives Mass and 250 gives Pro, while
		// HARDWARE_TYPE_INVALID (0) or 300 gives OTHER without logging.
		if ( HARDWARE_TYPE_BU01_MASS_START <= hardwareType && hardwareType <= HARDWARE_TYPE_BU01_MASS_END ) {
			return HARDWARE_CATEGORY_BU01_MASS;
		} else if ( HARDWARE_TYPE_BU01_PRO_START <= hardwareType && hardwareType <= HARDWARE_TYPE_BU01_PRO_END ) {
			return HARDWARE_CATEGORY_BU01_PRO;
		} else {
			return HARDWARE_CATEGORY_OTHER;
		}
	}

	/** ハードウェアの温度値(0.01K単位)を摂氏へ変換する */
	private static float convertTemperture(int reverseTemperture) {
		// Inverse of reconvertTemperture, equal to (v - 27315) / 100. The float cast happens
		// before the division, so fractions are kept; 29340 gives 20.25.
		return (float)(reverseTemperture - 27315) * 25 / 2500;
	}

	/** ロータ温度の変換 ＊無効な値(ハードウェアから返る)を考慮した変換 */
	public static float convertRotorTemperature(int reverseTemperture) {
		// The hardware error value 0xffff becomes NaN, which completes the round trip with
		// reconvertTemperture.
		return (reverseTemperture != ROTOR_TEMPERTURE_ERROR) ?
				convertTemperture(reverseTemperture) : Float.NaN;
	}

	/** ステーター温度の変換 ＊無効な値(ハードウェアから返る)を考慮した変換 */
	public static float convertStaterTemperature(int reverseTemperture) {
		return (reverseTemperture != STATER_TEMPERTURE_ERROR) ?
				convertTemperture(reverseTemperture) : Float.NaN;
	}

	/** カテゴリに対する最大馬力を返す */
	public static float getCategoryMaxPower(int category) {
		// Every category other than Pro, including OTHER, gets the Mass limit.
		switch (category) {
			case HARDWARE_CATEGORY_BU01_PRO:
				return MAX_POWER_BU01_PRO;
			default:
				return MAX_POWER_BU01_MASS;
			}
	}

	/** カテゴリに対する最大トルクを返す */
	public static float getCategoryMaxTorque(int category) {
		switch (category) {
		case HARDWARE_CATEGORY_BU01_PRO:
			return MAX_TORQUE_BU01_PRO;
		default:
			return MAX_TORQUE_BU01_MASS;
		}
	}

	/** Hardware制御用コマンドのパラメータか */
	public static boolean isCommandParam(int param) {
		// Accepts the 11 parameter codes from 0x00 to 0x0a inclusive.
		return COMMAND_PARAM_START <= param &&
				param <= COMMAND_PARAM_END;
	}
	/** ハードウェアカテゴリか判定する */
	public static boolean isHardwareCategory(int category) {
		// Only Mass (0) and Pro (1) pass; OTHER (-1) and any other number fail.
		return category == HARDWARE_CATEGORY_BU01_MASS ||
				category == HARDWARE_CATEGORY_BU01_PRO;
	}
}
