/*
 * Turns hardware callbacks (rpm, pedal position, time ticks, heart rate, stop and error reports)
 * into one recorded session. Torque, revolution, heart-rate, calorie and pedal-count lists are
 * filled once per unit of time, and listeners are told what changed. The constructor registers the
 * instance on the manager's listener controller; a session then runs startWarmingup, optionally
 * scheduleRecordable, then setRecordable, and the first rpm at or above the threshold starts
 * recording. Receive callbacks only update fields and OR bits into _status;
 * onHardwareFinishReceiveData then sends torque or power, fires listeners for the set bits and
 * clears _status.
 */
package jp.co.bratavia.bu01a.aggregater;

import android.os.SystemClock;
import android.util.Log;

import jp.co.bratavia.bu01a.AppDefine;
import jp.co.bratavia.bu01a.CalcTool;
import jp.co.bratavia.bu01a.aggregater.delegate.Delegate;
import jp.co.bratavia.bu01a.data.heartrate.HeartRateHolder;
import jp.co.bratavia.bu01a.data.heartrate.HeartRateSensorConnectingState;
import jp.co.bratavia.bu01a.data.list.CalorieDataList;
import jp.co.bratavia.bu01a.data.list.HeartRateDataList;
import jp.co.bratavia.bu01a.data.list.PedalPulseDataList;
import jp.co.bratavia.bu01a.data.list.RevolutionDataList;
import jp.co.bratavia.bu01a.data.list.TorqueDataList;
import jp.co.bratavia.bu01a.data.program.list.assistant.ProgramAssistantList;
import jp.co.bratavia.bu01a.hardware.HardwareListenerController;
import jp.co.bratavia.bu01a.hardware.HardwareListeners;
import jp.co.bratavia.bu01a.hardware.HardwareManager;
import jp.co.bratavia.bu01a.hardware.HardwareTimeController;
import jp.co.bratavia.bu01a.hardware.info.HardwareInfo;
import jp.co.bratavia.lib.util.MethodLog;

/**
 * ハードウェアから受信した情報から各種データを加工するクラス
 */
public class DataAggregater
	implements HardwareListeners.OnHardwareReceivePedalListener, HardwareListeners.OnHardwareReceiveRpmListener,
		HardwareListeners.OnHardwareReceiveHeartRateListener, HardwareListeners.OnHardwareReceiveTimeListener,
		HardwareListeners.OnHardwareStopRecordListener,
		HardwareListeners.OnHardwareErrorListener, HardwareListeners.OnHardwareFinishReceiveDataListener
{
	private static final boolean LOG_ENABLED = false;
	private static final String TAG = "TrainingSync";
	/**
	 * Gates logSyncEvent and logSyncProgressIfNeeded; while it is false both return without
	 * logging, and a static boolean with no initializer starts as false.
	 */
	private static boolean TRACE_SYNC;
	/**
	 * Progress lines are written at most once per 5000 ms bucket of recording time; see
	 * logSyncProgressIfNeeded.
	 */
	private static final int SYNC_LOG_INTERVAL_MILLIS = 5000;

	/**
	 * Bits of the constructor's commandMask; each is tested on its own, so they combine, e.g. 1 |
	 * 8 = 9 enables machine-style calorie work and pedal-derived rpm together.
	 */
	public static final int COMMAND_MASK_NIL = 0;
	public static final int COMMAND_MASK_CALORIE_CALCULATE_WITH_MACHINE = 1 << 0;
	public static final int COMMAND_MASK_IS_TORQUE_CONTROL_POWER = 1 << 1;
	public static final int COMMAND_MASK_STARTING_TORQUE_INCREASED = 1 << 2;
	public static final int COMMAND_MASK_CREATE_PEDAL_RPM = 1 << 3;

	/**
	 * Bits of _status, set by the receive callbacks, setTorque, setPower and updateRpm, read and
	 * then zeroed at the end of onHardwareFinishReceiveData, so each bit describes only the
	 * current batch of reports.
	 */
	private static final int CONDITION_MASK_PEDAL_RECEIVED = 1 << 0;
	private static final int CONDITION_MASK_RPM_RECEIVED = 1 << 1;
	private static final int CONDITION_MASK_LIST_APPENDED = 1 << 2;
	private static final int CONDITION_MASK_TIME_RECEIVED = 1 << 3;
	private static final int CONDITION_MASK_TORQUE_CHANGED = 1 << 4;
	/**
	 * This value (32) is also passed as dataKind to onUpdateList for heart-rate ranges, unlike the
	 * 0x01 to 0x10 mask used for the unit-time lists.
	 */
	private static final int CONDITION_MASK_HEART_RATE_LIST_UPDATED = 1 << 5;

	/**
	 * Number of consecutive heart-rate list updates at or above _maxHeartRate that ends the
	 * recording with reason 3; see finishReceiveHeartRate.
	 */
	private static final int HEART_RATE_OVER_LIMIT_COUNT = 10;

	/**
	 * The numeric order matters: setRecordable treats any phase above PRE_START as already
	 * started, so idle, pre-start, start-wait and record must stay increasing.
	 */
	private static final int RECORDING_PHASE_IDLE = 0;
	private static final int RECORDING_PHASE_PRE_START = 1;
	private static final int RECORDING_PHASE_START_WAIT = 2;
	private static final int RECORDING_PHASE_RECORD = 3;
	private static final int RECORDING_PHASE_INTERMEDIATE_WAIT = 5;
	private static final int RECORDING_PHASE_PAUSE = 6;
	/**
	 * OVER is entered by finishRecord, onHardwareError and onHardwareStopRecord; only
	 * readyForRecording leads from it back to IDLE.
	 */
	private static final int RECORDING_PHASE_OVER = 7;

	/**
	 * 各種イベント受信リスナー
	 */
	public static interface ReceiveListener
	{
		/**
		 * ペタルポジションが受信時
		 * @param sender 送信者
		 * @param assTime ハードウェアより返った時間（アセンブル時間）
		 * @param pedalPos ペタルポジション
		 * @param isForward 1つ前と比べ、逆回転の場合はtrue
		 */
		void onChangePedal(DataAggregater sender, long assTime, int pedalPos, boolean isForward);

		/**
		 * 経過時間が変更時
		 * @param sender 送信者
		 * @param time 経過時間（ミリ秒）
		 */
		void onChangeTime(DataAggregater sender, int time);

		/**
		 * 新しいトルクで記録が開始した時
		 * @param sender 送信者
		 * @param time 単位時間開始時の経過時間
		 * @param torque トルク
		 */
		void onChangeTorque(DataAggregater sender, int time, float torque);

		/**
		 * 新しい回転数で記録が開始した時
		 * @param sender 送信者
		 * @param time 単位時間開始時の経過時間
		 * @param rpm 設定回転数
		 * @param recMaxRpm 単位時間間で記録可能なら、現在の計算される回転数の最大値
		 * @param recMaxIsReliability 最大回転数の記録値が信用できるものかどうか
		 */
		void onChangeRevolution(DataAggregater sender, int time, float rpm, float recMaxRpm, boolean recMaxIsReliability);

		/**
		 * 新しいパワーで記録が開始した時
		 * @param sender 送信者
		 * @param time 単位時間開始時の経過時間
		 * @param power 設定パワー
		 */
		void onChangePower(DataAggregater sender, int time, float power);

		/**
		 * カロリーが分更新された時
		 * @param sender 送信者
		 * @param time 単位時間開始時の経過時間
		 * @param totalKCal 現在の総消費カロリー
		 */
		void onChangeKilloCalorie(DataAggregater sender, int time, float totalKCal);

		/**
		 * リストのデータが更新されたことを通知
		 * @param sender 送信者
		 * @param fromTime 開始時間（ミリ秒）
		 * @param toTime 終了時間（含まない）（ミリ秒）
		 * @param dataKind データの種類の構成
		 */
		void onUpdateList(DataAggregater sender, int fromTime, int toTime, int dataKind);

		/**
		 * 複数回呼ばれることがあるreceive系の処理が一通り終了
		 * @param sender 送信者
		 */
		void onFinishReceive(DataAggregater sender);
	}

	/**
	 * 心拍数リスナー
	 */
	public static interface OnChangeHeartRateListener
	{
		/** 心拍条件：拍動を受信した **/
		int CONDITION_MASK_HEART_PULSE_RECEIVED = 1 << 0;

		/** 心拍条件：状態が変化した **/
		int CONDITION_MASK_STATE_CHANGED = 1 << 1;

		/**
		 * 心拍数を受信した時
		 * @param sender 送信者
		 * @param time 受信時の経過時間（ミリ秒）
		 * @param heartRate 心拍数
		 * @param state 心拍数の状態
		 * @param condition 条件のマスク
		 */
		void onChangeHeartRate(DataAggregater sender, int time, float heartRate, int state, int condition);
	}

	/**
	 * Fired by setProgress only when the value changes and lies within 0 to 1.
	 */
	public static interface OnChangeProgressListener
	{
		/**
		 * プログレスが通知された時
		 * @param sender　送信者
		 * @param progress プログレス（0.0f-1.0f）
		 */
		void onChangeProgress(DataAggregater sender, float progress);
	}

	/** ハードウェア */
	private HardwareManager _manager;

	/** リスナーコントローラ */
	private HardwareListenerController _listenerController;

	/** 走行データの定義 */
	private ProgramAssistantList _progAssistList;

	/** トルクのデータ */
	private TorqueDataList _torqueDataList;

	/** 回転数のデータ */
	private RevolutionDataList _revDataList;

	/** 心拍数のデータ */
	private HeartRateDataList _heartRateList;

	/** 生心拍数のデータ */
	private HeartRateDataList _rawHeartRateList;

	/** カロリーのデータ */
	private CalorieDataList _calDataList;

	/** ペタルパルスカウントのデータ */
	private PedalPulseDataList _pedalDataList;

	/** 内部で受信したレポートの状態 */
	private int _status;

	/** 直近の回転数 */
	private float _rpm;

	/** ハードウェアに送信するトルク値 */
	private float _inputTorque;

	/** ハードウェアに送信するパワー値 */
	private float _inputPower;

	/** 計算したパワー値 */
	private float _calcPower;

	/** 送ったトルク */
	private float _hwTorque;

	/** 送ったパワー */
	private float _hwPower;

	/** トルク最大値 */
	private float _maxTorque;

	/** パワー最大値 */
	private float _maxPower;

	/** 直近のペタルパルス */
	private short _prevPedalPos;

	/** カロリー計算をマシンと同様にするか */
	private boolean _isCalCalcMachine;

	/** トルクでコントロールするのではなく、パワーでコントロールするか */
	private boolean _isTorqueControlPower;

	/** 開始時にトルクを上げるか */
	private boolean _isStartingTorqueIncreasedBase;

	/** 実際に発生さすトルクを上げるか */
	private boolean _isStartingTorqueIncreased;

	/** ペタルポジションから回転数を計算するか */
	private boolean _isCreatePedalRpm;

	/** 心拍数保持用オブジェクト */
	private HeartRateHolder _hrHolder;

	/** 心拍数センサ用の接続状態管理オブジェクト */
	private HeartRateSensorConnectingState _btSensorConnectingState;

	/** ペタル受信時間 */
	private long _pedalAssTime;

	/** 単位計測からのトータルペタル */
	private int _totalPedal;

	/** 基準時間（ハードウェアより取得した時間で記録用時刻経過分をひいたもの） */
	private int _baseTime;

	/** 記録している経過時間 */
	private int _recordingTime;

	/** 同期ログ出力済みの記録経過時間 */
	private int _lastSyncLoggedRecordingTime;

	/** 記録経過時間の基準となるローカル時間 */
	private long _recordingElapsedBaseTime;

	/** ハードウェアより返った時間 */
	private int _hardwareTime;

	/** 記録開始可能通知後にRPMしきい値以上で記録を開始できる予定のハードウェア時間 */
	private int _scheduledRecordableHardwareTime;

	/** 記録開始可能通知から実開始可能になるまでの遅延時間 */
	private int _recordableDelayTime;

	/** 記録する必要のある時間 */
	private int _finishTime;

	/** 次にリストへ記録する時間 */
	private int _nextPedalReportTime;

	/** 前回リスティングした時間（記録時間のミリ秒）*/
	private int _prevListedTime;

	/** 前回リスティングした心拍数の時間（記録時間のミリ秒）*/
	private int _prevHeartListedTime;

	/** 単位時間（ミリ秒） */
	private int _unitTime;

	/** データのリストに反映する利用するデータの種類のマスク */
	private byte _unitTimeDataTypeMask;

	/** 総仕事量（最終計算） */
	private double _work;

	/** カロリー用総仕事量 */
	private double _calWork;

	/** 停止理由 */
	private int _stopState;

	/** 直近の回転数 */
	private short _sRpm;

	/** ペタルセンサのポジション数 */
	private float _posCount;

	/** 最大の計算回転数 */
	private float _recordMaxRpm;

	/** 最大回転数記録可能か */
	private boolean _maxRpmRecordable;

	/** 記録フェーズ */
	private int _recordingPhase;

	/** 現在のプログラムのインデクス */
	private int _progIndex;

	/** RPM閾値 */
	private int _rpmThreshold;

	/** 最大心拍数 */
	private int _maxHeartRate;

	/** 最大心拍を超えてる回数 */
	private int _heartRateOverCount;

	/** 記録時間が指定されているか */
	private boolean _isRecordingTimeEnabled;

	/**
	 * 目標消費カロリー
	 * ※-1なら無効
	 */
	private int _targetCalorie;

	/**
	 * 予定進行率
	 */
	private float _progress;

	/**
	 * 運動の強度を外部で決めるためのデリゲート
	 */
	public static interface TorqueControlDelegate
	{
		/**
		 * パワーコントロールのコールバック
		 * @param aggregater
		 * @param currentTime
		 * @return パワー
		 */
		float powerControl(DataAggregater aggregater, int currentTime);

		/**
		 * トルクコントロールのコールバック
		 * @param aggregater
		 * @param currentTime
		 * @return トルク
		 */
		float torqueControl(DataAggregater aggregater, int currentTime);
	}

	/** レポートリスナー */
	private ReceiveListener _receiveListener;

	/** 心拍数リスナー */
	private OnChangeHeartRateListener _changeHeartRateListener;

	/** プログレスリスナー */
	private OnChangeProgressListener _changeProgressListener;

	/** ストップレコードリスナー */
	private HardwareListeners.OnHardwareStopRecordListener _stopRecordListener;

	/**　デリゲート */
	private Delegate _dlg;

	/** 運動の強度を外部で決めるオブジェクト */
	private TorqueControlDelegate _torqueDelegate;

	/**
	 * コンストラクタ
	 * @param manager ハードウェアマネージャ
	 * @param assistList プログラムリスト（インターバルでない場合は使用しない）
	 * @param torqueList トルクリスト
	 * @param revList 回転数リスト
	 * @param heartRateList 調整済み心拍数リスト
	 * @param rawHeartRateList 生の心拍数リスト
	 * @param calorieList カロリーリスト
	 * @param pedalList ペタルパルスリスト
	 * @param torqueDelegate 運動の強度を決めるためのデリゲート
	 * @param unitTime 単位計測
	 * @param commandMask オプションマスク
	 */
	public DataAggregater(HardwareManager manager, ProgramAssistantList assistList,
			TorqueDataList torqueList, RevolutionDataList revList,
			HeartRateDataList heartRateList, HeartRateDataList rawHeartRateList,
			CalorieDataList calorieList, PedalPulseDataList pedalList,
			TorqueControlDelegate torqueDelegate, int unitTime, int commandMask)
	{
		// The instance registers itself on the controller here and further below, so callbacks can
		// arrive as soon as the manager delivers them; stop undoes each of these registrations.
		_manager = manager;
		_listenerController = manager.getListenerController();
		_listenerController.addOnHardwareErrorListener(this);
		_listenerController.setOnHardwareReceiveRpmListener(this);
		// A program list is kept only for an interval category; otherwise it becomes null, which
		// turns off interval handling in managePhase and makes isInterval return false.
		if((assistList != null) && (AppDefine.hasProgramCategoryInterval(assistList.getProgramDataList().getCategory()) == false))assistList = null;
		_progAssistList = assistList;
		_torqueDataList = torqueList;
		_revDataList = revList;
		_heartRateList = heartRateList;
		_rawHeartRateList = rawHeartRateList;
		_calDataList = calorieList;
		_pedalDataList = pedalList;
		_hrHolder = new HeartRateHolder();
		_btSensorConnectingState = new HeartRateSensorConnectingState();
		// 利用するリストのデータ種別マスク（プログラム・トルク・回転数・カロリー・ペタルパルス）
		if(_progAssistList != null)_unitTimeDataTypeMask |= 0x01;
		// Example: passing only torque and revolution lists gives 0x02 | 0x04 = 0x06, the dataKind
		// later sent to onUpdateList for unit-time ranges.
		if(_torqueDataList != null)_unitTimeDataTypeMask |= 0x02;
		if(_revDataList != null)_unitTimeDataTypeMask |= 0x04;
		if(_calDataList != null)_unitTimeDataTypeMask |= 0x08;
		if(_pedalDataList != null)_unitTimeDataTypeMask |= 0x10;
		_unitTime = unitTime;
		_recordingPhase = RECORDING_PHASE_IDLE;
		HardwareInfo infos = _manager.getHardwareInfo();
		// The position count is truncated to an int before being stored as a float; it is the
		// modulus for pedal step counting and the steps-per-revolution in the pedal rpm formula.
		_posCount = (int)infos.getSensorPositionCount();
		_maxTorque = infos.getKPMaxTorque();
		_maxPower = infos.getMaxPower();
		_torqueDelegate = torqueDelegate;
		// Runs after the lists and _hrHolder are assigned, so heart-rate callbacks are registered
		// here only if a heart-rate list was passed; setOnChangeHeartRateListener re-evaluates
		// this later.
		willHeartRateReceiveStateChange();

		_dlg = new Delegate();

		_listenerController.setOnHardwareReceivePedalListener(this);
		_listenerController.setOnHardwareReceiveTimeListener(this);
		_listenerController.setOnHardwareStopRecordListener(this);
		_listenerController.setOnHardwareFinishReceiveDataListener(this);
		_isCalCalcMachine = ((commandMask & COMMAND_MASK_CALORIE_CALCULATE_WITH_MACHINE) != 0);
		_isTorqueControlPower = ((commandMask & COMMAND_MASK_IS_TORQUE_CONTROL_POWER) != 0);
		_isStartingTorqueIncreasedBase = ((commandMask & COMMAND_MASK_STARTING_TORQUE_INCREASED) != 0);
		_isCreatePedalRpm = ((commandMask & COMMAND_MASK_CREATE_PEDAL_RPM) != 0);
		MethodLog.d("_isCreatePedalRpm : %b", _isCreatePedalRpm);
		// -1 marks each value as not yet known: no pedal timestamp, no recording time, no elapsed
		// base, no schedule, no delay and no stop reason. startWarmingup resets the same
		// sentinels.
		_pedalAssTime = -1;
		_recordingTime = -1;
		_lastSyncLoggedRecordingTime = -1;
		_recordingElapsedBaseTime = -1;
		_scheduledRecordableHardwareTime = -1;
		_recordableDelayTime = -1;
		_stopState = -1;
	}

	/**
	 * Only drops the manager reference; listener registrations stay in place, and a later stop
	 * skips its finishRecord call because _manager is then null.
	 */
	public void dispose()
	{
		_manager = null;
	}

	public HardwareManager getHardwareManager()
	{
		return _manager;
	}

	/**
	 * Takes effect at the next unit boundary in updateRpm and the next
	 * onHardwareFinishReceiveData, which then sends power instead of torque or the reverse.
	 */
	public void setTorqueControlPower(boolean isTorqueControlPower)
	{
		_isTorqueControlPower = isTorqueControlPower;
	}

	/**
	 * センサーの感度取得
	 * @return
	 */
	public float getSensorPositionCount()
	{
		return _posCount;
	}

	/**
	 * 単位時間取得
	 * @return
	 */
	public int getUnitMillis()
	{
		return _unitTime;
	}

	/**
	 * 記録時間を取得
	 * @return
	 */
	public int getRecordTime()
	{
		return _finishTime;
	}

	/**
	 * 回転数を取得
	 * @return
	 */
	public float getRpm()
	{
		return _rpm;
	}

	/**
	 * 心拍を取得（stateが異常な物では使えない）
	 * @return
	 */
	public float getHeartRate()
	{
		return _heartRate;
	}

	/**
	 * 心拍の状態を取得
	 * @return
	 */
	public int getHeartRateState()
	{
		return _hrHolder.getState();
	}

	/**
	 * BluetoothLE心拍センサ接続状態を取得
	 * @return
	 */
	public int getBluetoothSensorConnectingState()
	{
		return _btSensorConnectingState.getConnectingState();
	}

	/**
	 * トータル仕事量を取得（単位時間の誤差のせいで微妙に違う）
	 * @return
	 */
	public float getWork()
	{
		return (float)_work;
	}

	/**
	 * 中断状態の取得
	 * @return
	 */
	public int getStopState()
	{
		return _stopState;
	}

	/**
	 * 心拍センサに接続されているかを取得
	 * @return
	 */
	public boolean isHeartRateSensorConnected()
	{
		return _hrHolder.isSensorConnected();
	}

	public final float getTorque()
	{
		return _inputTorque;
	}

	/**
	 * 計算されたパワー値を取得
	 * @return　パワー
	 */
	public final float getPower()
	{
		return _calcPower;
	}

	/**
	 * コンストラクタ設定時の単位計測での総ペタルを取得
	 * @return
	 */
	public final int getTotalPedal()
	{
		return _totalPedal;
	}

	/** rpm閾値 */
	protected final int getRpmThreshold()
	{
		return _rpmThreshold;
	}

	public boolean isRPMThresholdEnabled()
	{
		return _rpmThreshold > 0;
	}

	/**
	 * Negative input is stored as 0, which means disabled. startWarmingup also resets it to 0, so
	 * the threshold must be set after warming up starts.
	 */
	public void setRPMThreshold(int threshold)
	{
		_rpmThreshold = (threshold < 0) ? 0 : threshold;
	}

	/**
	 * 心拍数の閾値設定
	 * @param heartRate 心拍数（-1は無効になる）
	 */
	public void setMaxHeartRate(int heartRate)
	{
		// Any negative value disables the check in finishReceiveHeartRate, which tests
		// _maxHeartRate >= 0; startWarmingup resets it to -1, so set it afterwards.
		_maxHeartRate = heartRate;
	}

	/**
	 * 目標消費カロリーの取得
	 * @return カロリーキロカロリー・-1は無効
	 */
	public int getTargetCalorie()
	{
		return _targetCalorie;
	}

	/**
	 * 目標消費カロリーの設定
	 * @param calorie カロリー（-1で無効）
	 */
	public void setTargetCalorie(int calorie)
	{
		// Compared in updateRpm with the running kcal total after each unit; a negative value
		// disables it and startWarmingup resets it to -1.
		_targetCalorie = calorie;
	}


	/**
	 * 最後に中間を過ぎた時のプログラムIDがインターバルだったか
	 * @return
	 */
	public boolean isInterval()
	{
		// Odd program indexes count as interval sections and even ones as the sections entered
		// after an intermediate point; e.g. index 3 returns true, index 4 false.
		if(_progAssistList == null)return false;
		if((_progIndex & 0x01) != 0)return true;
		return false;
	}

	/**
	 * 記録の準備を行う
	 */
	public void readyForRecording()
	{
		// Only a finished session returns to IDLE, the phase startWarmingup requires; setTorque(0)
		// zeroes the requested torque unless it is already 0.
		if(_recordingPhase == RECORDING_PHASE_OVER)_recordingPhase = RECORDING_PHASE_IDLE;
		setTorque(0);
	}

	/**
	 * 記録前のウォームアップを開始
	 */
	public void startWarmingup(int finishTime)
	{
		// Ignored unless IDLE, so after a finished session readyForRecording must run first.
		if(_recordingPhase != RECORDING_PHASE_IDLE)return;
		_isRecordingTimeEnabled = (finishTime > 0);
		if(_isRecordingTimeEnabled == false)
		{
			// A non-positive finishTime means no fixed length: 10800 s (three hours) becomes the
			// cap, and reaching it finishes with reason 2 instead of 6.
			finishTime = CalcTool.convertSecondToMillis(10800);
		}
		_recordingPhase = RECORDING_PHASE_PRE_START;
		_finishTime = finishTime;
		_lastSyncLoggedRecordingTime = -1;
		_recordingElapsedBaseTime = -1;
		_pedalAssTime = -1;
		_hardwareTime = -1;
		_recordingTime = -1;
		_scheduledRecordableHardwareTime = -1;
		_recordableDelayTime = -1;
		_progIndex = 0;
		resetRpm();
		_recordMaxRpm = -1;
		_maxRpmRecordable = false;
		_inputPower = -1.0f;
		_stopState = -1;
		// Threshold, heart-rate limit and target calorie are cleared here, so their setters only
		// take effect when called after startWarmingup.
		_rpmThreshold = 0;
		_maxHeartRate = -1;
		_heartRateOverCount = 0;
		_targetCalorie = -1;
		_baseTime = 0;
		_work = _calWork = 0.0;
		// Restored from the constructor's mask each session because calcTorque clears the flag
		// once 3000 ms of recording have passed.
		_isStartingTorqueIncreased = _isStartingTorqueIncreasedBase;
	}

	/**
	 * 記録開始可能時間を指定時間後の予定とする。
	 * 実際の記録開始は、その後のRPM閾値到達時となる
	 */
	public void scheduleRecordable(int delayTime)
	{
		// Valid only while warming up and with a non-negative delay. Example: hardware time 5000
		// ms and delay 3000 schedule 8000; with no hardware time yet (-1), setHardwareTime fills
		// in the schedule on the first tick. This only sets a due time, setRecordable still has to
		// be called.
		if(_recordingPhase != RECORDING_PHASE_PRE_START || delayTime < 0)
			return;
		_recordableDelayTime = delayTime;
		if(_hardwareTime >= 0)
		{
			_scheduledRecordableHardwareTime = _hardwareTime + delayTime;
		}
	}

	/**
	 * Also sets _prevPedalPos to -1, the value held while no valid pedal position has been seen.
	 */
	private void resetRpm()
	{
		_rpm = 0;
		_sRpm = CalcTool.convertIntRpmToShort(0);
		_prevPedalPos = -1;
	}

	/**
	 * 開始記録を開始済みにする
	 * ＊記録開始を制御したい時用
	 */
	public void setRecordable()
	{
		// Allowed from IDLE or PRE_START only; clearing the schedule keeps
		// isRecordableScheduledDue false from here on.
		if(_recordingPhase > RECORDING_PHASE_PRE_START)return; // 記録済み
		_scheduledRecordableHardwareTime = -1;
		_recordableDelayTime = -1;
		_dlg.setRecordable();
		_recordingPhase = RECORDING_PHASE_START_WAIT;
		_btSensorConnectingState.resetSensorConnectingState(); // Bluetoothの接続状態の初期化
	}

	/**
	 * 記録中か取得
	 * @return
	 */
	public boolean isRecording()
	{
		return (_recordingPhase == RECORDING_PHASE_RECORD);
	}

	/**
	 * 初回回転数閾値待機中か取得
	 * ※設定されていなくてもtrueが帰ってくる事がある
	 * @return
	 */
	public boolean isStartWaiting()
	{
		return (_recordingPhase == RECORDING_PHASE_START_WAIT);
	}

	/**
	 * 中間後回転数閾値待機中か取得
	 * @return
	 */
	public boolean isIntermediateWaiting()
	{
		return (_recordingPhase == RECORDING_PHASE_INTERMEDIATE_WAIT);
	}

	/**
	 * RPM閾値の設定値を取得
	 * @return RPM閾値（0で未設定）
	 */
	public int getRPMThreshold()
	{
		return _rpmThreshold;
	}

	/**
	 * 現在設定されている記録開始時刻（ハードウェア時間基準）
	 * @return
	 */
	public int getStartTime()
	{
		return _baseTime;
	}

	/**
	 * 現在の記録時間
	 * @return
	 */
	public int getRecordingTime()
	{
		return _recordingTime;
	}

	/**
	 * ハードウェアから返った現在の時間
	 * （時間経過は遅れる時があるので直近で設定された時間）
	 * @return
	 */
	public int getHardwareTime()
	{
		return _hardwareTime;
	}

	/**
	 * 記録開始可能予定時刻を超えたか否か。
	 * @return 記録開始可能予定時刻を過ぎていればtrue、それ以外はfalse
	 */
	public boolean isRecordableScheduledDue()
	{
		// False before any schedule exists, outside PRE_START, or after setRecordable clears the
		// schedule.
		return _recordingPhase == RECORDING_PHASE_PRE_START
				&& _scheduledRecordableHardwareTime >= 0
				&& _hardwareTime >= _scheduledRecordableHardwareTime;
	}


	/**
	 * トルクリストを取得
	 * @return
	 */
	public TorqueDataList getTorqueDataList()
	{
		return _torqueDataList;
	}

	/**
	 * 回転数リストを取得
	 * @return
	 */
	public RevolutionDataList getRevolutionDataList()
	{
		return _revDataList;
	}

	/**
	 * カロリーリストを取得
	 * @return
	 */
	public CalorieDataList getCalorieDataList()
	{
		return _calDataList;
	}

	/**
	 * ペタルパルスリストを取得
	 * @return
	 */
	public PedalPulseDataList getPedalPulseDataList()
	{
		return _pedalDataList;
	}

	/**
	 * レポートリスナーを設定
	 * @param listener
	 */
	public void setReceiveListener(ReceiveListener listener)
	{
		_receiveListener = listener;
	}

	/** 心拍数リスナー */
	public void setOnChangeHeartRateListener(OnChangeHeartRateListener listener)
	{
		_changeHeartRateListener = listener;
		willHeartRateReceiveStateChange();
	}

	/**
	 * 心拍数周りの更新確認
	 */
	private void willHeartRateReceiveStateChange()
	{
		_hrHolder.setup(_listenerController.getHeartRateState());
		boolean isNeedHeartRateReceive
			= ((_heartRateList != null)
					|| (_changeHeartRateListener != null));
		// Heart-rate callbacks are registered only when a list or listener needs them, and
		// unregistered otherwise.
		_listenerController.setOnHardwareReceiveHeartRateListener(isNeedHeartRateReceive ? this: null);
	}

	/**
	 * Progress用リスナーを設定
	 * @param listener
	 */
	public void setOnChangeProgressListener(OnChangeProgressListener listener)
	{
		_changeProgressListener = listener;
	}

	/**
	 * 記録停止リスナー
	 * @param listener
	 */
	public void setOnHardwareStopRecordListener(HardwareListeners.OnHardwareStopRecordListener listener)
	{
		_stopRecordListener = listener;
	}

	/**
	 * Delegateを取得
	 * @return
	 */
	public Delegate getDelegate()
	{
		return _dlg;
	}

	/**
	 * Delegateを設定
	 * @param delegate
	 */
	public void setDelegate(Delegate delegate)
	{
		 _dlg = delegate;
		 // Links the delegate back to this aggregator; the delegate it replaces gets no further
		 // calls from here.
		 delegate.setDataAggregater(this);
	}

	/**
	 * 停止して回転を停止させる
	 */
	public void stop()
	{
		// Undoes each registration made by the constructor and clears the outward listeners before
		// asking the manager to finish with reason 1.
		_listenerController.removeOnHardwareErrorListener(this);
		_listenerController.setOnHardwareFinishReceiveDataListener(null);
		_listenerController.setOnHardwareReceiveHeartRateListener(null);
		_listenerController.setOnHardwareReceivePedalListener(null);
		_listenerController.setOnHardwareReceiveRpmListener(null);
		_listenerController.setOnHardwareReceiveTimeListener(null);
		_listenerController.setOnHardwareStopRecordListener(null);
		_receiveListener = null;
		_changeHeartRateListener = null;
		_changeProgressListener = null;
		if(_manager != null)_manager.finishRecord(1, 0);
	}

	/**
	 * Example: hardware 12000 ms with base 2000 gives 10000; if 10250 ms of local time have passed
	 * since the elapsed base, 10250 is returned. With no elapsed base (-1) only the hardware value
	 * is used, as while paused.
	 */
	private int calculateRecordingTime()
	{
		int fallbackTime = _hardwareTime - _baseTime;
		if(_recordingElapsedBaseTime < 0)
		{
			return fallbackTime;
		}
		// The long difference is clamped before the int cast so a very long span cannot wrap to a
		// negative time.
		long elapsedTime = SystemClock.elapsedRealtime() - _recordingElapsedBaseTime;
		if(elapsedTime > Integer.MAX_VALUE)
		{
			elapsedTime = Integer.MAX_VALUE;
		}
		return Math.max(fallbackTime, (int)elapsedTime);
	}

	/**
	 * Each rpm, pedal and time callback calls this first, so _hardwareTime is current before
	 * managePhase runs; recording time moves only in RECORD and stays frozen in other phases.
	 */
	private void setHardwareTime(long assemblyTime)
	{
		_hardwareTime = HardwareTimeController.convertAssembledTimeToMillis(assemblyTime);
		// Completes a scheduleRecordable call made before any hardware time was known.
		if(_recordingPhase == RECORDING_PHASE_PRE_START
				&& _recordableDelayTime >= 0
				&& _scheduledRecordableHardwareTime < 0)
		{
			_scheduledRecordableHardwareTime = _hardwareTime + _recordableDelayTime;
		}
		if(_recordingPhase == RECORDING_PHASE_RECORD)
		{
			_recordingTime = calculateRecordingTime();
		}
	}

	private void logSyncEvent(String event, long assemblyTime)
	{
		if(TRACE_SYNC == false)return;
		Log.w(TAG, String.format(
				"%s sys=%d elapsed=%d assembled=%d hardware=%d recording=%d base=%d finish=%d phase=%d",
				event, System.currentTimeMillis(), SystemClock.elapsedRealtime(), assemblyTime,
				_hardwareTime, _recordingTime, _baseTime, _finishTime, _recordingPhase));
	}

	/**
	 * Example: last logged 9800 (bucket 1) and now 12300 (bucket 2) logs and stores 12300; 14900
	 * then stays in bucket 2 and does not log.
	 */
	private void logSyncProgressIfNeeded()
	{
		if(TRACE_SYNC == false)return;
		if(_recordingPhase != RECORDING_PHASE_RECORD || _recordingTime < 0)return;
		int currentBucket = _recordingTime / SYNC_LOG_INTERVAL_MILLIS;
		int prevBucket = (_lastSyncLoggedRecordingTime < 0) ? -1 : (_lastSyncLoggedRecordingTime / SYNC_LOG_INTERVAL_MILLIS);
		if(_lastSyncLoggedRecordingTime >= 0 && currentBucket <= prevBucket)return;
		_lastSyncLoggedRecordingTime = _recordingTime;
		Log.w(TAG, String.format(
				"progress sys=%d elapsed=%d hardware=%d recording=%d finish=%d rpm=%.1f torque=%.1f power=%.1f phase=%d",
				System.currentTimeMillis(), SystemClock.elapsedRealtime(), _hardwareTime, _recordingTime,
				_finishTime, _rpm, _inputTorque, _calcPower, _recordingPhase));
	}

	/**
	 * 回転数受信時
	 */
	@Override
	public void onHardwareReceiveRpm(long tickTime, int rpm)
	{
		// The rpm passes through the short encoding, so _rpm has the same precision as what
		// addShortRpm records. Only rpm and time ticks drive managePhase; pedal reports do not.
		setHardwareTime(tickTime);
		_sRpm = CalcTool.convertIntRpmToShort(rpm);
		_rpm = CalcTool.convertShortRpmToFloat(_sRpm);
		_status |= (CONDITION_MASK_RPM_RECEIVED | CONDITION_MASK_TIME_RECEIVED);
		managePhase();
	}

	/**
	 * 時間管理系を処理
	 */
	private void managePhase()
	{
		// IDLE, PRE_START and OVER need no action here; recording starts only from START_WAIT or
		// INTERMEDIATE_WAIT once rpm reaches the threshold.
		switch(_recordingPhase)
		{
		case RECORDING_PHASE_RECORD:
			doRecordToListIfNeeded();
			if(_progAssistList != null)
			{
				// インターバルかチェックする
				int progIndex = _progAssistList.searchFloorIndexAtTime(CalcTool.convertMillisToSecond(_recordingTime));
				// The lookup uses whole seconds of recording time. Reaching an even index while
				// rpm is below the threshold freezes recording at that section's start until rpm
				// recovers.
				if(progIndex >= 0 &&  progIndex != _progIndex)
				{
					_progIndex = progIndex;
					_maxRpmRecordable = ((_progIndex & 0x01) == 0);
					if(_maxRpmRecordable && (_rpm < _rpmThreshold))
					{
						// 中間
						_recordingPhase = RECORDING_PHASE_INTERMEDIATE_WAIT;
						// Snaps recording time back to the exact section start, so overshoot
						// between ticks is not counted while waiting.
						_recordingTime = CalcTool.convertSecondToMillis(_progAssistList.getTimeAtIndex(progIndex));
						_maxRpmRecordable = false;
						_status |= CONDITION_MASK_TIME_RECEIVED;
					}
				}
			}
			break;

		case RECORDING_PHASE_INTERMEDIATE_WAIT:
			// While waiting, the base follows hardware time so that hardware time minus base stays
			// equal to the frozen recording time.
			_baseTime = _hardwareTime - _recordingTime;
			if(_rpm < _rpmThreshold)break;
			_maxRpmRecordable = true;
			// Shifting the elapsed base back by the frozen time makes calculateRecordingTime
			// continue from it rather than from zero.
			_recordingElapsedBaseTime = SystemClock.elapsedRealtime() - (long)_recordingTime;
			_recordingPhase = RECORDING_PHASE_RECORD;
			doRecordToListIfNeeded();
			break;

		case RECORDING_PHASE_START_WAIT:
			// With threshold 0 any rpm passes, so recording starts on the first rpm or time tick
			// after setRecordable.
			if(_rpm < _rpmThreshold)break;
			_baseTime = _hardwareTime;
			_recordingTime = 0;
			_recordingElapsedBaseTime = SystemClock.elapsedRealtime();
			_lastSyncLoggedRecordingTime = -1;
			// The first boundary is one unit in, e.g. 1000 ms for a 1000 ms unit, and list-update
			// ranges are counted from there.
			_nextPedalReportTime = _prevListedTime = _unitTime;
			_prevHeartListedTime = (_heartRateList != null) ? _heartRateList.getTotalTime() : 0;
			_recordingPhase = RECORDING_PHASE_RECORD;
			_totalPedal = 0;
			logSyncEvent("record-start", _pedalAssTime >= 0 ? _pedalAssTime : 0);
			_maxRpmRecordable = true;
			// Seeds the heart-rate lists with the current reading at time zero, before any unit
			// has passed.
			if(_heartRateList != null)_heartRateList.addHeartRate(_hrHolder.getHeartRate(), _hrHolder.getState());
			if(_rawHeartRateList != null)_rawHeartRateList.addHeartRate(_hrHolder.getRawHeartRate(), _hrHolder.getState());
			break;

		case RECORDING_PHASE_PAUSE:
			// Moving the base with hardware time keeps paused time out of the hardware-based value
			// used after resume.
			_baseTime = _hardwareTime - _recordingTime;
			break;
		}
	}

	/**
	 * ペタルポジションが受信時
	 * @param assemblyTime 時間
	 * @param pedalPos ペタルポジション（0からpedalPositionCount - 1まで）
	 * @param isForward 1つ前と比べ、逆回転の場合はtrue
	 */
	@Override
	public void onHardwareReceivePedal(final long assemblyTime, final short pedalPos, final boolean isForward)
	{
		setHardwareTime(assemblyTime);
		// A position at or beyond the count cannot be used in the step arithmetic; only the time
		// bit is set, and with pedal rpm in use rpm and the previous position are also reset.
		if(pedalPos >= _posCount)
		{
			// 計算できない値なので例外処理
			if(_isCreatePedalRpm)
			{
				resetRpm();
			}
			_status |= CONDITION_MASK_TIME_RECEIVED;
			return;
		}

		if(_pedalAssTime >= 0)
		{
			// Steps are counted modulo the position count. With 8 positions, 6 to 1 with isForward
			// false gives -5 + 8 = 3 steps added to _totalPedal; 1 to 6 with isForward true gives
			// 5 - 8 = -3, negated to 3, and _totalPedal is unchanged.
			int moveNum = pedalPos - _prevPedalPos;
			if(isForward)
			{
				while(moveNum > 0)moveNum -= _posCount;
				moveNum = -moveNum;
			} else
			{
				while(moveNum < 0)moveNum += _posCount;
				_totalPedal += moveNum;
			}

			if(_isCreatePedalRpm)
			{
				// Time since the previous report times positions per revolution, divided by steps
				// moved, gives seconds per revolution; e.g. 0.125 s, 8 positions and 1 step give 1
				// s, so 60 rpm.
				long sec = assemblyTime - _pedalAssTime;
				double m = HardwareTimeController.convertAssembledTimeToSecond(sec) * _posCount / (double)moveNum;
				_rpm = (float)(60 / m);
			}
		}

		_pedalAssTime = assemblyTime;
		_prevPedalPos = pedalPos;
		_status |= (CONDITION_MASK_PEDAL_RECEIVED | CONDITION_MASK_TIME_RECEIVED);

		// 記録中ならペタル受信を通知
		if(_recordingPhase == RECORDING_PHASE_RECORD && _receiveListener != null)
		{
			_receiveListener.onChangePedal(this, assemblyTime, pedalPos, isForward);
		}
	}

	/**
	 * Reflects only the current batch, since _status is cleared at the end of each
	 * onHardwareFinishReceiveData.
	 */
	public boolean isPedalReceived()
	{
		return ((_status & CONDITION_MASK_PEDAL_RECEIVED) != 0);
	}

	/**
	 * 時間になっているなら、リストに対して登録
	 */
	private void doRecordToListIfNeeded()
	{
		// Catches up each unit boundary crossed since the last tick. With 1000 ms units, next
		// boundary 2000 and recording time 3500, updateRpm(2000) and updateRpm(3000) run and the
		// next boundary becomes 4000. The pedal count is cleared after each unit, so only the
		// first unit of a catch-up carries counted steps.
		while(_recordingTime >= _nextPedalReportTime)
		{
			_status |= CONDITION_MASK_LIST_APPENDED;
			updateRpm(_nextPedalReportTime);
			_nextPedalReportTime += _unitTime;
			_totalPedal = 0;
		}

		// Pads the heart-rate lists with the current reading until their total time passes
		// recording time; once the check holds, the do-while adds at least one entry.
		if(_heartRateList != null
			&& _recordingTime >= _heartRateList.getTotalTime())
		{
			_status |= CONDITION_MASK_HEART_RATE_LIST_UPDATED;
			short heartState = _hrHolder.getState();
			float heartRate = _hrHolder.getHeartRate();
			float heartRateRaw = _hrHolder.getRawHeartRate();
			do
			{
				_heartRateList.addHeartRate(heartRate, heartState);
				if(_rawHeartRateList != null)_rawHeartRateList.addHeartRate(heartRateRaw, heartState);
			}
			while(_recordingTime >= _heartRateList.getTotalTime());
		}
	}

	/**
	 * 単位時間ごとのデータ記録処理
	 * @param unitStartTime 単位時間開始時の経過時間
	 */
	protected void updateRpm(final int unitStartTime)
	{
		short tmpTorque;
		// The delegate chooses the intensity per unit: in power mode torque is derived from the
		// requested power and current rpm, otherwise the delegate's torque is applied directly.
		if(_isTorqueControlPower)
		{
			// setPower keeps the previous power for NaN, negative, above-maximum or unchanged
			// input; in this mode the torque-changed bit is set either way.
			setPower(_torqueDelegate.powerControl(this, unitStartTime));
			_status |= CONDITION_MASK_TORQUE_CHANGED;

			// Any rpm below 40 is raised to 40 before the conversion, and the resulting torque is
			// clamped to 0 through _maxTorque.
			float rpm = (_rpm < 40) ? 40 : _rpm;
			_inputTorque = CalcTool.createKpWithPowerRpm(_inputPower, rpm);
			if(_inputTorque < 0)
			{
				_inputTorque = 0;
			}
			else if(_inputTorque > _maxTorque)
			{
				_inputTorque = _maxTorque;
			}
		}
		else
		{
			if(setTorque(_torqueDelegate.torqueControl(this, unitStartTime)))
			{
				_status |= CONDITION_MASK_TORQUE_CHANGED;
			}
		}

		// The round trip through the recording format makes _inputTorque equal the value stored in
		// the torque list and used for power.
		tmpTorque = TorqueDataList.convertToRecordingTorque(_inputTorque);
		_inputTorque = TorqueDataList.convertFromRecordingTorque(tmpTorque);
		_calcPower = CalcTool.createPowerWithKpRpm(_inputTorque, _rpm);
		if(_calcPower > _maxPower)_calcPower = _maxPower;

		if(_torqueDataList != null)
		{
			int interval = _torqueDataList.getUnitTime();
			// Adds one entry per list interval crossed, so a list whose interval differs from
			// _unitTime still lines up with recording time.
			while(_recordingTime >= (_torqueDataList.getTotalTime() + interval))
			{
				_torqueDataList.addRecordingTorque(tmpTorque);
			}
		}

		if(_revDataList != null)
		{
			int interval = _revDataList.getUnitTime();
			int nextTime = _revDataList.getTotalTime();
			while(true)
			{
				nextTime += interval;
				if(_recordingTime < nextTime)break;
				_revDataList.addShortRpm(_sRpm);
				// Max rpm is tracked only while _maxRpmRecordable is set (not in interval
				// sections) and goes back to -1 after each finish batch.
				if(_maxRpmRecordable && _rpm > _recordMaxRpm)
				{
					_recordMaxRpm = _rpm;
				}
			}
		}

		{
			// Power times unit length in seconds; e.g. 100 for 1000 ms adds 100. _work always
			// takes the raw value, _calWork the machine-converted one when enabled.
			double work = (double)(_calcPower * getUnitMillis()) / 1000.0;
			_work += work;
			if(_isCalCalcMachine)
			{
				work = CalcTool.convertWorkForMachine(work);
			}
			_calWork += work;
		}

		if(_calDataList != null)
		{
			// The work total is converted by convertJouleToCalorie and divided by 1000; the value
			// the list returns is what is compared and reported.
			float totalKilloCal = CalcTool.convertJouleToCalorie((float)_calWork);
			totalKilloCal = _calDataList.addKilloCalorie(totalKilloCal / 1000.0f);
			int targetKilloCal = getTargetCalorie();
			// Reaching a non-negative target ends the session with reason 4; the kcal notification
			// below still fires for this unit.
			if(targetKilloCal >= 0 && totalKilloCal >= targetKilloCal)
			{
				finishRecord(4);
			}
			if(_receiveListener != null)
			{
				_receiveListener.onChangeKilloCalorie(this, unitStartTime, totalKilloCal);
			}
		}

		if(_pedalDataList != null)
		{
			// Counts above 127 are stored as 127 to fit a byte.
			_pedalDataList.addPedalPulseCount((_totalPedal > Byte.MAX_VALUE) ? Byte.MAX_VALUE : (byte)_totalPedal);
		}
		_dlg.onAppendData(unitStartTime);
	}

	/**
	 * 心拍数受信時
	 * @param heartRate 心拍数
	 * @param heartRateRaw 生の心拍数
	 * @param heartRateState 心拍数の状態
	 * @param isBeat 拍動を受信したか
	 * @param isSensorConnected センサが接続されているか
	 * @param isSensorProtectContact センサの接触状態
	 */
	@Override
	public void onHardwareReceiveHeartRate(int heartRate, int heartRateRaw, short heartRateState, boolean isBeat, boolean isSensorConnected, boolean isSensorProtectContact)
	{
		CalcTool.convertIntHeartRateToFloat(heartRate);
		// The holder keeps the latest readings and per-batch flags; finishReceiveHeartRate reads
		// and clears them at the end of the batch.
		_hrHolder.receive(heartRate, heartRateRaw, heartRateState, isBeat);

		// Bluetooth接続状態の更新
		_btSensorConnectingState.updateSensorConnectingState(isSensorConnected);
	}

	/**
	 * 時間受信時
	 * @param assemblyTime 受信時の時間
	 */
	@Override
	public void onHardwareReceiveTime(long assemblyTime)
	{
		// A time tick with no other report still advances recording time and can start recording
		// from a wait phase.
		setHardwareTime(assemblyTime);
		logSyncEvent("hw-time", assemblyTime);
		_status |= CONDITION_MASK_TIME_RECEIVED;
		managePhase();
	}

	/**
	 * エラー受信
	 * @param error エラーコード
	 */
	@Override
	public void onHardwareError(int error)
	{
		// Only marks the session as over; unlike finishRecord it sends nothing to the manager.
		if(_recordingPhase != RECORDING_PHASE_OVER)
		{
			_recordingPhase = RECORDING_PHASE_OVER;
		}
	}

	/**
	 * ハードウェア自身が終了を返してきた時
	 * @param reason 停止した理由
	 * @param millis 時間
	 */
	@Override
	public void onHardwareStopRecord(int reason, int millis)
	{
		// The hardware's reason is kept for getStopState; the external stop listener is told after
		// the delegate's onFinish.
		_stopState = reason;
		_recordingPhase = RECORDING_PHASE_OVER;
		logSyncEvent("hardware-stop-record", 0);
		_dlg.onFinish();
		if(_stopRecordListener != null)_stopRecordListener.onHardwareStopRecord(reason, millis);
	}

	/**
	 * 一連の受信処理が完了した時
	 * 力の送信と、受信した内容のリスナーへの通知を行う
	 */
	@Override
	public void onHardwareFinishReceiveData()
	{
		// Heart-rate handling runs first because it can end the recording with reason 3 before the
		// phase switch below.
		finishReceiveHeartRate();

		// 力を送る
		if(_isTorqueControlPower)
		{
			// Power mode sends power, otherwise torque; calcTorque may scale the value in the
			// first 3000 ms, and the sent value is stored for the next comparison.
			_hwPower = calcTorque(_hwPower, _inputPower);
			_manager.setPower(_hwPower);
		}
		else
		{
			_hwTorque = calcTorque(_hwTorque, _inputTorque);
			_manager.setTorque(_hwTorque);
		}

		int recodeTime = _recordingTime;
		switch(_recordingPhase)
		{
		case RECORDING_PHASE_RECORD:
			// Reaching _finishTime ends with reason 6 for a requested duration or 2 for the
			// three-hour cap, and the reported time is clamped to _finishTime.
			if(recodeTime >= _finishTime)
			{
				logSyncEvent("record-finish-threshold", 0);
				if(_isRecordingTimeEnabled)
				{
					finishRecord(6);
				}
				else
				{
					finishRecord(2);
				}
				recodeTime = _finishTime;
			}
			// fall through

		case RECORDING_PHASE_INTERMEDIATE_WAIT:
			// Reached from RECORD by fall-through as well: RECORD and INTERMEDIATE_WAIT report
			// time and torque, PAUSE reports only torque, other phases neither.
			if((_status & CONDITION_MASK_TIME_RECEIVED) != 0)
			{
				if(_receiveListener != null)
				{
					_receiveListener.onChangeTime(this, recodeTime);
				}
				_dlg.onReceiveTime(recodeTime);
				logSyncProgressIfNeeded();
			}
			// fall through

		case RECORDING_PHASE_PAUSE:
			if((_status & CONDITION_MASK_TORQUE_CHANGED) != 0)
			{
				if(_receiveListener != null)_receiveListener.onChangeTorque(this, _recordingTime, _inputTorque);
			}
			break;
		}

		if((_status & CONDITION_MASK_RPM_RECEIVED) != 0)
		{
			if(_receiveListener != null)
			{
				// Reported against the next unit boundary; _recordMaxRpm is the maximum over units
				// recorded in this batch, or -1 if none.
				_receiveListener.onChangeRevolution(this, _nextPedalReportTime, _rpm, _recordMaxRpm, _maxRpmRecordable);
				_receiveListener.onChangePower(this, _nextPedalReportTime, _calcPower);
			}
		}

		if(_receiveListener != null)
		{
			_receiveListener.onFinishReceive(this);
		}

		if((_status & CONDITION_MASK_LIST_APPENDED) != 0)
		{
			if(_receiveListener != null)
			{
				// Boundaries mark unit ends, so the range is shifted back one unit: with 1000 ms
				// units, previous 1000 and next 4000 report 0 to 3000.
				_receiveListener.onUpdateList(this, _prevListedTime - _unitTime, _nextPedalReportTime - _unitTime, _unitTimeDataTypeMask);
			}
			_prevListedTime = _nextPedalReportTime;
		}
		// Clearing here keeps each bit scoped to one batch; _recordMaxRpm is reset for the same
		// reason.
		_status = 0;
		_recordMaxRpm = -1;
	}

	/**
	 * 開始時のトルク値を計算する
	 * @param torque 現在のトルク
	 * @param nextTorque　これから送るトルク
	 * @return　実際に送るトルク
	 */
	private float calcTorque(float torque, float nextTorque)
	{
		// 同じ値なら変更しない
		if(torque == nextTorque) return torque;
		// Without the ramp flag, or while recording time is not positive (-1 or 0 before
		// recording), the target is sent unchanged.
		if(!_isStartingTorqueIncreased) return nextTorque;
		if(_recordingTime <= 0) return nextTorque;

		// After 3000 ms the ramp ends for the rest of the session.
		if(_recordingTime > 3000)
		{
			_isStartingTorqueIncreased = false;
			return nextTorque;
		}
		// Linear ramp: target 20 at 1500 ms gives 20 * 1500 / 3000 = 10.
		return nextTorque * (float)_recordingTime / 3000.0f;
	}

	/**
	 * Rounded heart rate from the last finished batch, returned by getHeartRate and compared with
	 * _maxHeartRate.
	 */
	private float _heartRate;

	/**
	 * 心拍数を受信完了
	 * ※その時の状態や最新の値を利用
	 */
	private void finishReceiveHeartRate()
	{
		_heartRate = Math.round(_hrHolder.getHeartRate());
		short heartState = _hrHolder.getState();

		// 心拍数限界のチェック
		if(_recordingPhase == RECORDING_PHASE_RECORD
				&& (_status & CONDITION_MASK_HEART_RATE_LIST_UPDATED) != 0)
		{
			// Counts only batches that added heart-rate list entries, so 10 such consecutive
			// batches at or above the maximum end recording; a fatal state or lower rate resets
			// the count.
			if(_maxHeartRate >= 0)
			{
				boolean isSuc = !AppDefine.isHeartRateStateFatal(heartState);
				if(isSuc == true)
					isSuc = (_heartRate >= _maxHeartRate);
				if(isSuc == true && ++_heartRateOverCount >= HEART_RATE_OVER_LIMIT_COUNT)
				{
					finishRecord(3);
				}
				if(isSuc == false)_heartRateOverCount = 0;
			}
		}

		if(_changeHeartRateListener != null)
		{
			int conditionMask = 0;
			if(_hrHolder.isPulseReceived())
			{
				conditionMask |= OnChangeHeartRateListener.CONDITION_MASK_HEART_PULSE_RECEIVED;
			}

			if(_hrHolder.isStateChanged())
			{
				conditionMask |= OnChangeHeartRateListener.CONDITION_MASK_STATE_CHANGED;
			}

			// Fires only when a pulse arrived or the state changed during this batch.
			if(conditionMask != 0)
			{
				_changeHeartRateListener.onChangeHeartRate(this, _recordingTime, _heartRate, heartState, conditionMask);
			}
		}

		// 記録リストに追加されている場合は通知
		if(_receiveListener != null)
		{
			if((_status & CONDITION_MASK_HEART_RATE_LIST_UPDATED) != 0)
			{
				// The list is non-null here because the list-updated bit is set only when it
				// exists.
				int totalTime = _heartRateList.getTotalTime();
				_receiveListener.onUpdateList(this, _prevHeartListedTime, totalTime, CONDITION_MASK_HEART_RATE_LIST_UPDATED);
				_prevHeartListedTime = totalTime;
			}
		}

		// Clears the holder's per-batch flags, so it has to stay last.
		_hrHolder.resetTick();
	}

	/**
	 * インターバルに関係ない単体トルクセット
	 * @param torque トルク
	 */
	public final boolean setTorque(float torque)
	{
		// Unchanged, NaN, negative and above-maximum values are rejected with false and no change;
		// accepted values flag a torque change for the next finish batch.
		if((_inputTorque != torque)
			&& (Float.isNaN(torque) == false)
			&& (torque >= 0)
			&& (torque <= _maxTorque))
		{
			_inputTorque = torque;
			_status |= CONDITION_MASK_TORQUE_CHANGED;
			return true;
		}
		return false;
	}

	/**
	 * パワーをセットする
	 * @param power パワー
	 * @return 値が変更された場合はtrue
	 */
	public final boolean setPower(float power)
	{
		// Same rules as setTorque against _maxPower; startWarmingup sets power to -1, so the first
		// valid value always counts as a change.
		if((_inputPower != power)
			&& (Float.isNaN(power) == false)
			&& (power >= 0)
			&& (power <= _maxPower))
		{
			_inputPower = power;
			_status |= CONDITION_MASK_TORQUE_CHANGED;
			return true;
		}
		return false;
	}

	/**
	 * 進行率を設定し、変更があればリスナーに通知する
	 * @param progress
	 */
	public void setProgress(float progress)
	{
		// Out-of-range or unchanged progress is ignored without notifying.
		if(progress == _progress || progress < 0 || progress > 1) return;
		_progress = progress;
		if(_changeProgressListener != null) _changeProgressListener.onChangeProgress(this, progress);
	}


	/**
	 * Internal callers pass 2 (three-hour cap), 3 (heart-rate limit), 4 (target calorie) and 6
	 * (requested duration).
	 */
	public void finishRecord(int reason)
	{
		// クライアントのオブジェクトのリスナーが消されるだけで終わりなので、自分の呼出しも同時にやって
		// あとはハードウェアから来る終了チックを待つ。
		_manager.finishRecord(reason, 0);
		if(_recordingPhase != RECORDING_PHASE_OVER)_recordingPhase = RECORDING_PHASE_OVER;
	}

	/**
	 * 一時停止する
	 */
	public void pauseRecord()
	{
		// Freezes recording time; clearing the elapsed base makes calculateRecordingTime use
		// hardware time minus base, which managePhase keeps equal to the frozen value while
		// paused.
		if(_recordingPhase != RECORDING_PHASE_RECORD) return;
		_recordingTime = calculateRecordingTime();
		_recordingPhase = RECORDING_PHASE_PAUSE;
		_baseTime = _hardwareTime - _recordingTime;
		_recordingElapsedBaseTime = -1;
	}

	/**
	 * 再開
	 */
	public void resumeRecord()
	{
		if(_recordingPhase != RECORDING_PHASE_PAUSE) return;
		// Shifting the elapsed base back by the frozen time resumes counting from it; e.g. paused
		// at 42000 ms, the base becomes local elapsed time minus 42000.
		_recordingElapsedBaseTime = SystemClock.elapsedRealtime() - (long)_recordingTime;
		_recordingPhase = RECORDING_PHASE_RECORD;
	}
}
