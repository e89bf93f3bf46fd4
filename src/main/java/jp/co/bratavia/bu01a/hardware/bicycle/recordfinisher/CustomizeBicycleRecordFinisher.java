/*
 * Ends a recording with a linear torque ramp. setup reads the start torque, end torque and
 * duration from the customize-mode values. Each tick then sets the controller torque interpolated
 * by elapsed time, and returns false once the duration has passed. setup must run before tick,
 * because tick uses the values it stores.
 */
package jp.co.bratavia.bu01a.hardware.bicycle.recordfinisher;

import jp.co.bratavia.bu01a.AppDefine;
import jp.co.bratavia.bu01a.data.value.ValueCenter;
import jp.co.bratavia.bu01a.data.value.Values;
import jp.co.bratavia.bu01a.hardware.bicycle.BicycleController;

/**
 * カスタマイズトルク達成時に終了する記録終了条件
 */
public class CustomizeBicycleRecordFinisher extends BicycleRecordFinisher {

    private float   _firstTorque;
    private float   _lastTorque;
    private int     _millis;

    //--------------------------------------
    /** */
    @Override
    public boolean setup(BicycleController bikeCtrl, float target) {
        Values values = ValueCenter.getDefault().getValuesWithMode(AppDefine.MODE_CUSTOMIZE);
        _firstTorque = values.getTorqueFinisherRisingTorqueValueSet().getValue();
        _lastTorque  = values.getTorqueFinisherFinishingTorqueValueSet().getValue();
        float sec   = values.getTorqueFinisherFinishingTimeValueSet().getValue();
        // Converts seconds to whole milliseconds; for example, 2.5 s gives 2500.
        _millis = Math.round(sec * 1000);
        return true;
    }

    //--------------------------------------
    /** */
    @Override
    public boolean tick(BicycleController bikeCtrl, long time) {
        float torque;
        boolean ret;
        // At or past the duration, the end torque is held. When _millis is 0, any non-negative
        // time lands here, so the division below is never reached with a zero divisor.
        if (time >= _millis) {
            torque = _lastTorque;
            ret = false;
        }
        else {
            // Example: first 10, last 20, _millis 2000 and time 500 give 10 + 10 * 500 / 2000 =
            // 12.5. The product is done in double before the division.
            torque = (float)(_firstTorque + ((double)(_lastTorque - _firstTorque) * time / _millis));
            ret = true;
        }
        bikeCtrl.setTorque(torque);
        return ret;
    }
}
