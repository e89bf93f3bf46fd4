/*
 * Holds the application's fixed settings as static fields: feature switches, file names and
 * extensions, input ranges with their defaults, and integer codes for file categories, modes, goal
 * types, data types, heart-rate states and models. It also has a few static helpers that classify
 * and translate those codes. File category codes form one consecutive block counted from
 * FILE_CATEGORY_START, with program categories first and then data categories; the helpers test a
 * category either by range or by switch. getModeWithFileCategory and
 * getProgramTypeWithFileCategory map a category to a mode or a program type. When a category has
 * no mapping, they log an error through MethodLog with a StringTool-formatted message and return
 * MODE_NIL or PROGRAM_TYPE_NIL. The helpers read only these static fields and keep no other state,
 * so they can be called in any order.
 */
package jp.co.bratavia.bu01a;

import jp.co.bratavia.lib.lang.StringTool;
import jp.co.bratavia.lib.util.MethodLog;

/**
 * アプリケーション定義値
 *
 */
public class AppDefine {

	///////////////////////////////////
	// 基本情報
	//

	/**
	 * アプリケーション名(パス)
	 */
	public static final String APK_NAME = "bu01";

	/**
	 * パスヘッダー
	 */
	public static final String PATH_HEADER = APK_NAME;

	/**
	 * デフォルト言語コード
	 */
	public static final String DEFAULT_COUNTRY_CODE = "ja";

	/**
	 * THAT無し
	 */
	public static final String DEFAULT_THAT_NAME = "0000";

	/**
	 * THAT有り
	 */
	public static final String SUPER_THAT_NAME = "OCL084";

	/**
	 * 開発モード
	 */
	public static final boolean IS_DEVELOPMENT_MODE = false;

	/**
	 * エラー窓デバッグ
	 */
	public static final boolean IS_ERROR_DEBUGGING = false;

	/**
	 * ハードウエアを必要とする
	 */
	public static final boolean IS_HARDWARE_REQUIRED = true;

	/**
	 * 身体測定時の開発者向けのエラーモーダル表示
	 */
	public static final boolean IS_PHYSICAL_FITNESS_ERROR_DEBUGGING_ENABLED = false;

	/**
	 * テーブルの表示検証モード
	 */
	public static final boolean IS_TABLE_DISPLAY_DEBUGGING_ENABLED = false;

	/**
	 * ファイル選択モード
	 */
	public static final boolean IS_TABLET_FILE_MODE = true;

	/**
	 * 電源管理有効
	 */
	public static final boolean IS_POWER_MANAGEMENT_ENABLED = true;


	///////////////////////////////////
	// ファイル関連
	//

	/**
	 * リストファイルの名前
	 */
	public static final String LIST_FILE_NAME = "list";

	/**
	 * リストファイルの拡張子
	 */
	public static final String LIST_EXTENSION = "txt";

	/**
	 * JSONファイル拡張子
	 */
	public static final String JSON_FILE_EXTENSION = "json";

	/**
	 * バイナリファイル拡張子
	 */
	public static final String BINARY_FILE_EXTENSION = "dat";

	/**
	 * プリファレンスファイル名
	 */
	public static final String PREFERENCES_FILE_NAME = "Prefs";

	/**
	 * ファイル情報最大数
	 */
	public static final int MAX_FILE_INFO_COUNT = 10000;

	/**
	 * エクスポートフォルダ接頭辞
	 */
	public static final String EXPORT_PATH_HEADER = "OC_LABO";

	/**
	 * ファイルカテゴリ フォルダ
	 */
	public static final int FILE_CATEGORY_START 					= 0;
	/**
	 * Sits one below FILE_CATEGORY_START, so isFileCategory rejects it. It has no case in either
	 * mapping switch, so getModeWithFileCategory returns MODE_NIL and
	 * getProgramTypeWithFileCategory returns PROGRAM_TYPE_NIL, each with an error log.
	 */
	public static final int FILE_CATEGORY_NIL 						= FILE_CATEGORY_START - 1;
	/**
	 * Program categories take offsets 0 to 8 and data categories 9 to 22. The codes are
	 * consecutive, so inserting one in the middle shifts every later value, and any number
	 * computed from the old layout then names a different category.
	 */
	public static final int FILE_CATEGORY_PROGRAM_CUSTOMIZE			= FILE_CATEGORY_START;
	public static final int FILE_CATEGORY_PROGRAM_POWER_TEST 		= FILE_CATEGORY_START +1;
	public static final int FILE_CATEGORY_PROGRAM_INTERVAL 			= FILE_CATEGORY_START +2;
	public static final int FILE_CATEGORY_PROGRAM_INTERMITTENT_TEST = FILE_CATEGORY_START +3;
	public static final int FILE_CATEGORY_PROGRAM_WATT_CUSTOMIZE	= FILE_CATEGORY_START +4;
	public static final int FILE_CATEGORY_PROGRAM_WINGATE			= FILE_CATEGORY_START +5;
	public static final int FILE_CATEGORY_PROGRAM_POWER_ANALYSIS	= FILE_CATEGORY_START +6;
	public static final int FILE_CATEGORY_PROGRAM_POWER_TRAINING	= FILE_CATEGORY_START +7;
	/**
	 * Offset 8 is not listed in isFileCategoryProgram, getProgramTypeWithFileCategory or
	 * hasProgramCategoryInterval, and getModeWithFileCategory has no case for it. As a result it
	 * maps to MODE_NIL and PROGRAM_TYPE_NIL, and isFileCategoryResult counts it as a result
	 * category.
	 */
	public static final int FILE_CATEGORY_PROGRAM_HR_CONTROL		= FILE_CATEGORY_START +8;
	/**
	 * First data category; from here through FILE_CATEGORY_DATA_WATT_CONTROL every code is a
	 * result category to isFileCategoryResult.
	 */
	public static final int FILE_CATEGORY_DATA_CUSTOMIZE			= FILE_CATEGORY_START +9;
	public static final int FILE_CATEGORY_DATA_INTERVAL				= FILE_CATEGORY_START +10;
	public static final int FILE_CATEGORY_DATA_INTERMITTENT_TEST	= FILE_CATEGORY_START +11;
	public static final int FILE_CATEGORY_DATA_TIMETRIAL_TEST		= FILE_CATEGORY_START +12;
	public static final int FILE_CATEGORY_DATA_WINGATE_TEST			= FILE_CATEGORY_START +13;
	public static final int FILE_CATEGORY_DATA_POWER_TEST			= FILE_CATEGORY_START +14;
	public static final int FILE_CATEGORY_DATA_POWER_ANALYSIS		= FILE_CATEGORY_START +15;
	public static final int FILE_CATEGORY_DATA_WATT_CUSTOMIZE		= FILE_CATEGORY_START +16;
	public static final int FILE_CATEGORY_DATA_PHYSICAL_FITNESS		= FILE_CATEGORY_START +17;
	public static final int FILE_CATEGORY_DATA_STEP_PHYSICAL_FITNESS	= FILE_CATEGORY_START +18;
	public static final int FILE_CATEGORY_DATA_POWER_TRAINING		= FILE_CATEGORY_START +19;
	public static final int FILE_CATEGORY_DATA_HR_CONTROL			= FILE_CATEGORY_START +20;
	public static final int FILE_CATEGORY_DATA_TORQUE_CONTROL		= FILE_CATEGORY_START +21;
	/**
	 * Last data category, offset 22; FILE_CATEGORY_END aliases it, so it is the top of the range
	 * isFileCategory accepts.
	 */
	public static final int FILE_CATEGORY_DATA_WATT_CONTROL			= FILE_CATEGORY_START +22;

	// ファイルカテゴリ範囲(FILE_CATEGORY_END)の外
	public static final int FILE_CATEGORY_PREFERENCES 				= FILE_CATEGORY_START +23;

	/**
	 * Inclusive upper bound used by isFileCategory, equal to 22, while FILE_CATEGORY_PREFERENCES
	 * (23) lies one past it. A category added after FILE_CATEGORY_DATA_WATT_CONTROL needs this
	 * alias moved to it, or isFileCategory will reject it.
	 */
	public static final int FILE_CATEGORY_END						= FILE_CATEGORY_DATA_WATT_CONTROL;


	////////////////////////////////////
	// 各種パラメータ
	//

	/**
	 * 下限トルク
	 */
	public static final float MIN_TORQUE = 0.0f;

	/**
	 * 上限ワットトルク
	 */
	public static final float MAX_WATT_TORQUE = 22.6f;

	/**
	 * 下限ワットトルク
	 */
	public static final float MIN_WATT_TORQUE = 1.f;

	/**
	 * 初期ワットトルク
	 */
	public static final float INIT_WATT_TORQUE = 7.5f;

	/**
	 * ワットトルク用スライダー倍率
	 */
	public static final int SLIDER_MULTIPLIER_WATT_TORQUE = 10;

	/**
	 * 初期トルク
	 */
	public static final float INIT_TORQUE = 1.f;

	/**
	 * 上限体重
	 */
	public static final float MAX_WEIGHT = 140.f;

	/**
	 * 下限体重
	 */
	public static final float MIN_WEIGHT = 30.f;

	/**
	 * 初期体重
	 */
	public static final float INIT_WEIGHT = 60.f;

	/**
	 * 体重用スライダー倍率
	 */
	public static final int SLIDER_MULTIPLIER_WEIGHT = 10;

	/**
	 * 上限年齢
	 */
	public static final int MAX_OLD = 80;

	/**
	 * 下限年齢
	 */
	public static final int MIN_OLD = 13;

	/**
	 * 初期年齢
	 */
	public static final int INIT_OLD = 40;

	/**
	 * 性別
	 */
	public static final int GENDER_MALE = 0;
	public static final int GENDER_FEMALE = 1;

	/**
	 * Xスケール上限
	 */
	public static final int MAX_GRAPH_H_SCALE = 2;

	/**
	 * Xスケール初期値
	 */
	public static final int INIT_GRAPH_H_SCALE = 0;

	/**
	 * Yスケール上限
	 */
	public static final int MAX_GRAPH_V_SCALE = 2;

	/**
	 * Yスケール初期値
	 */
	public static final int INIT_GRAPH_V_SCALE = 0;

	/**
	 * ハンドル位置下限
	 */
	public static final int MIN_HANDLE_POSITION = 0;

	/**
	 * パワー解析グラフスケール上限
	 */
	public static final int MAX_POWER_ANALYSIS_GRAPH_SCALE = 5;

	/**
	 * パワー解析グラフスケール初期値
	 */
	public static final int INIT_POWER_ANALYSIS_GRAPH_SCALE = 3;

	/**
	 * メーター角度
	 */
	public static final int METER_DEGREE_INDEX_MIN = 0;
	/**
	 * The meter angle index runs 0 to 2 inclusive, giving three positions, and the initial index
	 * is the minimum.
	 */
	public static final int METER_DEGREE_INDEX_MAX = 2;
	public static final int METER_DEGREE_INDEX_INIT = METER_DEGREE_INDEX_MIN;

	/**
	 * ハンドル位置上限
	 */
	public static final int MAX_HANDLE_POSITION = 193;

	/**
	 * ハンドル位置初期値
	 */
	public static final int INIT_HANDLE_POSITION = 0;

	/**
	 * ハンドル高さ上限
	 */
	public static final int MAX_HANDLE_HEIGHT = 740;

	/**
	 * ハンドル高さ下限
	 */
	public static final int MIN_HANDLE_HEIGHT = 0;

	/**
	 * ハンドル高さ初期値
	 */
	public static final int INIT_HANDLE_HEIGHT = 0;

	/**
	 * シート位置上限
	 */
	public static final int MAX_SEAT_POSITION = 136;

	/**
	 * シート位置下限
	 */
	public static final int MIN_SEAT_POSITION = 0;

	/**
	 * シート位置初期値
	 */
	public static final int INIT_SEAT_POSITION = 0;

	/**
	 * シート高さ上限
	 */
	public static final int MAX_SEAT_HEIGHT = 850;

	/**
	 * シート高さ下限
	 */
	public static final int MIN_SEAT_HEIGHT = 0;

	/**
	 * シート高さ初期値
	 */
	public static final int INIT_SEAT_HEIGHT = 0;

	/**
	 * シート角度上限
	 */
	public static final float MAX_SEAT_ANGLE = 10.f;

	/**
	 * シート角度下限
	 */
	public static final float MIN_SEAT_ANGLE = -10.f;

	/**
	 * シート角度初期値
	 */
	public static final float INIT_SEAT_ANGLE = 0.f;

	/**
	 * 電源管理有効時スリープまで時間値
	 *
	 * 秒単位
	 */
	public static final int MIN_SLEEP_SECONDS = 300;     // 5分
	/**
	 * Sleep delay range is 300 to 1800 seconds; the default takes the shortest, 300.
	 */
	public static final int MAX_SLEEP_SECONDS = 1800;    // 30分
	public static final int INIT_SLEEP_SECONDS = MIN_SLEEP_SECONDS;

	/**
	 * 最大記録時間（秒）
	 *
	 * =3時間
	 */
	public static final int MAX_RECORDING_TIME = 10800;

	/**
	 * 最大イベントフラグ処理数
	 */
	public static final int MAX_EVENT_FLAG_COUNT = 40;

	/**
	 * マイオートトルク用
	 */
	public static final int SLIDER_MULTIPLIER_TORQUE = 10;

	/**
	 * マイオート設定開始初期値
	 */
	public static final float INIT_CUSTOMIZE_TORQUE = 1.f;
	/**
	 * Same start value as INIT_WATT_CUSTOMIZE_PROGRAM_TIME, so both customize setups begin with an
	 * equal program time.
	 */
	public static final float INIT_CUSTOMIZE_PROGRAM_TIME = 10.f;

	/**
	 * マイオート設定行数
	 */
	public static final int CUSTOMIZE_RESULT_COLUMN_COUNT_PER_CELL = 5;

	/**
	 * マイオートデータ時間毎
	 */
	public static final int CUSTOMIZE_RESULT_DATA_UNIT_MILLIS = 5000;
	/**
	 * One 5000 ms data unit spans five 1000 ms rpm units, the same count as
	 * CUSTOMIZE_RESULT_COLUMN_COUNT_PER_CELL.
	 */
	public static final int CUSTOMIZE_RESULT_RPM_UNIT_MILLIS = 1000;

	/**
	 * マイオートデフォルトプログラムデータ最大数
	 */
	public static final int MAX_CUSTOMIZE_TORQUE_PROGRAM_DATA_COUNT = 2500;

	/**
	 * ワットマイオート設定開始初期値
	 */
	public static final float INIT_WATT_CUSTOMIZE_PROGRAM_TIME = 10.f;

	/**
	 * ワットマイオート設定パワー初期値
	 */
	public static final float INIT_WATT_CUSTOMIZE_POWER = 100.f;

	/**
	 * ワットマイオートデフォルトプログラムデータ最大数
	 */
	public static final int MAX_CUSTOMIZE_POWER_PROGRAM_DATA_COUNT = 2500;

	/**
	 * ワットマイオートパワー用
	 */
	public static final int SLIDER_MULTIPLIER_POWER = 10;

	/**
	 * ウインゲート時間
	 */
	public static final int MIN_WINGATE_TIME = 5;
	/**
	 * Wingate time is bounded 5 to 300, and the default of 30 lies inside that range.
	 */
	public static final int MAX_WINGATE_TIME = 300;
	public static final int INIT_WINGATE_TIME = 30;

	/**
	 * ウインゲートテスト結果行数
	 */
	public static final int WINGATE_TEST_RESULT_GRAPH_STEP_TIME = 5;
	/**
	 * A step time of 5 times 6 steps per cell makes one cell span 30, the same number as
	 * INIT_WINGATE_TIME.
	 */
	public static final int WINGATE_TEST_RESULT_GRAPH_CELL_STEPS = 6;

	/**
	 * ウインゲートデータ時間毎
	 */
	public static final int WINGATE_RESULT_DATA_UNIT_MILLIS = 5000;
	/**
	 * As with the customize result, 5000 ms per data unit against 1000 ms per rpm unit gives five
	 * rpm units per data unit.
	 */
	public static final int WINGATE_RESULT_RPM_UNIT_MILLIS = 1000;

	/**
	 * ウインゲート結果 行数／セル
	 */
	public static final int WINGATE_RESULT_COLUMN_COUNT_PER_CELL = 6;

	/**
	 * トルクコントロールタイム
	 */
	public static final int INIT_TORQUE_CONTROL_TIME = 2400;

	/**
	 * ワットコントロールタイム
	 */
	public static final int INIT_WATT_CONTROL_TIME = 120 * 20;

	/**
	 * インターバル
	 *
	 * リカバリートルク
	 */
	public static final float MIN_INTERVAL_INTERVAL_TORQUE = 0;
	/**
	 * Recovery torque has a floor of 0 and starts at 0.5.
	 */
	public static final float INIT_INTERVAL_INTERVAL_TORQUE = 0.5f;

	/**
	 * インターバル
	 *
	 * ワークアウト回数
	 */
	public static final int MIN_INTERVAL_COUNT = 2;
	/**
	 * Workout count ranges 2 to 100 with a default of 8.
	 */
	public static final int MAX_INTERVAL_COUNT = 100;
	public static final int INIT_INTERVAL_COUNT = 8;

	/**
	 * インターバル
	 *
	 * リカバリー時間
	 */
	public static final int MIN_INTERVAL_INTERVAL_TIME = 1;
	/**
	 * 60 * 60 = 3600 is the upper bound for recovery time, with 1 as the floor and 20 as the
	 * default.
	 */
	public static final int MAX_INTERVAL_INTERVAL_TIME = 60 * 60;
	public static final int INIT_INTERVAL_INTERVAL_TIME = 20;

	/**
	 * インターバル
	 *
	 * ワークアウト時間
	 */
	public static final int MIN_INTERVAL_TIME = 1;
	/**
	 * Workout time uses the same bounds as recovery time, 1 to 3600, and the same default of 20.
	 */
	public static final int MAX_INTERVAL_TIME = 60 * 60;
	public static final int INIT_INTERVAL_TIME = 20;

	/**
	 * インターバル
	 *
	 * UI表示 W4
	 */
	public static final int MAX_MIDDLE_POWER_COUNT = 100;
	/**
	 * Each middle-power setting keeps MIN ≤ INIT ≤ MAX: count 2..100 starting at 3, recovery time
	 * 1..3600 starting at 120, and work time 1..3600 starting at 30.
	 */
	public static final int MIN_MIDDLE_POWER_COUNT = 2;
	public static final int INIT_MIDDLE_POWER_COUNT = 3;

	public static final int MAX_MIDDLE_POWER_INTERVAL_TIME = 60 * 60;
	public static final int MIN_MIDDLE_POWER_INTERVAL_TIME = 1;
	public static final int INIT_MIDDLE_POWER_INTERVAL_TIME = 120;

	public static final int MAX_MIDDLE_POWER_TIME = 60 * 60;
	public static final int MIN_MIDDLE_POWER_TIME = 1;
	public static final int INIT_MIDDLE_POWER_TIME = 30;

	/**
	 * インターバル
	 *
	 * UI表示 W2 W3
	 */
	public static final int MAX_HIGH_POWER_COUNT = 100;
	/**
	 * High-power counterparts: count 2..100 from 5, recovery time 1..3600 from 40, and work time
	 * 1..3600 from 7.
	 */
	public static final int MIN_HIGH_POWER_COUNT = 2;
	public static final int INIT_HIGH_POWER_COUNT = 5;

	public static final int MAX_HIGH_POWER_INTERVAL_TIME = 60 * 60;
	public static final int MIN_HIGH_POWER_INTERVAL_TIME = 1;
	public static final int INIT_HIGH_POWER_INTERVAL_TIME = 40;

	public static final int MAX_HIGH_POWER_TIME = 60 * 60;
	public static final int MIN_HIGH_POWER_TIME = 1;
	public static final int INIT_HIGH_POWER_TIME = 7;

	/**
	 * インターバル W1 W2 W3 W4 J
	 */
	public static final float INIT_HIGH_POWER_TORQUE = 6.0f;                // W2 W3
	/**
	 * Every torque floor here is 0.0. The defaults are 6.0 and 3.6 for the two work phases and 0
	 * for both recovery phases, so a recovery phase starts at its floor.
	 */
	public static final float MIN_HIGH_POWER_TORQUE = 0.0f;                 // W1

	public static final float INIT_MIDDLE_POWER_TORQUE = 3.6f;              // W4
	public static final float MIN_MIDDLE_POWER_TORQUE = 0.0f;

	public static final float INIT_HIGH_POWER_INTERVAL_TORQUE = 0.f;
	public static final float MIN_HIGH_POWER_INTERVAL_TORQUE = 0.0f;

	public static final float INIT_MIDDLE_POWER_INTERVAL_TORQUE = 0.f;      // W2 W3 W4 J
	public static final float MIN_MIDDLE_POWER_INTERVAL_TORQUE = 0.0f;

	/**
	 * 時間表示書式
	 */
	public static final int TIME_FORMAT_SECOND = 0;
	/**
	 * Time format codes are 0 to 5 here, 7 for heart rate, and 6, which is assigned further down
	 * to TIME_FORMAT_WINGATE_RESULT. A new format needs a number not used in either place.
	 */
	public static final int TIME_FORMAT_MINUTE_1 = 1;
	public static final int TIME_FORMAT_PROGRAM = 2;
	public static final int TIME_FORMAT_INTER_RESULT = 3;
	public static final int TIME_FORMAT_POWER_TEST_RESULT = 4;
	public static final int TIME_FORMAT_MINUTE_SECOND = 5;
	public static final int TIME_FORMAT_HEART_RATE = 7;

	/**
	 * インターバル結果 行数／セル
	 */
	public static final int INTER_RESULT_COLUMN_COUNT_PER_CELL = 5;

	/**
	 * アタックテスト
	 */
	public static final int INIT_INTERMITTENT_COUNT = 10;
	/**
	 * Each intermittent default fits its bounds: count 10 in 1..30, test time 10 in 3..300 (60 *
	 * 5), and interval 30 in 3..600 (60 * 10).
	 */
	public static final int INIT_INTERMITTENT_TEST_TIME = 10;
	public static final int INIT_INTERMITTENT_INTERVAL_TIME = 30;
	public static final int MAX_INTERMITTENT_COUNT = 30;
	public static final int MIN_INTERMITTENT_COUNT = 1;
	public static final int MAX_INTERMITTENT_TEST_TIME = 60 * 5;
	public static final int MIN_INTERMITTENT_TEST_TIME = 3;
	public static final int MAX_INTERMITTENT_INTERVAL_TIME = 60 * 10;
	public static final int MIN_INTERMITTENT_INTERVAL_TIME = 3;


	/**
	 * ウインゲート結果
	 *
	 * 表示用書式
	 */
	public static final int TIME_FORMAT_WINGATE_RESULT = 6;

	/**
	 * パワー解析 最大記録時間
	 */
	public static final int MAX_POWER_ANALYSIS_TIME = 60 * 60 * 3;

	/**
	 * 最小記録時間
	 */
	public static final int MIN_POWER_ANALYSIS_TIME = 5;

	/**
	 * トルク設定最小値
	 */
	public static final float MIN_POWER_ANALYSIS_TORQUE = (float)0.1;

	/**
	 * 初期時間
	 */
	public static final int INIT_POWER_ANALYSIS_TIME = 60;

	/**
	 * 初期トルク
	 */
	public static final float INIT_POWER_ANALYSIS_TORQUE = 1.f;

	/**
	 * 最低回転数
	 */
	public static final int INIT_MINIMUM_RPM = 40;         // 40
	/**
	 * The minimum-rpm setting is bounded 40 to 300, and its default equals the lower bound.
	 */
	public static final int MIN_MINIMUM_RPM = 40;         // 40
	public static final int MAX_MINIMUM_RPM = 300;         // 300

	/**
	 * 回転数しきい値
	 */
	public static final int INIT_RPM_THRESHOLD = 40;
	/**
	 * The rpm threshold runs 0 to 100 and starts at 40, the same number as the minimum-rpm
	 * default.
	 */
	public static final int MIN_RPM_THRESHOLD = 0;
	public static final int MAX_RPM_THRESHOLD = 100;

	/**
	 * タイムトライアル
	 */
	public static final int SLIDER_MULTIPLIER_WORK = 1;
	/**
	 * Multiplied by SLIDER_MULTIPLIER_WORK of 1, the work range 1..10000 and the default 100 keep
	 * the same numbers as integers.
	 */
	public static final float MIN_TIMETRIAL_WORK = 1.f;
	public static final float MAX_TIMETRIAL_WORK = 10000.f;
	public static final float INIT_TIMETRIAL_WORK = 100.f;

	/**
	 * タイムトライアル
	 */
	public static final int SLIDER_MULTIPLIER_ALPHA = 1000;
	/**
	 * Multiplied by 1000, alpha 0.001..9.999 becomes the integers 1..9999 and the default 0.042
	 * becomes 42, so three decimal places survive a conversion to int.
	 */
	public static final float MIN_TIMETRIAL_ALPHA = 0.001f;
	public static final float MAX_TIMETRIAL_ALPHA = 9.999f;
	public static final float INIT_TIMETRIAL_ALPHA = 0.042f;

	/**
	 * タイムトライアル
	 */
	public static final int MIN_TIMETRIAL_DISTANCE = 30;
	/**
	 * Distance runs 30 to 100000 with a default of 1000.
	 */
	public static final int MAX_TIMETRIAL_DISTANCE = 100000;
	public static final int INIT_TIMETRIAL_DISTANCE = 1000;

	/**
	 * タイムトライアル
	 */
	public static final int INIT_TIMETRIAL_TIME = 600;

	/**
	 * タイムトライアル トルク種別
	 */
	public static final int TIMETRIAL_TORQUE_TYPE_POWER = 0;
	/**
	 * Torque type codes are 0..2, and TIMETRIAL_TORQUE_TYPE_COUNT (3) is one past the last, usable
	 * as an exclusive loop bound.
	 */
	public static final int TIMETRIAL_TORQUE_TYPE_TORQUE = 1;
	public static final int TIMETRIAL_TORQUE_TYPE_ALPHA = 2;
	public static final int TIMETRIAL_TORQUE_TYPE_COUNT = 3;

	/**
	 * 目標種別
	 */
	public static final int GOAL_TYPE_WORK = 0;
	/**
	 * Goal types are 0..2, and GOAL_TYPE_COUNT and GOAL_TYPE_INVALID are both 3. A value is
	 * therefore a valid goal type exactly when it is below the count, and the invalid marker has
	 * the same number as the count.
	 */
	public static final int GOAL_TYPE_DISTANCE = 1;
	public static final int GOAL_TYPE_TIME = 2;
	public static final int GOAL_TYPE_COUNT = 3;
	public static final int GOAL_TYPE_INVALID = 3;

	/**
	 * カロリー
	 */
	public static final int MIN_CALORIE = 1;
	/**
	 * The calorie setting runs 1..999 with a default of 200. INVALID_CALORIE of -1 lies below the
	 * range, so it never equals a valid setting.
	 */
	public static final int MAX_CALORIE = 999;
	public static final int INVALID_CALORIE = -1;
	public static final int INIT_CALORIE = 200;

	/**
	 * データ種別
	 */
	public static final int DATA_TYPE_PROGRAM = 0;
	/**
	 * The data type indices 0..5 double as bit positions for the masks below, so each index must
	 * stay below 32 for an int mask.
	 */
	public static final int DATA_TYPE_TORQUE = 1;
	public static final int DATA_TYPE_REVOLUTION = 2;
	public static final int DATA_TYPE_CALORIE = 3;
	public static final int DATA_TYPE_PEDAL = 4;
	public static final int DATA_TYPE_HEART_RATE = 5;

	/**
	 * Each mask is 1 shifted left by its data type index, so masks combine with bitwise OR and are
	 * tested with AND. For example, torque plus heart rate gives 2 | 32 = 34, and 34 &
	 * DATA_TYPE_MASK_TORQUE is non-zero. DATA_TYPE_MASK_NIL of 0 selects no type.
	 */
	public static final int DATA_TYPE_MASK_NIL = 0;                     // 0
	public static final int DATA_TYPE_MASK_PROGRAM = 1 << DATA_TYPE_PROGRAM;     // 1
	public static final int DATA_TYPE_MASK_TORQUE = 1 << DATA_TYPE_TORQUE;    // 2
	public static final int DATA_TYPE_MASK_REVOLUTION = 1 << DATA_TYPE_REVOLUTION; // 4
	public static final int DATA_TYPE_MASK_CALORIE = 1 << DATA_TYPE_CALORIE;    // 8
	public static final int DATA_TYPE_MASK_PEDAL = 1 << DATA_TYPE_PEDAL;          // 16
	public static final int DATA_TYPE_MASK_HEART_RATE = 1 << DATA_TYPE_HEART_RATE; // 32

	/**
	 * プログラムの種類
	 */
	public static final int PROGRAM_TYPE_NIL = -1;
	/**
	 * PROGRAM_TYPE_NIL (-1) is the value getProgramTypeWithFileCategory returns for a category
	 * that has no case.
	 */
	public static final int PROGRAM_TYPE_TORQUE = 0;
	public static final int PROGRAM_TYPE_POWER = 1;

	/**
	 * アイコンスケール
	 */
	public static final String BUTTON_SCALE_NORMAL = "Normal";
	public static final String BUTTON_SCALE_SMALL = "Small";
	/**
	 * Index 0 holds the normal scale and index 1 the small one, and DEFAULT_BUTTON_SCALE names the
	 * element at index 0.
	 */
	public final static String[] BUTTON_SCALE =
			{
					BUTTON_SCALE_NORMAL,
					BUTTON_SCALE_SMALL
			};

	public static final String DEFAULT_BUTTON_SCALE = BUTTON_SCALE_NORMAL;

	/**
	 * 言語コード
	 */
	public final static String[] COUNTRY_CODE =
			{
					"ja",
					"en"
			};

	/**
	 * 記録単位時間
	 */
	public static final int RECORD_UNIT_TIME = 100;

	/**
	 * 心拍数記録単位時間
	 */
	public static final int HEART_RATE_RECORD_UNIT_TIME = 1000;

	/**
	 * 身体測定
	 */
	public static final float INIT_PHYSICAL_FITNESS_MIN_PEDALS = 40.f;        // 最小ペダル(rpm)
	/**
	 * The trailing notes mix units: the pedal time and the judge times are milliseconds (60000 =
	 * one minute), while INIT_PHYSICAL_FITNESS_MAXTIME is in seconds. Convert values to one unit
	 * before comparing them.
	 */
	public static final float INIT_PHYSICAL_FITNESS_MIN_PEDALS_TIME = 60000.f;    // 最小ペダル時間 (mSec)
	public static final int INIT_PHYSICAL_FITNESS_MINTIME = 30000;        // 時間最小値 (mSec)
	public static final int INIT_PHYSICAL_FITNESS_MAXTIME = 30;                    // 時間最大値 (sec)
	public static final float INIT_PHYSICAL_FITNESS_HATE_RATE_NO_CHANGE_JUDGE_TIME = 90000.f;    // 心拍無変化判定時間（mSec）

	public static final float INIT_PHYSICAL_FITNESS_HR150 = 150.0f;
	public static final float INIT_PHYSICAL_FITNESS_HR100 = 100.0f;

	/**
	 * 60000 ms is one minute held inside the set heart-rate zone, and 15000 ms is 15 seconds above
	 * it.
	 */
	public static final float INIT_PHYSICAL_FITNESS_HATE_RATE_TIME = 60000.f;// 決められた心拍数域になっている継続時間
	public static final float INIT_PHYSICAL_FITNESS_HATE_RATE_MAX_OVERTIME = 15000.f;// 決められた心拍数域以上になっている継続時間

	/**
	 * ステップ身体測定
	 */
	public static final float INIT_STEP_PHYSICAL_FITNESS_MIN_PEDALS = 40.f;
	/**
	 * Step fitness needs 40 rpm held for 30000 ms, half the 60000 ms of the plain physical fitness
	 * test, with a 60000 ms sampling time per step.
	 */
	public static final float INIT_STEP_PHYSICAL_FITNESS_MIN_PEDALS_TIME = 30000.f;
	public static final float INIT_STEP_PHYSICAL_FITNESS_STEP_SAMPLING_TIME = 60000.f;

	/**
	 * 身体測定 レベル
	 */
	public static final int PHYSICAL_FITNESS_LEVEL_NORMAL = 0;
	/**
	 * Level codes are 0..2. MIN, MAX and INIT alias NORMAL, HIGH and NORMAL, so the default is the
	 * lowest code, and LOW (1) sits numerically between NORMAL and HIGH.
	 */
	public static final int PHYSICAL_FITNESS_LEVEL_LOW = 1;
	public static final int PHYSICAL_FITNESS_LEVEL_HIGH = 2;

	public static final int MIN_PHYSICAL_FITNESS_LEVEL = PHYSICAL_FITNESS_LEVEL_NORMAL;
	public static final int MAX_PHYSICAL_FITNESS_LEVEL = PHYSICAL_FITNESS_LEVEL_HIGH;
	public static final int INIT_PHYSICAL_FITNESS_LEVEL = PHYSICAL_FITNESS_LEVEL_NORMAL;

	/**
	 * 心拍数コントロール 適正回転数
	 */
	public static final int MIN_HR_CONTROL_PROPER_RPM = 40;
	/**
	 * Proper rpm for heart-rate control is 40..240 with a default of 60. Its allowed spread is
	 * 0..10 with a default of 5.
	 */
	public static final int MAX_HR_CONTROL_PROPER_RPM = 240;
	public static final int INIT_HR_CONTROL_PROPER_RPM = 60;

	public static final int MIN_HR_CONTROL_PROPER_RPM_RANGE = 0;
	public static final int MAX_HR_CONTROL_PROPER_RPM_RANGE = 10;
	public static final int INIT_HR_CONTROL_PROPER_RPM_RANGE = 5;

	/**
	 * モード
	 */
	public static final int MODE_TORQUE_CONTROL = 0;
	/**
	 * Mode codes 0..13 are consecutive, so MODE_SIZE (14) works as the length of an array indexed
	 * by mode. MODE_NIL (255) lies outside that range and is what getModeWithFileCategory returns
	 * for unmapped categories. Adding a mode means raising MODE_SIZE too.
	 */
	public static final int MODE_WATT_CONTROL = 1;
	public static final int MODE_HR_CONTROL = 2;
	public static final int MODE_CUSTOMIZE = 3;
	public static final int MODE_POWER_TEST = 4;
	public static final int MODE_WINGATE = 5;
	public static final int MODE_TIME_TRIAL = 6;
	public static final int MODE_INTERMITTENT = 7;
	public static final int MODE_POWER_ANALYSIS = 8;
	public static final int MODE_INTERVAL = 9;
	public static final int MODE_WATT_CUSTOMIZE = 10;
	public static final int MODE_PHYSICAL_FITNESS = 11;
	public static final int MODE_STEP_PHYSICAL_FITNESS = 12;
	public static final int MODE_POWER_TRAINING = 13;

	public static final int MODE_SIZE = 14;
	public static final int MODE_NIL = 255;

	/**
	 * mode name
	 */
	public static final String MODE_NAME_TORQUE_CONTROL = "TorqueControl";
	/**
	 * The names follow the mode codes above in the same order, but only by order of declaration;
	 * nothing here links a name to its code.
	 */
	public static final String MODE_NAME_WATT_CONTROL = "WattControl";
	public static final String MODE_NAME_HR_CONTROL = "HRControl";
	public static final String MODE_NAME_CUSTOMIZE = "Customize";
	public static final String MODE_NAME_POWER_TEST = "PowerTest";
	public static final String MODE_NAME_WINGATE = "Wingate";
	public static final String MODE_NAME_TIME_TRIAL = "Timetrial";
	public static final String MODE_NAME_INTERMITTENT = "Intermittent";
	public static final String MODE_NAME_POWER_ANALYSIS = "PowerAnalysis";
	public static final String MODE_NAME_INTERVAL = "Interval";
	public static final String MODE_NAME_WATT_CUSTOMIZE = "WattCustomize";
	public static final String MODE_NAME_PHYSICAL_FITNESS = "PhysicalFitness";
	public static final String MODE_NAME_STEP_PHYSICAL_FITNESS = "StepPhysicalFitness";
	public static final String MODE_NAME_POWER_TRAINING = "PowerTraining";

	/**
	 * 音量変更ステップ
	 */
	public static final int SOUND_CHANGE_STEP = 6;

	/**
	 * パワーテスト関連
	 */
	public static final int MAX_POWER_TEST_RPM = 300;
	/**
	 * Power test rpm runs 0..300, and unit time runs 1..3600 (60 * 60).
	 */
	public static final int MIN_POWER_TEST_RPM = 0;
	public static final int MAX_POWER_TEST_UNIT_TIME = 60 * 60;
	public static final int MIN_POWER_TEST_UNIT_TIME = 1;

	public static final int MAX_POWER_TEST_TORQUE_PROGRAM_DATA_COUNT = 100;

	/**
	 * Asset-relative path of the JSON list for the default power test programs.
	 */
	public static final String POWER_TEST_DEFAULT_DATA_LIST_ASSET_PATH = "data/PowerTest/Program/default/list.json";

	/**
	 * Default program rpm is bounded 100..200.
	 */
	public static final int MAX_POWER_TEST_PROGRAM_DEFAULT_RPM = 200;
	public static final int MIN_POWER_TEST_PROGRAM_DEFAULT_RPM = 100;

	/**
	 * A ratio of 0.6; multiplying a torque of 5.0 by it gives 3.0.
	 */
	public static final float POWER_TEST_MIDDLE_POWER_TRAINING_TORQUE_RATIO = 0.6f;

	/**
	 * パワートレーニング種別
	 */
	public static final int POWER_TRAINING_TYPE_HIGH = 0;
	/**
	 * High is 0 and middle is 1, and POWER_TRAINING_TYPE_SIZE (2) is the count for arrays indexed
	 * by type.
	 */
	public static final int POWER_TRAINING_TYPE_MIDDLE = 1;
	public static final int POWER_TRAINING_TYPE_SIZE = 2;

	/**
	 * 心拍数
	 */
	public static final int INIT_TARGET_HEART_RATE = 100;
	/**
	 * Defaults are a target heart rate of 100, below the maximum of 150, and a resting rate of 70.
	 */
	public static final int INIT_MAX_HEART_RATE = 150;
	public static final int INIT_HR_CONTROL_RESTING_HEART_RATE = 70;

	/**
	 * Heart rate bounds are 75..220. INVALID_HEART_RATE (-1) lies outside them and has the same
	 * number as HEART_RATE_STATE_INVALID.
	 */
	public static final int MIN_HEART_RATE = 75;
	public static final int MAX_HEART_RATE = 220;
	public static final int INVALID_HEART_RATE = -1;

	public static final int MAX_HR_CONTROL_RESTING_HEART_RATE = MAX_HEART_RATE;
	/**
	 * Resting heart rate may go down to 50, below MIN_HEART_RATE. Its upper bound follows
	 * MAX_HEART_RATE, so changing that constant moves this bound too.
	 */
	public static final int MIN_HR_CONTROL_RESTING_HEART_RATE = 50;

	/**
	 * 心拍数コントロール
	 */
	public static final int INIT_HR_CONTROL_TIME = 5 * 480;
	/**
	 * Each intensity default stays inside its bounds: strength 75 in 70..80, Karvonen 70 in
	 * 40..90, and diet 60 in 40..65.
	 */
	public static final int INIT_HR_CONTROL_STRENGTH_INTENSITY = 75;
	public static final int MIN_HR_CONTROL_STRENGTH_INTENSITY = 70;
	public static final int MAX_HR_CONTROL_STRENGTH_INTENSITY = 80;

	public static final int INIT_HR_CONTROL_KARVONEN_INTENSITY = 70;
	public static final int MIN_HR_CONTROL_KARVONEN_INTENSITY = 40;
	public static final int MAX_HR_CONTROL_KARVONEN_INTENSITY = 90;

	public static final int INIT_HR_CONTROL_DIET_INTENSITY = 60;
	public static final int MIN_HR_CONTROL_DIET_INTENSITY = 40;
	public static final int MAX_HR_CONTROL_DIET_INTENSITY = 65;

	/**
	 * プログラム実行用パラメータ
	 */
	public static final int MIN_WATT_CONTROL_ADD_BUTTON_BIG = 100;
	/**
	 * The three ADD_BUTTON step sizes are 100, 10 and 1, each a power of ten apart.
	 */
	public static final int MIN_WATT_CONTROL_ADD_BUTTON_MID = 10;
	public static final int MIN_WATT_CONTROL_ADD_BUTTON_SMALL = 1;

	/**
	 * Finishing time runs 3..10 with a default of 5.
	 */
	public static float MAX_TORQUE_FINISHER_FINISHING_TIME = 10.f;
	public static float MIN_TORQUE_FINISHER_FINISHING_TIME = 3.f;
	public static float INIT_TORQUE_FINISHER_FINISHING_TIME = 5.f;

	/**
	 * Finishing torque and rising torque both run 0.0..1.0 with a default of 0.5.
	 */
	public static final float MAX_TORQUE_FINISHER_FINISHING_TORQUE = 1.f;
	public static final float MIN_TORQUE_FINISHER_FINISHING_TORQUE = 0.0f;
	public static final float INIT_TORQUE_FINISHER_FINISHING_TORQUE = 0.5f;

	public static final float MAX_TORQUE_FINISHER_RISING_TORQUE = 1.f;
	public static final float MIN_TORQUE_FINISHER_RISING_TORQUE = 0.f;
	public static final float INIT_TORQUE_FINISHER_RISING_TORQUE = 0.5f;

	/**
	 * Codes 0 and 1 distinguish the two rpm warning types.
	 */
	public static final int RPM_WARNING_TYPE_10s = 0;
	public static final int RPM_WARNING_TYPE_5s = 1;

	/**
	 * カウントダウン関連
	 */
	public static final float COUNTDOWN_TORQUE = 10.f;
	public static final float COUNTDOWN_STARING_WAIT_TIME = 500.f;
	public static final float COUNTDOWN_WAIT_TIME = 4000.f;

	/**
	 * メッセージ
	 */
	public static final int HR_CONTROL_MESSAGE_APPEAR_TIME = 5000;
	public static final int HR_CONTROL_METER_RANGE = 20;

	/**
	 * Type codes are 0..3, and HR_CONTROL_TYPE_SIZE (4) is their count and an exclusive bound.
	 */
	public static final int HR_CONTROL_TYPE_FREE = 0;
	public static final int HR_CONTROL_TYPE_DIET = 1;
	public static final int HR_CONTROL_TYPE_STRENGTH = 2;
	public static final int HR_CONTROL_TYPE_KARVONEN = 3;
	public static final int HR_CONTROL_TYPE_SIZE = 4;

	/**
	 * 心拍数算出のためのバッファーサイズ
	 */
	public static final int HEART_RATE_CALCLATOR_BUFFER_SIZE = 20;                // 心拍算出バッファー

	/**
	 * VALID is 0 and every other state is negative, so a sign test separates valid from the rest.
	 * Only SENSOR_DISCONNECT and INVALID count as fatal in isHeartRateStateFatal; ERROR (-2) does
	 * not.
	 */
	public static final int HEART_RATE_STATE_INVALID = -1;
	public static final int HEART_RATE_STATE_VALID = 0;
	public static final int HEART_RATE_STATE_ERROR = -2;
	public static final int HEART_RATE_STATE_SENSOR_DISCONNECT = -3;

	/**
	 * グラフ用イベントフラグビットマップ
	 */
	public static final int EVENT_FLAG_BMP_WIDTH = 28;
	public static final int EVENT_FLAG_BMP_HEIGHT = 38;
	public static final int EVENT_FLAG_BMP_BASE_OFFSET_X = 3;
	public static final int EVENT_FLAG_BMP_BASE_OFFSET_Y = 0;

	/**
	 * 上書きモード
	 */
	public static final int OVERRIDE_MODE_CUSTOMIZE = MODE_CUSTOMIZE;
	/**
	 * These alias MODE_CUSTOMIZE (3) and MODE_PHYSICAL_FITNESS (11), so they follow those codes if
	 * the modes are renumbered.
	 */
	public static final int OVERRIDE_MODE_PHYSICAL_FITNESS = MODE_PHYSICAL_FITNESS;

	/**
	 * 機種
	 */
	public static final int MODEL_INVALID = -1;
	/**
	 * Model codes 0..2 are exactly the ones isModel accepts; MODEL_INVALID (-1) is rejected.
	 */
	public static final int MODEL_FUZIN_RAIZIN = 0;
	public static final int MODEL_FUZIN_RAIZIN_PRO = 1;
	public static final int MODEL_POSEIDON = 2;


	/**
	 * ファイルカテゴリからモードを取得する
	 *
	 * 未対応のカテゴリはMODE_NIL
	 */
	public static int getModeWithFileCategory(final int fileCategory) {
		// Assigned in every branch, default included, so no earlier value can leak into the
		// return.
		int mode;
		// Program and data categories of the same test share a mode, while categories that exist
		// only in data form map on their own. For example, FILE_CATEGORY_DATA_WINGATE_TEST (13)
		// gives MODE_WINGATE (5), while FILE_CATEGORY_PROGRAM_HR_CONTROL (8),
		// FILE_CATEGORY_PREFERENCES, FILE_CATEGORY_NIL and any other number reach default.
		switch (fileCategory) {
			case FILE_CATEGORY_DATA_HR_CONTROL:
				mode = MODE_HR_CONTROL;
				break;
			case FILE_CATEGORY_DATA_CUSTOMIZE:
			case FILE_CATEGORY_PROGRAM_CUSTOMIZE:
				mode = MODE_CUSTOMIZE;
				break;
			case FILE_CATEGORY_DATA_INTERMITTENT_TEST:
			case FILE_CATEGORY_PROGRAM_INTERMITTENT_TEST:
				mode = MODE_INTERMITTENT;
				break;
			case FILE_CATEGORY_DATA_TIMETRIAL_TEST:
				mode = MODE_TIME_TRIAL;
				break;
			case FILE_CATEGORY_PROGRAM_POWER_ANALYSIS:
			case FILE_CATEGORY_DATA_POWER_ANALYSIS:
				mode = MODE_POWER_ANALYSIS;
				break;
			case FILE_CATEGORY_DATA_POWER_TEST:
			case FILE_CATEGORY_PROGRAM_POWER_TEST:
				mode = MODE_POWER_TEST;
				break;
			case FILE_CATEGORY_PROGRAM_WINGATE:
			case FILE_CATEGORY_DATA_WINGATE_TEST:
				mode = MODE_WINGATE;
				break;
			case FILE_CATEGORY_PROGRAM_INTERVAL:
			case FILE_CATEGORY_DATA_INTERVAL:
				mode = MODE_INTERVAL;
				break;
			case FILE_CATEGORY_PROGRAM_WATT_CUSTOMIZE:
			case FILE_CATEGORY_DATA_WATT_CUSTOMIZE:
				mode = MODE_WATT_CUSTOMIZE;
				break;
			case FILE_CATEGORY_DATA_PHYSICAL_FITNESS:
				mode = MODE_PHYSICAL_FITNESS;
				break;
			case FILE_CATEGORY_DATA_STEP_PHYSICAL_FITNESS:
				mode = MODE_STEP_PHYSICAL_FITNESS;
				break;
			case FILE_CATEGORY_PROGRAM_POWER_TRAINING:
			case FILE_CATEGORY_DATA_POWER_TRAINING:
				mode = MODE_POWER_TRAINING;
				break;
			case FILE_CATEGORY_DATA_WATT_CONTROL:
				mode = MODE_WATT_CONTROL;
				break;
			case FILE_CATEGORY_DATA_TORQUE_CONTROL:
				mode = MODE_TORQUE_CONTROL;
				break;
			default:
				// Unknown categories are logged with their number and answered with MODE_NIL
				// rather than an exception, so callers must compare the result with MODE_NIL.
				final String message = StringTool.format("ファイルカテゴリ(%d)が不当または未対応", fileCategory);
				MethodLog.e(message);
				mode = MODE_NIL;
				break;
		}
		return mode;
	}

	/**
	 * ファイルカテゴリ/結果テストか
	 */
	public static boolean isFileCategoryResult(final int fileCategory) {
		// This is the negation of isFileCategoryProgram, so it returns true for the data
		// categories 9..22 and also for FILE_CATEGORY_PROGRAM_HR_CONTROL,
		// FILE_CATEGORY_PREFERENCES, FILE_CATEGORY_NIL and any out-of-range number. Pair it with
		// isFileCategory when only data categories should pass.
		return !isFileCategoryProgram(fileCategory);
	}

	/**
	 * ファイルカテゴリからプログラムの種類を取得する
	 */
	public static int getProgramTypeWithFileCategory(final int fileCategory) {
		// The torque default is overwritten in every branch, default included, so it never reaches
		// the return unchanged.
		int programType = PROGRAM_TYPE_TORQUE;
		// Only program categories get a type: watt customize is power, and the other seven listed
		// are torque. Data categories, FILE_CATEGORY_PROGRAM_HR_CONTROL and any other number fall
		// to default; for example, FILE_CATEGORY_DATA_CUSTOMIZE (9) gives PROGRAM_TYPE_NIL with an
		// error log.
		switch (fileCategory) {
			case FILE_CATEGORY_PROGRAM_WATT_CUSTOMIZE:
				programType = PROGRAM_TYPE_POWER;
				break;
			case FILE_CATEGORY_PROGRAM_CUSTOMIZE:
			case FILE_CATEGORY_PROGRAM_POWER_TEST:
			case FILE_CATEGORY_PROGRAM_INTERVAL:
			case FILE_CATEGORY_PROGRAM_INTERMITTENT_TEST:
			case FILE_CATEGORY_PROGRAM_WINGATE:
			case FILE_CATEGORY_PROGRAM_POWER_ANALYSIS:
			case FILE_CATEGORY_PROGRAM_POWER_TRAINING:
				programType = PROGRAM_TYPE_TORQUE;
				break;
			default:
				// The logged message carries the rejected category number.
				MethodLog.e(StringTool.format("不当なファイルカテゴリ(%d)", fileCategory));
				programType = PROGRAM_TYPE_NIL;
				break;
		}
		return programType;
	}

	/**
	 * インターバル有無
	 */
	public static boolean hasProgramCategoryInterval(final int category) {
		// True for four program categories only: power test, interval, intermittent test and power
		// training. Every data category gives false, including the data forms of these same four
		// tests.
		return category == FILE_CATEGORY_PROGRAM_POWER_TEST ||
				category == FILE_CATEGORY_PROGRAM_INTERVAL ||
				category == FILE_CATEGORY_PROGRAM_INTERMITTENT_TEST ||
				category == FILE_CATEGORY_PROGRAM_POWER_TRAINING;
	}

	/**
	 * ファイルカテゴリ範囲
	 */
	public static boolean isFileCategory(final int category) {
		// The range is inclusive 0..22, so -1 (NIL) and 23 (PREFERENCES) both fail.
		return category >= FILE_CATEGORY_START && category <= FILE_CATEGORY_END;
	}

	/**
	 * ファイルカテゴリ/プログラムテストか
	 */
	public static boolean isFileCategoryProgram(final int category) {
		// Lists the eight program categories at offsets 0..7; FILE_CATEGORY_PROGRAM_HR_CONTROL (8)
		// is not among them and returns false.
		switch (category) {
			case FILE_CATEGORY_PROGRAM_CUSTOMIZE:
			case FILE_CATEGORY_PROGRAM_POWER_TEST:
			case FILE_CATEGORY_PROGRAM_INTERVAL:
			case FILE_CATEGORY_PROGRAM_INTERMITTENT_TEST:
			case FILE_CATEGORY_PROGRAM_WATT_CUSTOMIZE:
			case FILE_CATEGORY_PROGRAM_WINGATE:
			case FILE_CATEGORY_PROGRAM_POWER_ANALYSIS:
			case FILE_CATEGORY_PROGRAM_POWER_TRAINING:
				return true;
			default:
				return false;
		}
	}

	/**
	 * 心拍数状態が致命的か
	 */
	public static boolean isHeartRateStateFatal(final int state) {
		// HEART_RATE_STATE_ERROR (-2) and VALID (0) return false, as does any number that is not
		// one of the four states.
		return state == HEART_RATE_STATE_SENSOR_DISCONNECT || state == HEART_RATE_STATE_INVALID;
	}


	/**
	 * 機種か？
	 */
	public static boolean isModel(final int model) {
		// Accepts exactly the codes 0, 1 and 2; MODEL_INVALID and any other number give false.
		return model == MODEL_FUZIN_RAIZIN || model == MODEL_FUZIN_RAIZIN_PRO || model == MODEL_POSEIDON;
	}

	/**
	 * サウンドインデックス
	 */
	public static final int SOUND_INDEX_COUNTDOWN = 0;        // カウントダウン
	/**
	 * The named sound indices run 0..5 in declaration order.
	 */
	public static final int SOUND_INDEX_COUNTDOWN_FINAL = 1;    // カウントダウン 最後
	public static final int SOUND_INDEX_WHISTLE = 2;        // ホイッスル
	public static final int SOUND_INDEX_PITCH = 3;
	public static final int SOUND_INDEX_FINAL_WHISTLE = 4;    // 最後のホイッスル
	public static final int SOUND_INDEX_WARNING = 5;            // 警告音

	/*
	 * サウンドリソース数
	 */
	public static final int SOUND_RESOURCE_COUNT = 7;

}
