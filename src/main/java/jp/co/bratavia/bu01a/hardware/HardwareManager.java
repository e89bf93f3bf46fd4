/*
 * Owns the FTDI serial bike device and the single BicycleController driving it, together with
 * estimated and real hardware info and one shared HardwareListenerController.
 * setBicycleDeviceIdentifier must run first, because startCheckConnection and startFirmwareWrite
 * refuse while no device controller is registered. A controller is installed either by
 * BikeDeviceStarter calling back bikeDeviceStarted or directly by startFirmwareWrite, and is
 * removed by stopBike. Most other methods copy _bikeCtrl to a local and do nothing, or return 0 or
 * NaN, when none is installed. Changing the estimated category pushes new torque and power limits
 * to HardwareDefine and ValueCenter and stops the bike.
 */
package jp.co.bratavia.bu01a.hardware;

import android.content.Context;

import jp.co.bratavia.bu01a.Preferences;
import jp.co.bratavia.bu01a.data.value.ValueCenter;
import jp.co.bratavia.bu01a.hardware.bicycle.BicycleController;
import jp.co.bratavia.bu01a.hardware.bicycle.HardwareBicycleController;
import jp.co.bratavia.bu01a.hardware.bicycle.recordfinisher.BicycleRecordFinisher;
import jp.co.bratavia.bu01a.hardware.info.EstimatedHardwareInfo;
import jp.co.bratavia.bu01a.hardware.info.HardwareInfo;
import jp.co.bratavia.bu01a.hardware.info.RealHardwareInfo;
import jp.co.bratavia.lib.usb.UsbDeviceController;
import jp.co.bratavia.lib.usb.UsbDeviceIdentifier;
import jp.co.bratavia.lib.usb.UsbDeviceManager;
import jp.co.bratavia.lib.usb.serial.ftdi.UsbFtdiSerialDeviceController;
import jp.co.bratavia.lib.usb.serial.ftdi.UsbFtdiSerialDeviceProvider;
import jp.co.bratavia.lib.util.MethodLog;

public class HardwareManager extends UsbDeviceManager
{
    /**
     * _deviceState starts at PRE_DITECT. It becomes DITECTED when a controller is installed and
     * UNDITECTED when a start ends without one or stopBike removes one; nothing here returns it to
     * PRE_DITECT.
     */
    public static final int DEVICE_STATE_PRE_DITECT = 0;
    public static final int DEVICE_STATE_DITECTED = 1;
    public static final int DEVICE_STATE_UNDITECTED = 2;

    public static final int STARTING_FINISH_RESULT_SUCCEED = -1;
    public static final int STARTING_FINISH_RESULT_CANCELLED = -2;

    private HardwareInfo _realInfo;
    private HardwareInfo _estimatedInfo;
    private UsbFtdiSerialDeviceController _bikeDevCtrl;
    private BicycleController _bikeCtrl;
    private HardwareListenerController _listenerController;
    private BicycleRecordFinisher _bikeRecordFinisher;
    private int _deviceState = DEVICE_STATE_PRE_DITECT;
    /**
     * Remembered so that a controller installed later by bikeDeviceStarted receives the current
     * value; guarded by this object's lock.
     */
    private boolean _bluetoothSensorConnected;
    /**
     * Non-null only while a connection check runs; cleared by bikeDeviceStarted and
     * deviceDetached.
     */
    private BikeDeviceStarter _starter;
    private String _lastFirmwareWriteDebugSummary;


    /**
     * _estimatedInfo must exist before setEstimatedHardwareCategory, which dereferences it. Its
     * stopBike call finds no controller yet and does nothing.
     */
    public HardwareManager(Context context)
    {
        super.init(context, new UsbFtdiSerialDeviceProvider(context));
        _estimatedInfo = new EstimatedHardwareInfo();
        setEstimatedHardwareCategory(HardwareDefine.getHardwareCategoryWithModel(Preferences.getDefault().getModel()));
        _realInfo = new RealHardwareInfo();
        _listenerController = new HardwareListenerController();
    }

    public int getDeviceState()
    {
        return _deviceState;
    }

    public HardwareListenerController getListenerController()
    {
        return _listenerController;
    }

    public boolean setBicycleDeviceIdentifier(UsbDeviceIdentifier identifier)
    {
        // Any other device type is refused before anything is registered; the log message names
        // the required type as FTDI serial.
        if (identifier.getDeviceType() != 2)
        {
            MethodLog.e("機器タイプがFTDIシリアルではない");
            return false;
        }
        // A null controller from registration also yields false and leaves _bikeDevCtrl unchanged.
        UsbDeviceController deviceController = registerDeviceIdentifier(identifier);
        if (deviceController == null)
        {
            return false;
        }

        _bikeDevCtrl = (UsbFtdiSerialDeviceController) deviceController;
        // Line settings are stored on the device controller: 230400 baud with 8 data bits.
        _bikeDevCtrl.setBaud(230400);
        _bikeDevCtrl.setDataBit(8);
        _bikeDevCtrl.setStopBit(0);
        _bikeDevCtrl.setParity(0);
        _bikeDevCtrl.setBitMode((byte) 0x20);
        return true;
    }

    public UsbFtdiSerialDeviceController getBikeDeviceController()
    {
        return _bikeDevCtrl;
    }

    public HardwareInfo getEstimatedHardwareInfo()
    {
        return _estimatedInfo;
    }

    public HardwareInfo getHardwareInfo()
    {
        return _realInfo;
    }

    /**
     * Returns 0 when no controller is installed.
     */
    public byte getBicycleRecordMode()
    {
        BicycleController cont = _bikeCtrl;

        return (cont != null)
                ? cont.getRecordMode()
                : (byte) 0;
    }

    public BicycleRecordFinisher getBicycleRecordFinisher()
    {
        return _bikeRecordFinisher;
    }

    public void setBicycleRecordFinisher(BicycleRecordFinisher recordFinisher)
    {
        _bikeRecordFinisher = recordFinisher;
    }

    public BicycleController getBicycleController()
    {
        return _bikeCtrl;
    }

    /**
     * Ignored when a controller is already installed, when no device is registered, or when a
     * check is already running; in those cases the listener is never called.
     */
    public void startCheckConnection(Context context, OnStartingFinishListener listener, int startingTimeout, boolean appendFWVersionOutputCommand)
    {
        if (_bikeCtrl != null)
            return;

        if (_bikeDevCtrl == null)
        {
            MethodLog.e("機器の登録が不十分");
            return;
        }
        // 既に起動中
        if (_starter != null)
        {
            return;
        }
        _starter = new BikeDeviceStarter(this, context, listener);
        _starter.start(appendFWVersionOutputCommand, startingTimeout);
    }

    /**
     * Installs the controller a start produced and stops a different one that is still installed.
     * A null controller means detection failed. Clearing _starter lets startCheckConnection run
     * again.
     */
    public void bikeDeviceStarted(BicycleController controller)
    {
        BicycleController prev = _bikeCtrl;
        if (prev != null && prev != controller)
        {
            prev.stop();
        }
        _bikeCtrl = controller;
        _starter = null;
        if (controller != null)
        {
            _deviceState = DEVICE_STATE_DITECTED;
            // Read under the same lock as setBluetoothSensorConnected, so the new controller gets
            // the current flag.
            synchronized (this)
            {
                controller.setBluetoothSensorConnected(_bluetoothSensorConnected);
            }
        }
        else
        {
            _deviceState = DEVICE_STATE_UNDITECTED;
        }
    }

    public void setHeartRatePulseEnabled(boolean enabled)
    {
        BicycleController cont = _bikeCtrl;
        if (cont != null)
            cont.setHeartRatePulseEnabled(enabled);
    }

    /**
     * Does nothing more when setCategory returns false; otherwise the new limits are pushed and
     * any running bike is stopped.
     */
    public void setEstimatedHardwareCategory(int category)
    {
        if (!_estimatedInfo.setCategory(category))
        {
            return;
        }

        setHardwareCategoryCommon(_estimatedInfo);
        ValueCenter.getDefault().setMachineValueSetsValidation(category);
        // 終了する
        stopBike();
    }

    public void tellRealHardwareUpdated()
    {
        setHardwareCategoryCommon(_realInfo);
    }

    /**
     * Reads the maximum torque and power from info and writes both to HardwareDefine and to
     * ValueCenter, so the two stay in step.
     */
    private static void setHardwareCategoryCommon(HardwareInfo info)
    {
        float kpMaxTorque = info.getKPMaxTorque();
        float maxPower = info.getMaxPower();

        HardwareDefine.setMaxTorque(kpMaxTorque);
        HardwareDefine.setMaxPower(maxPower);
        ValueCenter.getDefault().configForHardware(kpMaxTorque, maxPower);
    }

    /**
     * Only a real change reaches the controller; repeated calls with the same value return early.
     */
    public void setBluetoothSensorConnected(boolean connected)
    {
        synchronized (this)
        {
            if (_bluetoothSensorConnected == connected)
                return;

            _bluetoothSensorConnected = connected;
            BicycleController cont = _bikeCtrl;
            if (cont != null)
                cont.setBluetoothSensorConnected(connected);
        }
    }

    public void startWarmingup()
    {
        BicycleController cont = _bikeCtrl;
        if (cont != null)
            cont.startWarmingup();
    }

    public void setHeartRateDiffTime(int diffTime)
    {
        BicycleController cont = _bikeCtrl;
        if (cont != null)
            cont.receiveHeartRateDiffTime(diffTime);
    }

    /**
     * With a controller installed, only hr is passed on and the wired pulse flag is not used.
     */
    public void dispatchBluetoothHeartRate(int hr, boolean wiredSensorHeartRatePulseReceived)
    {
        BicycleController cont = _bikeCtrl;

        if (cont != null)
            cont.receiveBluetoothHeartRate(hr);
        else
            // no bike connected: deliver directly, state 0 when a rate is present, -1 otherwise
            _listenerController.dispatchHeartRate(hr, hr, (short) (hr > 0 ? 0 : -1), wiredSensorHeartRatePulseReceived, true, false);
    }

    public void finishRecord(int category, int power)
    {
        BicycleController cont = _bikeCtrl;
        if (cont != null)
            cont.finishRecord(category, power);
    }

    /**
     * Refused while a controller or starter runs, when no device is registered, or for an empty buffer. The
     * writer becomes _bikeCtrl, so stopBike stops it and other bike commands reach it. The
     * listener may be null.
     */
    public boolean startFirmwareWrite(byte[] buffer, final OnFirmwareWriteFinishListener listener)
    {
        if (_bikeCtrl != null
            || _starter != null
            || _bikeDevCtrl == null
            || buffer.length == 0)
            return false;

        // Cleared so that a summary from an earlier write is not read as belonging to this one.
        _lastFirmwareWriteDebugSummary = null;
        HardwareBicycleController controller = new HardwareBicycleController(this, 0);
        // When preparation fails, nothing is installed and the state is unchanged.
        if (!controller.prepareFirmwareWrite(buffer))
            return false;

        // Adapts the writer's callback to OnFirmwareWriteFinishListener by adding this manager;
        // the result passes through unchanged.
        controller.setOnFirmwareWriteFinishListener(new HardwareBicycleController.OnFirmwareWriteFinishListener() {
            @Override
            public void onFirmwareWriteFinish(int result)
            {
                if (listener != null)
                    listener.onFirmwareWriteFinish(HardwareManager.this, result);
            }
        });
        _bikeCtrl = controller;
        _deviceState = DEVICE_STATE_DITECTED;
        controller.start();
        // start() marks the controller finished, which drops the writer's progress reports.
        controller.startWarmingup();
        return true;
    }

    /**
     * Does nothing without a controller, so _deviceState changes only when one is actually
     * stopped.
     */
    public void stopBike()
    {
        BicycleController cont = _bikeCtrl;

        if (cont != null)
        {
            cont.stop();
            _bikeCtrl = null;
            _deviceState = DEVICE_STATE_UNDITECTED;
        }
    }

    public void setLastFirmwareWriteDebugSummary(String text)
    {
        _lastFirmwareWriteDebugSummary = text;
    }

    public String getLastFirmwareWriteDebugSummary()
    {
        return _lastFirmwareWriteDebugSummary;
    }

    /**
     * NaN signals that no controller was there to take the value; otherwise the controller's
     * return value is passed back, and setPower works the same way.
     */
    public float setTorque(float torque)
    {
        BicycleController bike = _bikeCtrl;
        if (bike == null)
            return Float.NaN;
        return bike.setTorque(torque);
    }

    public float setPower(float power)
    {
        BicycleController bike = _bikeCtrl;
        if (bike == null)
            return Float.NaN;
        return bike.setPower(power);
    }

    /**
     * Dropped silently when no controller is installed.
     */
    public void writeBikeCommand(int cid, int data)
    {
        BicycleController bike = _bikeCtrl;
        if (bike == null)
            return;
        bike.write(cid, data);
    }

    /**
     * The controller is notified but stays installed until stopBike. The starter is notified and
     * forgotten, so a later startCheckConnection can begin again once no controller is installed.
     */
    public void deviceDetached()
    {
        BicycleController ctrl = _bikeCtrl;
        if (ctrl != null)
        {
            ctrl.deviceDetached();
        }
        BikeDeviceStarter starter = _starter;
        _starter = null;
        if (starter != null)
        {
            starter.deviceDetached();
        }
    }

    public interface OnFirmwareWriteFinishListener
    {
        void onFirmwareWriteFinish(HardwareManager hardwareMng, int result);
    }

    /**
     * Passed to BikeDeviceStarter; this class never calls it itself.
     */
    public interface OnStartingFinishListener
    {
        void onStartingFinish(HardwareManager hardwareMng, int result);
    }
}
