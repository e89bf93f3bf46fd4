package jp.co.bratavia.bu01a;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.Arrays;
import java.util.Collections;
import java.util.UUID;
import java.util.function.IntSupplier;

import org.robolectric.shadows.ShadowBluetoothGatt;

/**
 * The host's part for Bluetooth: the user's heart-rate strap, paired with the tablet in the
 * system's Bluetooth settings. It is an LE device with the heart-rate service (0x180D) whose
 * measurement characteristic (0x2A37) notifies once a second, once the app has asked for
 * notifications through the descriptor 0x2902, until the app closes the link. Robolectric's
 * Bluetooth shadows are the stack.
 */
public final class HostStrap
{
	private HostStrap() {}

	static final String ADDRESS = "A0:9E:1A:5D:27:01";
	static final String NAME = "Polar H10 5D2701";

	private static final UUID SERVICE = UUID.fromString("0000180d-0000-1000-8000-00805f9b34fb");
	private static final UUID MEASUREMENT = UUID.fromString("00002a37-0000-1000-8000-00805f9b34fb");
	private static final UUID CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

	/** The wearer's heart rate in bpm, read at each report; 72 at rest when the strap is paired. */
	public static IntSupplier bpm;

	/** The app's one link to the strap: a new connection (or a new pairing) ends the last one. */
	private static volatile BluetoothGatt link;

	/** Pairs the strap: Bluetooth lists it among the bonded devices; the app connects to it over GATT. */
	public static BluetoothDevice pair()
	{
		bpm = () -> 72;
		link = null;
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		BluetoothDevice strap = adapter.getRemoteDevice(ADDRESS);
		shadowOf(strap).setName(NAME);
		shadowOf(strap).setType(BluetoothDevice.DEVICE_TYPE_LE);
		shadowOf(strap).setBondState(BluetoothDevice.BOND_BONDED);
		shadowOf(adapter).setBondedDevices(Collections.singleton(strap));
		shadowOf(strap).setGattConnectionInterceptor(HostStrap::connect);
		return strap;
	}

	/** The strap answers a GATT connection: it links up, offers its service and, once asked, notifies. */
	static void connect(BluetoothGatt gatt)
	{
		BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
		BluetoothGattCharacteristic measurement = new BluetoothGattCharacteristic(MEASUREMENT,
				BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
		measurement.addDescriptor(new BluetoothGattDescriptor(CONFIG,
				BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
		service.addCharacteristic(measurement);
		ShadowBluetoothGatt shadow = shadowOf(gatt);
		shadow.addDiscoverableService(service);
		shadow.allowCharacteristicNotification(measurement);
		link = gatt;
		new Handler(Looper.getMainLooper()).post(() -> shadow.notifyConnection(ADDRESS));
		// Notifications come on the stack's own thread, once a second of the device's clock.
		Thread air = new Thread(() -> {
			long next = SystemClock.uptimeMillis();
			while (link == gatt && !shadow.isClosed()) {
				if (shadow.isConnected() && SystemClock.uptimeMillis() >= next
						&& Arrays.equals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, shadow.getLatestWrittenBytes())) {
					byte[] value = { 0, (byte) bpm.getAsInt() };
					measurement.setValue(value);
					shadow.getGattCallback().onCharacteristicChanged(gatt, measurement, value);
					next = SystemClock.uptimeMillis() + 1000;
				}
				try {
					Thread.sleep(1);
				} catch (InterruptedException e) {
					return;
				}
			}
		});
		air.setDaemon(true);
		air.start();
	}
}
