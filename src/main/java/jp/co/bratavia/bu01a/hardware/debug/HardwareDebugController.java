/*
 * Connects the debug view to the bicycle controller. setup registers this object as the view's
 * listener and shows the stored rpm and heart rate. Each button event then adjusts the matching
 * value within 0 to 300, pushes it to the controller, and returns it for the view to display.
 * setup must run before any event, because events use the stored controller.
 */
package jp.co.bratavia.bu01a.hardware.debug;

import jp.co.bratavia.bu01a.hardware.bicycle.BicycleController;

/**
 * ハードウェア調整・テストUIのViewのController。
 */
public class HardwareDebugController implements HardwareDebugView.OnButtonClickListener {

    private BicycleController _bikeCtrl;

    private int _rpm;
    private int _hr;

    //--------------------------------------
    /** */
    public void setup(BicycleController bikeCtrl, HardwareDebugView view) {
        _bikeCtrl = bikeCtrl;
        // _bikeCtrl must already be set at this point: registering makes the view report its
        // toggle state at once, and that report reaches setHeartRateEnabled.
        view.setOnButtonClickListener(this);

        view.setRpm(_rpm);
        view.setHeartRate(_hr);
    }

    //--------------------------------------
    /** */
    @Override
    public int onButtonClick(HardwareDebugView view, int dataType, int param) {
        switch (dataType) {
            case HardwareDebugView.DATA_TYPE_RPM:{
                // The param is a signed step from the view; for example, rpm 298 with param 5 is
                // clamped to 300 before being sent.
                _rpm = adjust(_rpm, param, 0, 300);
                _bikeCtrl.setRevolution(_rpm);
                return _rpm;
            }
            case HardwareDebugView.DATA_TYPE_HEART_RATE_ENABLED:{
                // Any non-zero toggle index counts as enabled. The index is returned unchanged.
                _bikeCtrl.setHeartRateEnabled(param != 0);
                return param;
            }
            case HardwareDebugView.DATA_TYPE_HEART_RATE_VALUE:{
                _hr = adjust(_hr, param, 0, 300);
                _bikeCtrl.setHeartRate(_hr);
                return _hr;
            }
        }
        // Unknown data types change nothing and return -1.
        return -1;
    }

    //--------------------------------------
    /** */
    private int adjust(int value, int diff, int min, int max) {
        int v = value + diff;
        // Clamps value + diff into [min, max]. For example, 295 + 10 with max 300 gives 300, and 3
        // - 5 with min 0 gives 0.
        return (v >= min ? (v > max ? max : v) : min);
    }
}
