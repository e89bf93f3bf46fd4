/*
 * Simulates the bike without hardware by feeding rpm, pedal positions and heart-rate beats into
 * the same BicycleController reporting calls a device would use. The values come from clock-driven
 * sine waves, or from fixed values set through setRevolution and setHeartRate. Each 10 ms tick
 * takes the nanoseconds elapsed since run started and emits revolution data, then heart-rate
 * beats. It then gives the delegate its hook, manages torque and flushes the command buffer. The
 * loop ends once bit 0 of getFlags() is set.
 */
package jp.co.bratavia.bu01a.hardware.bicycle;

import jp.co.bratavia.bu01a.CalcTool;
import jp.co.bratavia.bu01a.hardware.HardwareManager;
import jp.co.bratavia.bu01a.hardware.HardwareTimeController;

public class DummyBicycleController extends BicycleController {
  private static final int MIN_HEART_RATE = 85;
  private static final int MAX_HEART_RATE = 135;
  private static final int HEART_RATE_LOOP_TIME = 60 * 1000;
  /**
   * Period in nanoseconds of the automatic rpm sine wave.
   */
  private static final int LOOP_NANOS = 1410065408;
  private static final long SLEEP_MILLIS = 10;

  /**
   * Millisecond time of the last emitted beat; -1 makes the next beat go out at once.
   */
  private int _heartRateSendTime = -1;
  /**
   * Interval between beats in milliseconds; zero or less means no beat is emitted.
   */
  private int _heartRateTime;
  private float _heartRate;
  private boolean _heartRateEnabled = true;
  /**
   * True while setRevolution has not been called or was given a negative value, so the sine wave
   * is used instead of _revolution.
   */
  private boolean _isAutoRpmEnabled = true;
  /**
   * True while setHeartRate has not been called or was given a negative value, so the sine wave
   * sets the beat interval.
   */
  private boolean _isAutoHeartRateEnabled = true;

  private boolean _isRpmEnabled;
  private boolean _isPedalEnabled;
  private boolean _isPulseEnabled;
  private float _revolution;
  private long _baseNanos;
  /**
   * Elapsed nanoseconds of the last emitted pedal position; later positions are scheduled from it.
   */
  private long _sendPedalNanos;
  private int _pedalPos;

  public DummyBicycleController(HardwareManager hardware, int needs) {
    super(hardware, needs);

    // Bit 1 of needs turns on rpm reports and bit 0 turns on pedal positions.
    _isRpmEnabled   = (needs & 2) != 0;
    _isPedalEnabled = (needs & 1) != 0;
  }

  @Override
  public void _setHeartRatePulseEnabled(boolean enabled) {
    _isPulseEnabled = enabled;
    if (!enabled) {
      // Forgetting the last send time makes the first beat after re-enabling go out immediately.
      _heartRateSendTime = -1;
    }

    if (_isAutoHeartRateEnabled) {
      // In auto mode heartRate recomputes the interval on every tick; otherwise it follows the
      // fixed rate, e.g. 60 bpm gives 1000 ms.
      _heartRateTime = -1;
    } else {
      _heartRateTime = (int)(HEART_RATE_LOOP_TIME / _heartRate);
    }
  }

  @Override
  public void startWarmingup() {
    super.startWarmingup();
  }

  @Override
  public void run() {
    _baseNanos = System.nanoTime();

    // An initial heart-rate entry with zero values is reported before any data.
    addHeartRate(0, 0, (short)0, false, false, false);

    while ((getFlags() & 1) == 0) {
      long nanos = System.nanoTime() - _baseNanos;
      // If the difference comes out negative, adding Long.MAX_VALUE keeps the elapsed time
      // non-negative.
      if (nanos < 0) {
        nanos += Long.MAX_VALUE;
      }

      long assembledTime = HardwareTimeController.convertNanosToAssembledTime(nanos);
      // Revolution runs first because its result decides whether this tick's time goes out through
      // addTime.
      boolean isRevNow = revolution(nanos);
      heartRate(HardwareTimeController.convertAssembledTimeToMillis(assembledTime));
      if (isRevNow) {
        addTime(assembledTime);
      }

      BicycleControlDelegate delegate = getDelegate();
      if (delegate != null) {
        delegate.controlOnRecord(this);
      }

      manageTorque();

      sendCommandBuffer();

      sleep(SLEEP_MILLIS);
    }

    getHardwareManager().stopBike();
  }

  private boolean revolution(long nanos) {
    float rpm;
    if (_isAutoRpmEnabled) {
      // sin+1 lies in 0..2, so rpm swings between 80 and 120 and is 100 at the start of each
      // period.
      rpm = (float)((Math.sin((double)(nanos % LOOP_NANOS) * 2.0 * Math.PI / (double)LOOP_NANOS) + 1.0) * 20.0 + 80.0);
    } else {
      rpm = _revolution;
    }

    boolean ret = true;

    if (_isRpmEnabled) {
      addRpm(HardwareTimeController.convertNanosToAssembledTime(nanos), CalcTool.convertFloatRpmToInt(rpm));
      // With rpm reports on and pedal positions off, no time entry is added for this tick.
      ret = false;
    }

    if (_isPedalEnabled) {
      int pedalCount = getPedalCount();
      // Nanoseconds per pedal position: one revolution's 60 s split into getPedalCount() steps,
      // e.g. 100 rpm with 4 positions gives 150,000,000 ns.
      long interval = Math.round(60000.0 * 1000000.0 / (double)(rpm * pedalCount));
      long loop = _sendPedalNanos;
      if (rpm <= 0) {
        // Nothing turns while stopped, so the schedule restarts from the current time.
        _sendPedalNanos = nanos;
      }
      // Emits every position whose scheduled time has passed, so a late tick catches up with
      // several; positions count up and wrap to 0 at the pedal count.
      while (rpm > 0) {
        loop += interval;
        if (loop > nanos) {
          break;
        }

        addPedalPosition(HardwareTimeController.convertNanosToAssembledTime(loop), (short)_pedalPos, false);
        _pedalPos++;
        if (_pedalPos >= pedalCount) {
          _pedalPos = 0;
        }
        _sendPedalNanos = loop;
      }

      // Time is reported unless the position schedule lands exactly on the current time.
      ret = loop != nanos;
    }

    return ret;
  }

  private void heartRate(int millis) {
    if (!_isPulseEnabled) {
      return;
    }

    if (_isAutoHeartRateEnabled) {
      // Sine wave between 85 and 135 bpm with a 60 s period; at 110 bpm the interval becomes
      // 60000/110 = 545 ms.
      double heartRate = (Math.sin((double)(millis % HEART_RATE_LOOP_TIME) * 2.0 * Math.PI / (double)HEART_RATE_LOOP_TIME) + 1.0) * (MAX_HEART_RATE - MIN_HEART_RATE) / 2.0 + MIN_HEART_RATE;
      _heartRateTime = (int)(HEART_RATE_LOOP_TIME / heartRate);
    }

    if (_heartRateTime <= 0) {
      return;
    }

    boolean isSend = false;

    if (_heartRateSendTime < 0) {
      isSend = true;
      _heartRateSendTime = millis;
    } else {
      // Advances in whole intervals so beats stay on their grid; after a long gap several
      // intervals are skipped, but only one beat is reported.
      while (millis - _heartRateSendTime >= _heartRateTime) {
        _heartRateSendTime += _heartRateTime;
        isSend = true;
      }
    }

    if (isSend) {
      manageHeartRate(_heartRateTime, _heartRateEnabled, true);
    }
  }

  // ----------------------------------------
  //  hardware
  // ----------------------------------------

  @Override
  public void setRevolution(float rpm) {
    _revolution      = rpm;
    // A negative rpm switches back to the automatic wave; zero or more holds that fixed value.
    _isAutoRpmEnabled = rpm < 0;
  }

  @Override
  public void setHeartRateEnabled(boolean enabled) {
    _heartRateEnabled = enabled;
  }

  @Override
  public void setHeartRate(float bpm) {
    _heartRate = bpm;
    // A negative value returns to the automatic wave; otherwise the interval is fixed here, e.g.
    // 75 bpm gives 800 ms.
    _isAutoHeartRateEnabled = bpm < 0;

    if (!_isAutoHeartRateEnabled) {
      _heartRateTime = (int)(HEART_RATE_LOOP_TIME / bpm);
    }
  }
}
