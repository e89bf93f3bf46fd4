package jp.co.bratavia.bu01a;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import com.ftdi.j2xx.Bike;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowEnvironment;

import uploadserver.UploadServer;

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
		newProcess();
		ShadowEnvironment.setExternalStorageDirectory(Paths.get("/storage/emulated/0"));
	}

	/**
	 * Each test is a new app process: the singletons the app creates once per process (kept by
	 * Robolectric between tests in one JVM) start empty again.
	 */
	private static void newProcess()
	{
		String[][] singletons = {
			{ "jp.co.bratavia.bu01a.AppEnvironment", "_default" },
			{ "jp.co.bratavia.bu01a.Preferences", "_prefs" },
			{ "jp.co.bratavia.bu01a.CalcTool", "_i" },
			{ "jp.co.bratavia.bu01a.CommonResources", "_default" },
			{ "jp.co.bratavia.bu01a.data.IndexConverter", "_default" },
			{ "jp.co.bratavia.bu01a.storage.StorageManager", "_storageManager" },
			{ "jp.co.bratavia.lib.app.ControllerResourceHolder", "_default" },
		};
		try {
			for (String[] s : singletons) {
				Field field = Class.forName(s[0]).getDeclaredField(s[1]);
				field.setAccessible(true);
				field.set(null, null);
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The device's model name (Build.MODEL), set before the app starts. */
	public static void deviceModel(String model)
	{
		ShadowBuild.setModel(model);
	}

	/**
	 * The tablet's clock as last set through its root shell (the stand-in stubs/bin/su keeps it in
	 * target/device-clock as YYYYMMDD.hhmmss); waits a little for the shell, null if never set.
	 */
	public static String deviceClock() throws Exception
	{
		Path clock = Paths.get("target/device-clock");
		for (int i = 0; i < 50 && !Files.exists(clock); i++) {
			Thread.sleep(100);
		}
		return Files.exists(clock) ? Files.readString(clock).trim() : null;
	}

	/** Starts the upload server stand-in (stubs/uploadserver) on this machine, port 8084. */
	public static UploadServer uploadServer() throws IOException
	{
		return UploadServer.start(Files.createTempDirectory("uploads"));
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
}
