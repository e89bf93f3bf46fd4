package jp.co.bratavia.bu01a;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import com.ftdi.j2xx.Bike;

import java.nio.file.Paths;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The host's part: what Android and the user do around the app. It plugs the bike's FTDI cable
 * into the USB manager.
 */
public final class Host
{
	private Host() {}

	/** The device's storage layout, set before the app starts (tests load the app lazily). */
	public static void prepare()
	{
		ShadowEnvironment.setExternalStorageDirectory(Paths.get("/storage/emulated/0"));
	}

	/** Attaches the bike (FTDI vendor 1027, product 24597) with its permission granted. */
	public static Bike plugBike()
	{
		Context context = RuntimeEnvironment.getApplication();
		UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/002", 1027, 24597, 0, 0, 0,
				"FTDI", "FT232R USB UART", "6.00", new UsbConfiguration[0], "BU01",
				false, false, false, false, false).build(new IUsbSerialReader.Stub() {
					@Override
					public String getSerial(String packageName) {
						return "BU01";
					}
				});
		UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
		shadowOf(usbManager).addOrUpdateUsbDevice(device, true);
		Bike.reset();
		return Bike.get();
	}

	/** Pulls the bike's cable out. */
	public static void unplugBike()
	{
		UsbManager usbManager = (UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE);
		for (UsbDevice device : usbManager.getDeviceList().values()) {
			shadowOf(usbManager).removeUsbDevice(device);
		}
	}
}
