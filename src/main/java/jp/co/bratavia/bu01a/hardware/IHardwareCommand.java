package jp.co.bratavia.bu01a.hardware;

/**
 * Receiver of hardware records. Every add method returns false when the record could not be added.
 * BicycleController then sends the current buffer and adds the same record to a fresh one, so a
 * false return must mean nothing was added.
 */
public interface IHardwareCommand {
	//他のデータ種別の識別値
	/** ハードウェア情報の取得が完了したことをしめす */
	public static final int OTHER_DATA_VALUE_FINISH_HARDWARE_INFO = 1;
	/** ファームウェア書き込みの進行状況を伝える */
	public static final int OTHER_DATA_VALUE_PROGRESS = 2;
	/** ファームウェア書き込みが完了したことを伝える */
	public static final int OTHER_DATA_VALUE_FINISH_FIRMWARE_WRITE = 3;
	/**
	 * The OTHER_DATA_VALUE_* constants are values for otherDataType in addOtherData, and each must
	 * stay distinct.
	 */
	public static final int OTHER_DATA_VALUE_FIRMWARE_WRITE_UNSUPPORTED = 4;

	/**
	 * ポジション情報
	 * @param assembledTime 時刻
	 * @param pressTimePercentage リードスイッチの１周期の 0xFFFF としたパーセント
	 * @param forward フォーワードか逆送か
	 *  
	 * @return 確実にデータを追加できた場合のみ true, そうでない場合は false
	 */
	boolean addPedalPosition(long assembledTime, short pressTimePercentage, boolean forward);
	
	/**
	 * エラー発生
	 * @param errorCode
	 * @return 確実にデータを追加できた場合のみ true, そうでない場合は false
	 */
	boolean addError(int errorCode);
	
	/**
	 * ハードウェア情報キーと値
	 * @param hardwareInfo
	 * @param value
	 * @return 確実にデータを追加できた場合のみ true, そうでない場合は false
	 */
	boolean addHardwareInfo(int hardwareInfo, int value);
	
	/**
	 * 心拍数の取得
	 * @param heartRate
	 * @param sensorHearRate　心拍センサーから送られてきた値のままの心拍数
	 * @param sensorHearRateState 心拍センサー状態
	 * @param heartPulse 心拍パルス値
	 * @param pedalPulse
	 * @param rpmPulse
	 * 
	 * @return 確実にデータを追加できた場合のみ true, そうでない場合は false
	 */
	boolean addHeartRate(int heartRate, int sensorHearRate, short sensorHearRateState, boolean heartPulse, boolean pedalPulse, boolean rpmPulse);
	
	/**
	 * 回転数の取得
	 * @param assembledTime
	 * @param rpm
	 * 
	 * @return 確実にデータを追加できた場合のみ true, そうでない場合は false
	 */
	boolean addRpm(long assembledTime, int rpm);
	
	/**
	 * 各種データ
	 * @param otherDataType
	 * @param value0
	 * @param value1
	 * @return 確実にデータを追加できた場合のみ true, そうでない場合は false
	 */
	boolean addOtherData(int otherDataType, int value0, int value1);
	
	/**
	 * ワーニング発生
	 * @param warningCode
	 * @param value
	 * @return 確実にデータを追加できた場合のみ true, そうでない場合は false
	 */
	boolean addWarning(int warningCode, int value);
	
	/**
	 * ストップ（フィニッシュ）レコード追加
	 * @param stopState
	 * @param stopTime
	 * @return 確実にデータを追加できた場合のみ true, そうでない場合は false
	 */
	boolean addStopRecord(int stopState, int stopTime);

	/**
	 * アッセンブルドタイム追加
	 * @param assembledTime
	 */
	boolean addTime(long assembledTime);
	
}
