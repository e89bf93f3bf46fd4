/*
 * Holds per-run screen state across the activity. It stores the warning and error temperature
 * alert managers, a temperature alert time, the stop state and the Bluetooth heart-rate sensor
 * state. It also keeps a flag that records whether the result-section buttons were initialised.
 */
package jp.co.bratavia.bu01a.activities.base.run;

import jp.co.bratavia.bu01a.activities.base.ModeBaseActivityResource;
import jp.co.bratavia.bu01a.data.StopState;
import jp.co.bratavia.bu01a.data.heartrate.HeartRateSensorConnectingState;
import jp.co.bratavia.bu01a.hardware.debug.HardwareDebugController;
import jp.co.bratavia.lib.app.alert.AlertManager;

/**
 * runのアクティビティのリソース
 *
 * 温度アラート、停止状態、心拍センサー接続状態などを保持します。
 */
public class RunBaseActivityResource extends ModeBaseActivityResource {

	private AlertManager _tempWarningAlertManager;
	private AlertManager _tempErrorAlertManager;

	private long _tempErrorAlertTime;

	private StopState _stopState;

	private int _btHeartRateSensorConnectingState;

	private boolean _forResultButtonInited;

	private HardwareDebugController _hwDebugCtrl;

	/** hw: ハードウェアに関するデバッグコントローラを返す */
	public HardwareDebugController getCreateHardwareDebugController() {
		// Returns null regardless of the _hwDebugCtrl field.
		return null;
	}


	public AlertManager getTemperatureWarningAlertManager(){return _tempWarningAlertManager;}
	public AlertManager getTemperatureErrorAlertManager(){return _tempErrorAlertManager;}

	public void setupModalAlertManager(
			AlertManager tempWarningAlertManager,
			AlertManager tempErrorAlertManager){
		_tempWarningAlertManager = tempWarningAlertManager;
		_tempErrorAlertManager = tempErrorAlertManager;
	}


	public long getTemperatureAlertTime(){return _tempErrorAlertTime;}

	public void setTemperatureAlertTime(long time){
		_tempErrorAlertTime = time;
	}


	/** 停止状態 */
	public StopState getStopState(){ return _stopState;}
	public void setStopState(StopState value){ _stopState = value;}

	/** Bluetooth心拍センサー接続状態 */
	public int getBluetoothHeartRateSensorConnectingState() {return _btHeartRateSensorConnectingState;}

	public void setBluetoothHeartRateSensorConnectingState(int state){
		// The incoming state is passed through HeartRateSensorConnectingState.fitState before it
		// is stored.
		state = HeartRateSensorConnectingState.fitState(state);
		_btHeartRateSensorConnectingState = state;
	}


	/** 結果セクションのボタンの初期化済みか */
	public boolean forResultButtonInited(){ return _forResultButtonInited;}
	/**
	 * The flag can only be set to true and is never reset here.
	 */
	public void setForResultButtonInited(){ _forResultButtonInited = true;}

}
