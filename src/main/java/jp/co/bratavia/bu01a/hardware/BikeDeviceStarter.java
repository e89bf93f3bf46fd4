/*
 * Runs the start-up sequence for the bike device and reports one result code to a listener. start
 * launches a USB connection check; on success a hardware controller is created, listeners are
 * registered, and the controller starts and warms up. The sequence ends on a hardware error, on
 * other-data id 1, on detach, or on a failed check. finish runs at most once: it unregisters
 * listeners, either stops the controller or keeps it, and hands the outcome to the manager and
 * listener.
 */
package jp.co.bratavia.bu01a.hardware;

import android.content.Context;

import jp.co.bratavia.bu01a.activities.base.BaseActivity;
import jp.co.bratavia.bu01a.hardware.bicycle.BicycleController;
import jp.co.bratavia.bu01a.hardware.bicycle.HardwareBicycleController;
import jp.co.bratavia.bu01a.hardware.bicycle.HardwareInfoBicycleControlDelegate;
import jp.co.bratavia.bu01a.hardware.info.HardwareInfo;
import jp.co.bratavia.lib.usb.UsbConnectionChecker;

public class BikeDeviceStarter implements
    UsbConnectionChecker.OnFinishListener,
    HardwareListeners.OnHardwareErrorListener,
    HardwareListeners.OnHardwareReceiveOtherDataListener
{
    private HardwareManager _manager;
    private Context _context;
    private HardwareManager.OnStartingFinishListener _listener;

    private UsbConnectionChecker _connectChecker;
    private boolean _isErrorEnabled;
    private int _bikeCtrlCmd;
    private BicycleController _bikeCtrl;
    private boolean _isFinished;
    private BaseActivity _activity;

    public BikeDeviceStarter(
        HardwareManager manager,
        Context context,
        HardwareManager.OnStartingFinishListener listener)
    {
        _manager = manager;
        _context = context;
        _listener = listener;
    }

    /**
     * Ignored once finished; the error listener is only registered later, when the check succeeds,
     * if isErrorEnabled is true.
     */
    public void start(boolean isErrorEnabled, int bikeCtrlCmd) {
        if (_isFinished) return;
        _isErrorEnabled = isErrorEnabled;
        _bikeCtrlCmd = bikeCtrlCmd;

        _connectChecker = new UsbConnectionChecker(_manager, _context, this, true);
        _connectChecker.registerUsbDeviceController(_manager.getBikeDeviceController());
        _connectChecker.startCheckConnection();
    }

    public void deviceDetached() {
        finish(200);
    }

    /**
     * A negative result means success: the controller keeps running, receives the hardware's max
     * torque and power, and goes to the manager. A zero or positive result stops it, and null goes
     * to the manager instead.
     */
    private void finish(int resultValue) {
        if (_isFinished) return;
        _isFinished = true;

        HardwareListenerController controller = _manager.getListenerController();
        controller.setOnHardwareReceiveOtherDataListener(null);
        controller.removeOnHardwareErrorListener(this);

        if (_bikeCtrl != null) {
            _bikeCtrl.setControlDelegate(null);
            if (resultValue >= 0) {
                _bikeCtrl.stop();
                _bikeCtrl = null;
            } else {
                HardwareInfo info = _manager.getHardwareInfo();
                HardwareDefine.setMaxTorque(info.getKPMaxTorque());
                HardwareDefine.setMaxPower(info.getMaxPower());
                _bikeCtrl.finish();
                _bikeCtrl.reflectHardwareInfo();
            }
        }

        _manager.bikeDeviceStarted(_bikeCtrl);

        if (_listener != null) {
            _listener.onStartingFinish(_manager, resultValue);
        }
    }

    @Override
    public void onFinish(UsbConnectionChecker checker, int result) {
        // Check result 0 builds and starts the controller, 1 ends with -2, and any other value
        // ends with 200; the delegate and listeners are attached before start is called.
        switch (result) {
          case 0:
            _bikeCtrl = new HardwareBicycleController(_manager, _bikeCtrlCmd);
            _bikeCtrl.setControlDelegate(new HardwareInfoBicycleControlDelegate(_bikeCtrl, new int[]{0, 1, 2, 3, 4, 5}));

            HardwareListenerController controller = _manager.getListenerController();
            controller.setOnHardwareReceiveOtherDataListener(this);
            if (_isErrorEnabled) {
                controller.addOnHardwareErrorListener(this);
            }

            _bikeCtrl.start();
            _bikeCtrl.startWarmingup();
            break;
          case 1:
            finish(-2);
            break;
          default:
            finish(200);
            break;
        }
    }

    @Override
    public void onHardwareError(int errorType) {
        finish(errorType);
    }

    @Override
    public void onHardwareReceiveOtherData(int dataId, int extra1, int extra2) {
        switch (dataId) {
          case 1:
            // Zero extra1 ends with 30; otherwise matchHardware picks -1 for success or 100 for a
            // mismatch. Other data ids are ignored.
            finish((extra1 != 0) ? matchHardware() : 30);
            break;
        }
    }

    /**
     * Returns 100 when the real category is -1 or differs from the estimated one; on a match it
     * tells the manager and returns -1, which finish treats as success.
     */
    private int matchHardware() {
        HardwareInfo hwInfo = _manager.getHardwareInfo();
        int hwCat = hwInfo.getCategory();
        if (hwCat == -1) {
            return 100;
        }
        HardwareInfo estimatedHWInfo = _manager.getEstimatedHardwareInfo();
        if (hwCat != estimatedHWInfo.getCategory()) {
            return 100;
        }
        _manager.tellRealHardwareUpdated();
        return -1;
    }
}
