/*
 * Keeps one Bluetooth LE heart-rate sensor connected and feeds its readings to the
 * HardwareManager. Each GATT connection moves through three slots: _contactingGatt while an
 * attempt is in progress, _contactedGatt once service discovery has found the required service,
 * characteristic and descriptor and notifications are on, and _waitingGatt when a contacted link
 * drops and the object is kept for reuse. startConnectingDevice opens the link,
 * onConnectionStateChange starts discovery, onServicesDiscovered subscribes and promotes the slot,
 * and onCharacteristicChanged forwards each reading. The address is saved in Preferences on
 * success, so the constructor can later reconnect to the same bonded device.
 */
package jp.co.bratavia.bu01a;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.util.Set;
import java.util.UUID;

import jp.co.bratavia.bu01a.hardware.HardwareManager;
import jp.co.bratavia.lib.bluetooth.BluetoothDeviceManager;
import jp.co.bratavia.lib.bluetooth.BluetoothHeartRateData;

public class BTHeartRateManager extends BluetoothGattCallback {
    /**
     * Codes passed to the listener: CONNECTING before a new connectGatt, CONTACT_SUCCEED when a
     * new device passes discovery, CONTACTED when the already contacted gatt passes discovery
     * again, DISCONNECT when a link drops or is closed, CONTACT_FAILED when an attempt fails.
     */
    public static final int STATE_IDLE = 0;
    public static final int STATE_CONNECTING = 1;
    public static final int STATE_CONTACTED = 2;
    public static final int STATE_DISCONNECT = 3;
    public static final int STATE_CONTACT_SUCCEED = 4;
    public static final int STATE_CONTACT_FAILED = 5;

    private static final String TAG = "BTHeartRateManager";

    private HardwareManager _hardwareManager;
    private Context _context;
    /**
     * When false, failed attempts and dropped links are closed instead of being kept for
     * reconnection.
     */
    private boolean _autoConnectionEnabled = true;
    /**
     * Passed inverted as the autoConnect argument of connectGatt, so true requests a direct
     * connection attempt.
     */
    private boolean _directConnectEnabled = true;
    /**
     * Restored in the constructor, saved after a successful discovery and cleared by
     * disconnectDevice.
     */
    private String _address;
    private BluetoothDeviceManager _deviceManager;
    /**
     * A gatt object sits in at most one of these slots; callbacks for a gatt found in none of them
     * close it.
     */
    private BluetoothGatt _contactingGatt;
    private BluetoothGatt _contactedGatt;
    private BluetoothGatt _waitingGatt;
    private OnStateChangeListener _stateChangeListener;
    private UUID _serviceUUID;
    private UUID _charaUUID;
    private UUID _desciptUUID;
    /**
     * One parser instance, refilled by each notification.
     */
    private BluetoothHeartRateData _data;


    public BTHeartRateManager(BluetoothDeviceManager deviceManager, HardwareManager hardwareManager, Context context) {
        _deviceManager = deviceManager;
        _hardwareManager = hardwareManager;
        _context = context;
        _data = new BluetoothHeartRateData();

        Preferences prefs = Preferences.getDefault();
        _address = prefs.getContactingBluetoothDeviceAddress();

        // Looked up in this order by onServicesDiscovered; if any is missing, the attempt fails.
        _serviceUUID = UUID.fromString("0000180d-0000-1000-8000-00805f9b34fb");
        _charaUUID = UUID.fromString("00002a37-0000-1000-8000-00805f9b34fb");
        _desciptUUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

        // Runs last because it needs _address and _deviceManager to be set.
        startAutoconnectDevice();
    }

    /**
     * Only bonded devices are matched, so a saved address that is no longer bonded leads to no
     * attempt; a missing permission is logged and ignored.
     */
    private void startAutoconnectDevice() {
        if (_address == null)
            return;
        BluetoothAdapter adp = _deviceManager.getAdapter();
        if (adp == null)
            return;
        try {
            Set<BluetoothDevice> bondedDevs = adp.getBondedDevices();
            for (BluetoothDevice dev : bondedDevs) {
                if (dev.getAddress().equals(_address)) {
                    startConnectingDevice(dev);
                    break;
                }
            }
        } catch (SecurityException e) {
            Log.w(TAG, "Bonded device access is not permitted", e);
        }
    }

    /**
     * True only after discovery succeeded, not merely after the link came up.
     */
    public boolean isContacted() {
        return (_contactedGatt != null);
    }

    public BluetoothDevice getContactedDevice() {
        return (_contactedGatt != null ? _contactedGatt.getDevice() : null);
    }

    public void setAutoConnectionEnabled(boolean enabled) {
        if (enabled == _autoConnectionEnabled)
            return;
        _autoConnectionEnabled = enabled;
        // A waiting gatt already exists for the last device, so no new attempt is started.
        if (enabled) {
            if (_waitingGatt == null)
                startAutoconnectDevice();
        } else {
            // The contacted gatt stays open; only the pending attempt and the kept link are
            // dropped.
            closeContactingDevice();
            closeWaitingDevice();
        }
    }

    private boolean isSameDevice(BluetoothGatt gatt, BluetoothDevice device) {
        if (gatt == null || device == null) {
            return false;
        }
        return gatt.getDevice().equals(device);
    }

    /**
     * Returns false if the device is already contacted or the connect is not permitted, otherwise
     * true. A waiting gatt for the same device is reconnected in place without a CONNECTING
     * notification, and a repeat request for the device being connected is a no-op. A contacted
     * gatt for another device stays open until the new device passes discovery.
     */
    public boolean startConnectingDevice(BluetoothDevice device) {
        if (isSameDevice(_contactedGatt, device)) {
            return false;
        }
        if (isSameDevice(_waitingGatt, device)) {
            _contactingGatt = _waitingGatt;
            _waitingGatt = null;
            try {
                _contactingGatt.connect();
            } catch (SecurityException e) {
                Log.w(TAG, "Bluetooth connect is not permitted", e);
            }
            return true;
        }
        if (_contactingGatt != null) {
            if (isSameDevice(_contactingGatt, device)) {
                return true;
            } else {
                closeContactingDevice();
            }
        }
        // A kept link for another device is given up before the new attempt.
        closeWaitingDevice();
        callOnStateChangeListener(device, STATE_CONNECTING);
        try {
            // From API 23 the LE transport is forced.
            if (Build.VERSION.SDK_INT >= 23) {
                _contactingGatt = device.connectGatt(_context, !_directConnectEnabled, this, BluetoothDevice.TRANSPORT_LE);
            } else {
                _contactingGatt = device.connectGatt(_context, !_directConnectEnabled, this);
            }
        } catch (SecurityException e) {
            Log.w(TAG, "Bluetooth connect is not permitted", e);
            callOnStateChangeListener(device, STATE_CONTACT_FAILED);
            return false;
        }
        return true;
    }

    /**
     * Clearing the saved address stops the next constructor from reconnecting; only the contacted
     * gatt produces a DISCONNECT notification.
     */
    public void disconnectDevice() {
        _address = null;
        Preferences.getDefault().setContactingBluetoothDeviceAddress(null);
        closeContactingDevice();
        closeContactedDevice(true);
        closeWaitingDevice();
    }

    public void closeContactingDevice() {
        if (_contactingGatt == null) {
            return;
        }
        BluetoothGatt gatt = _contactingGatt;
        // The slot is cleared before close, so a late callback for this gatt matches no slot and
        // is treated as stray.
        _contactingGatt = null;
        gatt.close();
    }

    public void closeContactedDevice(boolean callStateChangeListener) {
        if (_contactedGatt == null) {
            return;
        }
        BluetoothGatt gatt = _contactedGatt;
        _contactedGatt = null;
        // The device is read before close so it can still be reported.
        BluetoothDevice device = gatt.getDevice();
        gatt.close();
        if (callStateChangeListener)
            callOnStateChangeListener(device, STATE_DISCONNECT);
    }

    private void closeWaitingDevice() {
        if (_waitingGatt == null)
            return;
        BluetoothGatt gatt = _waitingGatt;
        _waitingGatt = null;
        gatt.close();
    }

    public void setOnStateChangeListener(OnStateChangeListener listener) {
        _stateChangeListener = listener;
    }

    /**
     * Calls with a null device are dropped.
     */
    private void callOnStateChangeListener(BluetoothDevice device, int state) {
        if (_stateChangeListener != null && device != null)
            _stateChangeListener.onStateChange(this, device, state);
    }

    private void setBluetoothSensorConnected(boolean connected) {
        _hardwareManager.setBluetoothSensorConnected(connected);
    }

    @Override
    public void onConnectionStateChange(android.bluetooth.BluetoothGatt gatt, int status, int newState) {
        super.onConnectionStateChange(gatt, status, newState);

        if (newState == BluetoothProfile.STATE_DISCONNECTED) {

            //  切断状態に変化したとき

            BluetoothDevice device = gatt.getDevice();

            // With auto-connection on, the gatt stays in the contacting slot, so a later CONNECTED
            // callback for it still proceeds to discovery.
            if (gatt == _contactingGatt) {
                if (!_autoConnectionEnabled)
                    closeContactingDevice();
                callOnStateChangeListener(device, STATE_CONTACT_FAILED);

            } else if (gatt == _contactedGatt) {
                // If another attempt is running, the dropped link is closed; otherwise it is
                // parked in the waiting slot so a reconnect can reuse it.
                if (_contactingGatt != null) {
                    closeContactedDevice(false);
                } else {
                    _waitingGatt = _contactedGatt;
                    _contactedGatt = null;
                }
                callOnStateChangeListener(device, STATE_DISCONNECT);
                setBluetoothSensorConnected(false);
            } else {
                // A gatt in no slot is closed.
                gatt.close();
            }
        } else if (newState == BluetoothProfile.STATE_CONNECTED) {

            //  接続の状態に変化したとき

            if (status != BluetoothGatt.GATT_SUCCESS)
                return;

            // A kept link that came back is promoted so it goes through discovery like a new
            // attempt.
            if (gatt == _waitingGatt) {
                _contactingGatt = _waitingGatt;
                _waitingGatt = null;
            }
            // Stays false only when discovery could not be started, which leads to disconnect
            // below.
            boolean succeeded = false;
            if (gatt == _contactingGatt) {
                //  新しく接続した
                if (succeeded = gatt.discoverServices()) {
                } else {
                    // Removed from the slot without close; the DISCONNECTED callback that follows
                    // then finds it in no slot and closes it.
                    _contactingGatt = null;
                }
            } else if (gatt == _contactedGatt) {
                //  既に接続されているデバイスが再接続された
                if (succeeded = gatt.discoverServices()) {
                } else {
                    // With auto-connection off, the contacted slot is released; otherwise it is
                    // kept for another try.
                    if (!_autoConnectionEnabled) {
                        _contactedGatt = null;
                    }
                }
            } else {
                // Set true so a stray gatt is closed without a disconnect or notification.
                succeeded = true;
                gatt.close();
            }
            if (!succeeded) {
                gatt.disconnect();
                callOnStateChangeListener(gatt.getDevice(), STATE_DISCONNECT);
            }
        }
    }

    @Override
    public void onServicesDiscovered(android.bluetooth.BluetoothGatt gatt, int status) {
        super.onServicesDiscovered(gatt, status);
        // Results for a gatt in no slot are discarded and the gatt closed.
        if (gatt != _contactingGatt && gatt != _contactedGatt) {
            gatt.close();
            return;
        }
        // A failed discovery leaves every slot unchanged.
        if (status != BluetoothGatt.GATT_SUCCESS)
            return;
        BluetoothDevice device = gatt.getDevice();
        BluetoothGattService service;
        // Each missing piece calls connectingFailed, which acts only on the contacting gatt; a
        // contacted gatt that lacks them is left as it is.
        if ((service = gatt.getService(_serviceUUID)) == null) {
            connectingFailed(gatt, device);
            return;
        }
        BluetoothGattCharacteristic chr;
        if ((chr = service.getCharacteristic(_charaUUID)) == null) {
            connectingFailed(gatt, device);
            return;
        }
        BluetoothGattDescriptor desp;
        if ((desp = chr.getDescriptor(_desciptUUID)) == null) {
            connectingFailed(gatt, device);
            return;
        }
        if (!gatt.setCharacteristicNotification(chr, true)) {
            connectingFailed(gatt, device);
            return;
        }
        // The address is saved only after every check passed.
        _address = device.getAddress();
        Preferences.getDefault().setContactingBluetoothDeviceAddress(_address);
        // A new device replaces the previous contacted one, which is closed and reported as
        // DISCONNECT first.
        if (gatt != _contactedGatt) {
            if (_contactedGatt != null) {
                BluetoothDevice olddev = _contactedGatt.getDevice();
                closeContactedDevice(false);
                callOnStateChangeListener(olddev, STATE_DISCONNECT);
            }
            _contactedGatt = _contactingGatt;
            _contactingGatt = null;
            callOnStateChangeListener(device, STATE_CONTACT_SUCCEED);
        } else {
            callOnStateChangeListener(device, STATE_CONTACTED);
        }
        setBluetoothSensorConnected(true);
        // Writing the descriptor asks the sensor to send notifications;
        // setCharacteristicNotification alone only routes them to onCharacteristicChanged locally.
        desp.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        gatt.writeDescriptor(desp);
    }

    /**
     * Releases and closes only the gatt in the contacting slot, then reports CONTACT_FAILED.
     */
    private void connectingFailed(BluetoothGatt gatt, BluetoothDevice device) {
        if (gatt != _contactingGatt)
            return;
        _contactingGatt = null;
        gatt.close();
        callOnStateChangeListener(device, STATE_CONTACT_FAILED);
    }

    @Override
    public void onCharacteristicChanged(android.bluetooth.BluetoothGatt gatt, android.bluetooth.BluetoothGattCharacteristic characteristic) {
        super.onCharacteristicChanged(gatt, characteristic);
        short hr;
        byte[] bytes = characteristic.getValue();
        // Only readings from the contacted gatt with at least two bytes are used.
        if (gatt != _contactedGatt || bytes == null || bytes.length < 2)
            return;
        _data.reflect(bytes);
        hr = _data.getHeartRate();
        short diff = _data.getRRInterval();
        // Without a reported interval, one is derived from the rate: 75 bpm gives 60000 / 75 =
        // 800.
        if (diff == 0 && hr > 0)
            diff = (short) (60000 / hr);
        // A zero interval, or a zero rate with no interval, is not forwarded; the rate is
        // forwarded only when positive.
        if (diff != 0)
            _hardwareManager.setHeartRateDiffTime(diff);
        if (hr > 0)
            _hardwareManager.dispatchBluetoothHeartRate(hr, true);
    }

    public static interface OnStateChangeListener {
        void onStateChange(BTHeartRateManager mgr, BluetoothDevice device, int state);
    }
}
