/*
 * Abstract base for a bicycle hardware controller that runs its subclass's run method on its own
 * thread. It puts heart rate, pedal, rpm, time and status records into a command buffer taken from
 * the listener controller. When the buffer refuses an entry, the buffer is sent and the entry
 * retried in a new one. Bits in _flags gate the recording: after start, most records are dropped
 * until startWarmingup clears the finished bit. setTorque and setPower only mark a pending write,
 * and manageTorque performs it later.
 */
package jp.co.bratavia.bu01a.hardware.bicycle;

import jp.co.bratavia.bu01a.CalcTool;
import jp.co.bratavia.bu01a.Preferences;
import jp.co.bratavia.bu01a.data.heartrate.HeartRateCalculater;
import jp.co.bratavia.bu01a.hardware.HardwareCommandBuffer;
import jp.co.bratavia.bu01a.hardware.HardwareListenerController;
import jp.co.bratavia.bu01a.hardware.HardwareManager;
import jp.co.bratavia.bu01a.hardware.info.HardwareInfo;

public abstract class BicycleController implements Runnable {
	public static final byte RECORD_MODE_NIL = 0;
	public static final byte RECORD_MODE_PRE_WARMING_UP = 1;
	public static final byte RECORD_MODE_RECORD = 2;
	public static final byte RECORD_MODE_FINISHING = 3;

	/**
	 * Bits combined in _flags under this object's lock.
	 */
	protected static final byte FLAG_MASK_STOP = 0x1;
	protected static final byte FLAG_MASK_DEVICE_DETACHED = 0x2;
	protected static final byte FLAG_MASK_FINISHED = 0x4;
	protected static final byte FLAG_MASK_SENDING_TORQUE_NEEDED = 0x8;
	protected static final byte FLAG_MASK_SENDING_POWER_NEEDED = 0x10;
	/**
	 * Only COMMAND_HEART_RATE_IGNORE_DISCONNECT is read by the shown code; the others are stored
	 * as given.
	 */
	public static final int COMMAND_NIL = 0x0;
	public static final int COMMAND_NEED_PEDAL_SEND = 0x1;
	public static final int COMMAND_NEED_RPM_SEND = 0x2;
	public static final int COMMAND_HEART_RATE_IGNORE_DISCONNECT = 0x4;

	private HardwareManager _manager;
	/**
	 * Taken lazily from the listener controller, and set back to null once sendCommandBuffer hands
	 * it off.
	 */
	private HardwareCommandBuffer _activeBuffer;
	private HardwareListenerController _listenerController;
	private int _directBluetoothHeartRate;
	/**
	 * manageHeartRate uses the Bluetooth value only within 10000 ms of this time.
	 */
	private long _directBluetoothHeartRateTime;
	private boolean _isBluetoothSensorConnected;
	private long _startTime;
	private int _maxTorque;
	private int _torque;
	private int _power;
	private int _maxPower;
	private float _maxKp;
	private Thread _thread;
	private byte _flags;
	private boolean _isPedalPositionEnabled;
	/**
	 * Until reflectHardwareInfo runs, these stay at 60, 30 and -30.
	 */
	private int _pedalCount;
	private int _halfPedalCount;
	private int _minusHalfPedalCount;
	private int _stopState;
	private byte _recordMode;
	private int _commands;
	private BicycleControlDelegate _dlg;
	private HeartRateCalculater _hrCalc;

	protected BicycleController(HardwareManager manager, int commands) {
		_manager = manager;
		_listenerController = manager.getListenerController();
		_commands = commands;
		int ignoreDisconnect = (commands & COMMAND_HEART_RATE_IGNORE_DISCONNECT) != 0 ? 1 : 0;

		_hrCalc = new HeartRateCalculater(
			20
			, ignoreDisconnect
		);

		_pedalCount = 60;
		_halfPedalCount = _pedalCount / 2;
		_minusHalfPedalCount = -_halfPedalCount;
	}

	public int getCommands() {
		return _commands;
	}

	public byte getRecordMode() {
		return _recordMode;
	}

	public void setRecordMode(byte recordingMode) {
		_recordMode = recordingMode; 
	}

	protected int getStopState() {
		return _stopState;
	}
	/**
	 * Until this runs, _maxTorque and _maxPower are 0, so setTorque and setPower clamp every
	 * positive request to 0.
	 */
	public void reflectHardwareInfo() {
		HardwareManager fw = getHardwareManager();
		HardwareInfo hinfo = fw.getHardwareInfo();
		_pedalCount = (int)hinfo.getSensorPositionCount();
		_halfPedalCount = _pedalCount / 2;
		_minusHalfPedalCount = -_halfPedalCount;
		_isPedalPositionEnabled = hinfo.isPedalPositionEnabled();
		_maxTorque = hinfo.getHardwareMaxTorque();
		// Divides by 100 to match the ×100 scaling of torque in setTorque.
		_maxKp = CalcTool.convertNmToKp(_maxTorque) / 100.0F;
		_maxPower = hinfo.getMaxPower();
	}

	protected HardwareManager getHardwareManager() {
		return _manager;
	}
	
	protected HardwareListenerController getListenerController() {
		return _listenerController;
	}

	protected int getPedalCount() {
		return _pedalCount;
	}

	protected int getHalfPedalCount() {
		return _halfPedalCount;
	}
	
	protected int getMinusHalfPedalCount() {
		return _minusHalfPedalCount;
	}
	
	protected boolean isPedalPositionEnabled() {
		return _isPedalPositionEnabled;
	}

	/**
	 * One-way switch; the early return keeps HardwareInfo from being set again.
	 */
	protected void setPedalPositionEnabled() {
		if (_isPedalPositionEnabled) {
			return;
		}
		_isPedalPositionEnabled = true;
		getHardwareManager().getHardwareInfo().setPedalPositionEnabled();
	}

	protected byte getFlags() {
		return _flags;
	}

	/**
	 * Any rawHeartRate above 0 counts as a sensor pulse and goes to the calculator. With no pulse,
	 * a speed pulse and a Bluetooth value under 10 s old, that value is sent as both rates with
	 * state 0; in that branch tick is not called. For example, raw 0, isSpeed true and 72 received
	 * 3 s ago sends 72. Otherwise the calculator's values are sent when tick reports a change or a
	 * pulse arrived.
	 */
	protected void manageHeartRate(int rawHeartRate, boolean isSpeed, boolean isPedal) {
		int heartRate;
		boolean heartRatePulse = rawHeartRate > 0;

		if (heartRatePulse) {
			_hrCalc.setHeartRate(rawHeartRate);
		}
		if (!heartRatePulse && isSpeed && _directBluetoothHeartRate > 0 && (System.currentTimeMillis() - _directBluetoothHeartRateTime) < 10000) {
			heartRate = _directBluetoothHeartRate;
			heartRatePulse = true;
			addHeartRate(heartRate, heartRate, (short)0, heartRatePulse, isSpeed, isPedal);
		} else if (_hrCalc.tick(isSpeed | isPedal) || heartRatePulse) {
			//計算器が更新を示したか、心拍センサーから新しい値を得た場合に送る
			addHeartRate(
				_hrCalc.getHeartRate()
				, _hrCalc.getRawHeartRate()
				, _hrCalc.getHeartRateState()
				, heartRatePulse
				, isSpeed
				, isPedal
			);
		}
	}


	/**
	 * 現在あるコマンドバッファを必要に応じて生成して返す。
	 * コマンドがいっぱいになった場合にはsendCommandBuffer()で送る。
	 * その後再度生成される
	 * 
	 * @return こまんどバッファ
	 */
	protected HardwareCommandBuffer getCommandBuffer() {
		if (_activeBuffer == null) {
			_activeBuffer = _listenerController.getCommandBuffer();
		}
		return _activeBuffer;
	}

	protected void sendCommandBuffer() {
		if (_activeBuffer != null) {
			_listenerController.registerSendingCommandBuffer(_activeBuffer);
			_activeBuffer = null;
		}
	}

	/**
	 * After the retry loop, the buffer is sent at once so errors do not wait for it to fill.
	 * Unlike most add methods, this one ignores the finished flag.
	 */
	public void addError(int code) {
		while (!getCommandBuffer().addError(code)) {
			sendCommandBuffer();
		}
		sendCommandBuffer();
	}

	/**
	 * Dropped once recording is finished, as in the other add methods that check
	 * FLAG_MASK_FINISHED.
	 */
	public void addHardwareInfo(int hardwareInfo, int value) {
		if ((_flags & FLAG_MASK_FINISHED) != 0) {
			return;
		}
		while (!getCommandBuffer().addHardwareInfo(hardwareInfo, value)) {
			sendCommandBuffer();
		}
	}
	
	/**
	 * Not gated by the finished flag, so heart rate keeps flowing after a record ends.
	 */
	public void addHeartRate(float heartRate, float rawHeartRate, short rpmPulseElapsedTime, boolean heartPulse, boolean sensorPulse, boolean rpmPulse) {
		int hr = CalcTool.convertFloatHeartRateToInt(heartRate);
		int rhr = CalcTool.convertFloatHeartRateToInt(rawHeartRate);
		while (!getCommandBuffer().addHeartRate(hr, rhr, rpmPulseElapsedTime, heartPulse, sensorPulse, rpmPulse)) {
			sendCommandBuffer();
		}
	}

	public void setHeartRateEnabled(boolean enabled)  { }
	
	public void receiveBluetoothHeartRate(int heartRate) {
		_directBluetoothHeartRate = heartRate;
		_directBluetoothHeartRateTime = System.currentTimeMillis();
	}

	protected void addOtherData(int otherDataType, int value0, int value1) {
		if ((_flags & FLAG_MASK_FINISHED) != 0) {
			return;
		}
		while (!getCommandBuffer().addOtherData(otherDataType, value0, value1)) {
			sendCommandBuffer();
		}
	}
	
	protected void addPedalPosition(long timing, short pressedTime, boolean isForward) {
		if ((_flags & FLAG_MASK_FINISHED) != 0) {
			return;
		}
		while (!getCommandBuffer().addPedalPosition(timing, pressedTime, isForward)) {
			sendCommandBuffer();
		}
	}
	
	protected void addRpm(long timing, int rpm) {
		if ((_flags & FLAG_MASK_FINISHED) != 0) {
			return;
		}
		while (!getCommandBuffer().addRpm(timing, rpm)) {
			sendCommandBuffer();
		}
	}
	
	protected void addTime(long assembledTime) {
		if ((_flags & BicycleController.FLAG_MASK_FINISHED) != 0) {
			return;
		}
		while (!getCommandBuffer().addTime(assembledTime)) {
			sendCommandBuffer();
		}
	}

	protected void addWarning(int code, int value) {
		while (!getCommandBuffer().addWarning(code, value)) {
			sendCommandBuffer();
		}
		sendCommandBuffer();
	}

	protected void willStartMachine() {
		_startTime = System.currentTimeMillis();
	}

	/**
	 * Adds the milliseconds since willStartMachine to the ageing time and turns rollCount into
	 * revolutions; for example, 600 positions at 60 per revolution adds 10.
	 */
	protected void didStopMachine(int rollCount) {
		Preferences c = Preferences.getDefault();
		c.setAgeingTime(c.getAgeingTime() + (System.currentTimeMillis() - _startTime));
		c.setRollCount(c.getRollCount() + Math.round(rollCount / _manager.getHardwareInfo().getSensorPositionCount()));
	}

	protected BicycleControlDelegate getDelegate() {
		return _dlg;
	}

	/**
	 * An interrupt only ends the current sleep early; it is not passed on.
	 */
	protected void sleep(long mm) {
		try {
			Thread.sleep(mm);
		} catch (InterruptedException e) {
			// 割り込みは無視する
		}
	}

	/**
	 * Runs only once. Setting _flags to FINISHED alone drops records until startWarmingup.
	 */
	public final void start() {
		if (_thread != null) {
			return;
		}
		_flags = FLAG_MASK_FINISHED;
		_thread = new Thread(this);
		_thread.start();
	}

	/**
	 * The base isHeartRatePulseEnabled always returns false, so unless it is overridden, disabling
	 * does nothing and enabling always reaches the subclass and clears the calculator.
	 */
	public void setHeartRatePulseEnabled(boolean enabled) {
		if (enabled == isHeartRatePulseEnabled()) {
			return;
		}
		_setHeartRatePulseEnabled(enabled);
		if (enabled) {
			_hrCalc.clear();
		}
	}
	protected abstract void _setHeartRatePulseEnabled(boolean enabled);
	
	protected boolean isHeartRatePulseEnabled() {
		return false;
	}

	public boolean isBluetoothSensorConnected() {
		return _isBluetoothSensorConnected;
	}

	public void setBluetoothSensorConnected(boolean isConnected) {
		synchronized (this) {
			_isBluetoothSensorConnected = isConnected;
		}
	}
	
	public void setRevolution(float rpm) {}
	public void setHeartRate(float heartRate) { }
	public void receiveHeartRateDiffTime(int heartRateDiffTime) {}
	public void write(int address, int data) { }

	/**
	 * The old delegate gets stop before it is replaced, and the new one gets didAttachController;
	 * passing the current delegate again does nothing, and null just detaches.
	 */
	public void setControlDelegate(BicycleControlDelegate dlg) {
		synchronized (this) {
			if (_dlg != dlg) {
				if (_dlg != null) {
					_dlg.stop(this);
				}
				_dlg = dlg;
				if (_dlg != null) {
					_dlg.didAttachController(this);
				}
			}
		}
	}

	/**
	 * Clearing _stopState lets finishRecord act again. Torque and power of -1 make the next
	 * setTorque or setPower differ from the stored value, so a write is queued.
	 */
	public void startWarmingup() {
		synchronized (this) {
			_stopState = 0;
			_flags &= ~FLAG_MASK_FINISHED;
			_torque = -1;
			_power = -1;
		}
	}
	
	/**
	 * Only the first nonzero stopState counts. The stop record uses its own fresh buffer, not
	 * _activeBuffer, and is sent at once.
	 */
	public void finishRecord(int stopState, int stopTime) {
		synchronized (this) {
			//既になにか記録されていたら無視
			if (_stopState != 0 || stopState == 0) {
				return;
			}
			_stopState = stopState;
			_flags |= FLAG_MASK_FINISHED;
		}
		HardwareCommandBuffer buffer = _listenerController.getCommandBuffer();
		buffer.addStopRecord(_stopState, stopTime);
		_listenerController.registerSendingCommandBuffer(buffer);
	}

	public void finish() {
		synchronized (this) {
			_flags |= FLAG_MASK_FINISHED;
		}
	}
	
	public void stop() {
		synchronized (this) {
			_flags |= FLAG_MASK_STOP;
		}
	}

	public void deviceDetached() {
		synchronized (this) {
			_flags |= FLAG_MASK_DEVICE_DETACHED;
		}
	}
	protected int getTorque() {
		return _torque;
	}

	/**
	 * Returns the clamped kp when a write is queued, NaN when the torque is unchanged, and NaN
	 * input as it is. Power becomes -1 because torque and power exclude each other.
	 */
	public float setTorque(float kp) {
		if (Float.isNaN(kp)) {
			return kp;
		}
		int torque = Math.round(CalcTool.convertKpToNm(kp) * 100);
		if (torque < 0) {
			torque = 0;
			kp = 0;
		} else if (torque > _maxTorque) {
			torque = _maxTorque;
			kp = _maxKp;
		}
		synchronized (this) {
			if (torque == _torque) {
				return Float.NaN;
			}
			_flags |= FLAG_MASK_SENDING_TORQUE_NEEDED;
			_torque = torque;
			_power = -1;
		}
		return kp;
	}

	public int getPower() {
		return _power;
	}

	/**
	 * Rounds to whole units (123.6 becomes 124) and clamps to 0.._maxPower. Returns NaN when
	 * unchanged, and otherwise resets torque to -1.
	 */
	public float setPower(float power) {
		if (Float.isNaN(power)) {
			return power;
		}
		int mw = Math.round(power);
		if (mw < 0) {
			mw = 0;
			power = 0;
		} else if (mw > _maxPower) {
			power = _maxPower;
			mw = _maxPower;
		}
		synchronized (this) {
			if (mw == _power) {
				return Float.NaN;
			}
			_flags |= FLAG_MASK_SENDING_POWER_NEEDED;
			_torque = -1;
			_power = mw;
		}
		return power;
	}
	
	/**
	 * Clears both pending bits under the lock and makes one write; power is written when both bits
	 * are set.
	 */
	protected void manageTorque() {
		synchronized (this) {
			byte flag = _flags;
			if ((flag & (FLAG_MASK_SENDING_POWER_NEEDED | FLAG_MASK_SENDING_TORQUE_NEEDED)) == 0) {
				return;
			}
			_flags = (byte)(flag & ~(FLAG_MASK_SENDING_POWER_NEEDED | FLAG_MASK_SENDING_TORQUE_NEEDED));
			if ((flag & FLAG_MASK_SENDING_POWER_NEEDED) != 0) {
				doWritePower(_power);
			} else if ((flag & FLAG_MASK_SENDING_TORQUE_NEEDED) != 0) {
				doWriteTorque(_torque);
			}
		}
	}
	
	protected void doWritePower(int power) { }
	
	protected void doWriteTorque(int torque) { }

	/**
	 * Converts and clamps like setTorque, but writes at once without checking for a change, and
	 * drops any pending write.
	 */
	protected void doWriteKPTorque(float kp) {
		synchronized (this) {
			_torque = Math.round(CalcTool.convertKpToNm(kp) * 100);
			if (_torque < 0) {
				_torque = 0;
			} else if (_torque > _maxTorque) {
				_torque = _maxTorque;
			}
			_flags &= (byte)~(FLAG_MASK_SENDING_POWER_NEEDED | FLAG_MASK_SENDING_TORQUE_NEEDED);
			doWriteTorque(_torque);
		}
	}
	
	@Override abstract public void run();
}
