/*
 * Drives a physical bike through a BicycleIO link on the controller's thread. When
 * prepareFirmwareWrite has stored a binary, run performs a firmware write instead of a session.
 * Otherwise run opens the port and repeats a session: preWarmingUp waits for the device's time
 * base, recordLoop reads and reports pedal, time, info and error results, and finishLoop runs an
 * optional finisher. A spin-bike step then sets the next torque from the final rpm. Each tick
 * reads results, manages torque and heart rate, checks the rpm timeout and flushes the command
 * buffer before sleeping 10 ms. _timeCtrl is both the time base and the lock guarding
 * _heartRateDiffTime.
 */
package jp.co.bratavia.bu01a.hardware.bicycle;

import jp.co.bratavia.bu01a.CalcTool;
import jp.co.bratavia.bu01a.data.RevolutionBuffer;
import jp.co.bratavia.bu01a.hardware.BicycleIO;
import jp.co.bratavia.bu01a.hardware.HardwareManager;
import jp.co.bratavia.bu01a.hardware.HardwareTimeController;
import jp.co.bratavia.bu01a.hardware.bicycle.recordfinisher.BicycleRecordFinisher;

public class HardwareBicycleController extends BicycleController {
  private static final long SLEEP_TIME = 10;

  private BicycleIO _io;
  private HardwareTimeController _timeCtrl;
  private boolean _needPedalSend;
  private RevolutionBuffer _revBuf;
  private byte _prevPedalPulse = -1;
  private int _prevPedalPos = -1;
  /**
   * Assembled time of the previous pedal event; zero or less means there is none, so the next
   * event only records state.
   */
  private long _prevPedalTime;
  /**
   * Deadline after which rpm is forced to 0: four times the last pedal interval past that event.
   */
  private long _rpmTimeLimit;
  /**
   * Wall-clock milliseconds of the last falling pulse edge; -1 means none yet.
   */
  private long _heartRateTime = -1;
  private float _rpm = 0;
  /**
   * Sum of pulse deltas over a session, handed to didStopMachine.
   */
  private int _totalSensorCount;
  private BikeFirmwareWriter _firmwareWriter;
  private OnFirmwareWriteFinishListener _firmwareWriteFinishListener;

  // 心拍計時間差データ
  private int _heartRateDiffTime;

  public interface OnFirmwareWriteFinishListener {
    public void onFirmwareWriteFinish(int error);
  }

  public HardwareBicycleController(HardwareManager hardware, int needs) {
    super(hardware, needs);

    _io = new BicycleIO(hardware.getBikeDeviceController());
    _timeCtrl = new HardwareTimeController();
    // Bit 0 of needs enables pedal positions; bit 1 builds the buffer, and without it rpm is never
    // computed or reported.
    _needPedalSend = (needs & 1) != 0;
    if ((needs & 2) != 0) {
      _revBuf = new RevolutionBuffer(6, getPedalCount());
    }
  }

  public void addBicycleIoResultListener(BicycleIO.OnBicycleIoResultListener listener) {
    _io.addOnBicycleIoResultListener(listener);
  }

  public void removeBicycleIoResultListener(BicycleIO.OnBicycleIoResultListener listener) {
    _io.removeOnBicycleIoResultListener(listener);
  }

  public void addBicycleIoRawBytesListener(BicycleIO.OnBicycleIoRawBytesListener listener) {
    _io.addOnBicycleIoRawBytesListener(listener);
  }

  public void removeBicycleIoRawBytesListener(BicycleIO.OnBicycleIoRawBytesListener listener) {
    _io.removeOnBicycleIoRawBytesListener(listener);
  }

  public boolean prepareFirmwareWrite(byte[] binary) {
    // An empty binary creates no writer, so run takes the normal session path.
    if (binary.length == 0) {
      return false;
    }

    _firmwareWriter = new BikeFirmwareWriter(getHardwareManager().getBikeDeviceController(), binary);
    return true;
  }

  public void setOnFirmwareWriteFinishListener(OnFirmwareWriteFinishListener l) {
    _firmwareWriteFinishListener = l;
  }

  private void clearRevBuf() {
    if (_revBuf != null) {
      _revBuf.clear();
    }
  }

  @Override
  protected boolean isHeartRatePulseEnabled() {
    return _io.isPulseEnabled();
  }

  @Override
  protected void _setHeartRatePulseEnabled(boolean enabled) {
    _io.setPulseEnabled(enabled);
  }

  @Override
  protected void doWriteTorque(int torque) {
    _io.write('N', torque);
  }

  @Override
  protected void doWritePower(int power) {
    _io.write('W', power);
  }

  @Override
  public void write(int dataCode, int value) {
    // Locks on the controller so concurrent callers of this method don't interleave on the IO
    // object; e.g. dataCode 81 is written as 'Q'.
    synchronized (this) {
      _io.write((char)(dataCode & 0xFFFF), value);
    }
  }

  @Override
  public void receiveHeartRateDiffTime(int diffTime) {
    // Uses the same lock that manageHeartRate and run use to consume and clear this value.
    synchronized (_timeCtrl) {
      _heartRateDiffTime = diffTime;
    }
  }

  private void manageHeartRate() {
    if (!_io.isPulseEnabled()) {
      return;
    }

    int diffMillis = -1;
    // A beat is counted on the falling edge; the first edge only stores its time, e.g. edges at
    // 1000 and 1800 ms give 800.
    if (_io.isPulseChanged()) {
      if (!_io.getPulse()) {
        long curMillis = System.currentTimeMillis();
        if (_heartRateTime >= 0) {
          diffMillis = (int)(curMillis - _heartRateTime);
        }
        _heartRateTime = curMillis;
      }
    }

    boolean isPulseConnected = _io.isPulseConnected();

    synchronized (_timeCtrl) {
      // A value from receiveHeartRateDiffTime is used only when the wired pulse isn't connected,
      // and is consumed once either way.
      if (_heartRateDiffTime > 0) {
        if (!isPulseConnected) {
          diffMillis = _heartRateDiffTime;
        }

        _heartRateDiffTime = -1;
      }
    }

    // diffMillis stays -1 when this tick had no new beat.
    manageHeartRate(diffMillis, isBluetoothSensorConnected(), isPulseConnected);
  }

  private void managePedal(int pedalPos, byte pedalPulse) {
    long assembledTime = _timeCtrl.getAssembledTime();

    // Pedal positions are only reported once position 0 has been seen.
    if (!isPedalPositionEnabled() && pedalPos == 0) {
      setPedalPositionEnabled();
    }

    if (_prevPedalTime > 0) {
      long sub = assembledTime - _prevPedalTime;
      int subPulse = pedalPulse - _prevPedalPulse;
      _rpmTimeLimit = assembledTime + (sub * 4);
      if (subPulse != 0) {
        // Pulse counts wrap at 10, e.g. previous 8 and now 1 gives -7, corrected to 3.
        while (subPulse < 0) {
          subPulse += 10;
        }
        _totalSensorCount += subPulse;
        if (_revBuf != null) {
          _revBuf.add((int)sub, subPulse);
          _rpm = _revBuf.createRpm();
          addRpm(_timeCtrl.getAssembledTimeFromStart(), CalcTool.convertFloatRpmToInt(_rpm));
        }
      }

      // ペダル位置を送るか
      if (_needPedalSend && isPedalPositionEnabled()) {
        boolean isBack = false;

        // A small negative step means backward; a positive step larger than half the pedal count
        // means the count wrapped backward, e.g. with half 4, 2 to 7 is a step of 5.
        int subPos = pedalPos - _prevPedalPos;
        if (subPos < 0) {
          if (subPos > getMinusHalfPedalCount()) {
            isBack = true;
          }
        } else {
          if (subPos > getHalfPedalCount()) {
            isBack = true;
          }
        }

        addPedalPosition(_timeCtrl.getAssembledTimeFromStart(), (short)pedalPos, isBack);
      }
    }
    // The state is stored on every event, so the first event after a reset starts the intervals.
    _prevPedalTime = assembledTime;
    _prevPedalPos = pedalPos;
    _prevPedalPulse = pedalPulse;
  }

  private void checkRpmTimeLimit() {
    if (_prevPedalTime < 0 || _rpmTimeLimit < 0) {
      return;
    }

    // If no pedal event arrives before the deadline, rpm 0 is reported and the state is reset. The
    // buffer is cleared so the next movement starts without old intervals.
    if (_timeCtrl.getAssembledTime() > _rpmTimeLimit) {
      _rpm = 0;
      if (_revBuf != null) {
        addRpm(_timeCtrl.getAssembledTimeFromStart(), CalcTool.convertFloatRpmToInt(_rpm));
      }

      if (_needPedalSend) {
        addPedalPosition(_timeCtrl.getAssembledTimeFromStart(), (short)getPedalCount(), false);
      }

      _prevPedalTime = -1;
      _rpmTimeLimit = -1;

      clearRevBuf();
    }
  }

  /**
   * Bit 1 of the flags is an error stop reported as error 200; either bit 0 or bit 1 ends the
   * current loop.
   */
  private boolean checkStop(byte flags) {
    if ((flags & 2) != 0) {
      addError(200);
    }

    return (flags & 3) != 0;
  }

  private boolean preWarmingUp() {
    setRecordMode((byte)1);

    long startTimeMillis = System.currentTimeMillis();

    // Countdown length taken from the torque setting; zero or less writes 'E' at once and skips
    // the countdown.
    float waitFinish = CalcTool.convertNmToKp(getTorque() / 100.0f);
    if (waitFinish <= 0) {
      _io.write('E', 0);
      waitFinish = -1;
    }

    short tsfTime = -1;
    int tsfSub = 0;

    while (true) {
      byte flags = getFlags();
      if (checkStop(flags)) {
        return false;
      }

      int returnCount = _io.read();
      if (_io.isReceiveError()) {
        addError(30);
        return false;
      }

      if (returnCount != 0) {
        for (int i = 0; i < returnCount; i++) {
          BicycleIO.BicycleOutputResult result = _io.getResultAtIndex(i);
          _io.notifyBicycleIoResult(result);
          switch (result.dataCode) {
          case 'T':
            tsfTime = result.var0;
            tsfSub = result.var1;
            break;

          case 'X':
            addError(result.var0);
            break;
          }
        }

        _io.tellResultReceiveFinish();
      }

      if (waitFinish >= 0) {
        // The remaining amount is handed to setTorque each tick; once it reaches zero, 'E' is
        // written once.
        float at = (float)((double)(System.currentTimeMillis() - startTimeMillis) * 1.0 / 1000);
        at = waitFinish - at;
        boolean isFinished = at <= 0;
        if (isFinished) {
          waitFinish = -1;
        }

        setTorque(at);
        manageTorque();

        if (isFinished) {
          _io.write('E', 0);
        }
      }

      manageHeartRate();

      sendCommandBuffer();

      // Warm-up ends after a 'T' result has arrived and bit 2 of the flags is clear; that result
      // initialises the time base.
      if (tsfTime >= 0 && (flags & 4) == 0) {
        _timeCtrl.init(tsfTime, tsfSub);
        return true;
      } else {
        sleep(SLEEP_TIME);
      }
    }
  }

  /**
   * Returns false only on a receive error; every result is passed to listeners before dispatch.
   */
  private boolean read() {
    int returnCount = _io.read();
    if (_io.isReceiveError()) {
      addError(30);
      return false;
    }

    if (returnCount == 0) {
      return true;
    }

    for (int i = 0; i < returnCount; i++) {
      BicycleIO.BicycleOutputResult result = _io.getResultAtIndex(i);
      _io.notifyBicycleIoResult(result);
      switch (result.dataCode) {
      case 'O':
        addOtherData(2, result.var0, result.var1);
        break;

      case 'P':
        // timing data
        if (_timeCtrl.setTiming(result.var1)) {
          // Pedal data is used only when the time controller accepts its timing value.
          managePedal(result.var0, result.var0Sub);
        }
        break;

      case 'S':
        addHardwareInfo(result.var0, result.var1);
        break;

      case 'T':
        if (_timeCtrl.registerTime(result.var0, result.var1)) {
          addTime(_timeCtrl.getAssembledTimeFromStart());
        }
        break;

      case 'X':
        addError(result.var0);
        break;

      case 'Y':
        addWarning(result.var0, result.var1);
        break;
      }
    }

    // Signals the IO that this batch of results has been consumed.
    _io.tellResultReceiveFinish();

    return true;
  }

  private boolean recordLoop() {
    setRecordMode((byte)2);

    while (true) {
      byte flags = getFlags();
      if (checkStop(flags)) {
        return false;
      }
      // Bit 2 ends the session normally; a stop flag or read error aborts the whole run.
      if ((flags & 4) != 0) {
        return true;
      }

      if (!read()) {
        return false;
      }

      BicycleControlDelegate delegate = getDelegate();
      if (delegate != null) {
        delegate.controlOnRecord(this);
      }

      manageTorque();

      manageHeartRate();

      checkRpmTimeLimit();

      sendCommandBuffer();

      sleep(SLEEP_TIME);
    }
  }

  private boolean finishLoop(BicycleRecordFinisher finisher, float rpm) {
    // If the finisher declines setup, the finish phase is skipped.
    if (!finisher.setup(this, rpm)) {
      return true;
    }

    setRecordMode((byte)3);

    long recordMillis = System.currentTimeMillis();

    while (true) {
      long millis = System.currentTimeMillis() - recordMillis;
      // The finisher decides from the elapsed milliseconds when the phase ends.
      if (!finisher.tick(this, millis)) {
        break;
      }

      byte flags = getFlags();
      if (checkStop(flags)) {
        return false;
      }

      if (!read()) {
        return false;
      }

      manageTorque();

      manageHeartRate();

      checkRpmTimeLimit();

      sendCommandBuffer();

      sleep(SLEEP_TIME);
    }

    return true;
  }

  private void notifyFirmwareWriteFinish(int error) {
    if (_firmwareWriteFinishListener != null) {
      _firmwareWriteFinishListener.onFirmwareWriteFinish(error);
    }
  }

  /**
   * Returns 200 for an error stop, -2 for a plain stop, or Integer.MIN_VALUE to continue; the
   * error stop wins if both bits are set.
   */
  private int checkFirmwareStop() {
    byte flags = getFlags();
    if ((flags & 2) != 0) {
      return 200;
    }

    if ((flags & 1) != 0) {
      return -2;
    }

    return Integer.MIN_VALUE;
  }

  private void runFirmwareWrite() {
    _firmwareWriter.start();
    getHardwareManager().setLastFirmwareWriteDebugSummary(_firmwareWriter.getDebugSummary());
    int ret;
    while (true) {
      int control = checkFirmwareStop();
      if (control != Integer.MIN_VALUE) {
        ret = control;
        if (ret >= 0) {
          addError(ret);
          sendCommandBuffer();
        }
        notifyFirmwareWriteFinish(ret);
        return;
      }

      // Integer.MIN_VALUE means the write is still running; zero or more is an error code, and a
      // negative value ends without error.
      ret = _firmwareWriter.tick();
      getHardwareManager().setLastFirmwareWriteDebugSummary(_firmwareWriter.getDebugSummary());
      if (_firmwareWriter.consumeProgressChanged()) {
        addOtherData(2,
            _firmwareWriter.getStageValue(),
            _firmwareWriter.getProgress());
      }

      if (ret != Integer.MIN_VALUE) {
        break;
      }

      sendCommandBuffer();
      sleep(SLEEP_TIME);
    }

    // Error 101 also posts other-data 4 before the error; a finish without error reports the
    // device id and progress.
    if (ret >= 0) {
      if (ret == 101) {
        addOtherData(4, 0, 0);
      }
      addError(ret);
    } else {
      addOtherData(3,
          _firmwareWriter.getDeviceId(),
          _firmwareWriter.getProgress());
    }
    sendCommandBuffer();
    notifyFirmwareWriteFinish(ret);
  }

  @Override
  public void run() {
    if (_firmwareWriter != null) {
      // Firmware writes use the device controller's port directly, not the BicycleIO link.
      if (!getHardwareManager().getBikeDeviceController().openPort()) {
        addError(30);
        getHardwareManager().stopBike();
        return;
      }

      runFirmwareWrite();
      getHardwareManager().getBikeDeviceController().closePort();
      getHardwareManager().stopBike();
      return;
    }

    // ポートを開いてトルク0
    if (!_io.open()) {
      addError(30);
      getHardwareManager().stopBike();
      return;
    }

    // カウンタを0にする
    _io.flush();
    // Reads and discards pending results after the flush, so the session starts from zeroed
    // counters.
    _io.read();

    // トルク0
    doWriteKPTorque(0);

    // 心拍を送る状態とするか（していないと通知されない）
    addHeartRate(0, 0, _io.isPulseConnected() ? (short)-1 : (short)-3, false, false, false);

    // mainloop
    while (true) {
      // Cleared each session so a stale pulse interval isn't used.
      synchronized (_timeCtrl) {
        // 心拍計時間差データ クリア
        _heartRateDiffTime = -1;
      }

      if (!preWarmingUp()) {
        break;
      }

      // prepare
      _totalSensorCount = 0;
      willStartMachine();

      // Pedal, rpm-timeout and beat state restart before every record loop.
      _prevPedalTime = -1;
      _rpmTimeLimit = -1;
      _heartRateTime = -1;

      // record loop
      if (!recordLoop()) {
        break;
      }

      // finisher
      BicycleRecordFinisher finisher = getHardwareManager().getBicycleRecordFinisher();
      if (finisher != null) {
        finishLoop(finisher, _rpm);
      }

      // dismiss machine
      didStopMachine(_totalSensorCount);

      // もしスピンバイクモードならトルクを計算
      // spin bike
      int power = getPower();
      // For spin-bike mode, torque for the next session comes from power and the final rpm. Rpm
      // under 40 is raised to 40, e.g. 25 becomes 40, and rpm 0 gives torque 0.
      if (power >= 0) {
        int weight = 0;
        float rpm = _rpm;
        if (rpm != 0) {
          // rpm かなりかるい場合はかなりきつくなるのでrpm補正
          if (rpm < 40) {
            rpm = 40;
          }

          float next = CalcTool.createKpWithPowerRpm(power, rpm);
          weight = (int)next;
        }

        setTorque(weight);
      }

      // The final rpm is reset only after the spin-bike step has read it.
      _rpm = 0;
      clearRevBuf();
    }

    // Shutdown order: leave record mode, zero torque with 'E', stop the pulse, close the port,
    // then notify the manager.
    setRecordMode((byte)0);

    // トルクを0にする
    _io.write('E', 0);
    _io.setPulseEnabled(false);

    // ポートを閉じる
    _io.close();

    getHardwareManager().stopBike();
  }
}
