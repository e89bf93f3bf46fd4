package jp.co.bratavia.bu01a;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Process;
import android.provider.DocumentsContract;
import android.provider.Settings;

import com.android.externalstorage.ExternalStorageProvider;
import com.ftdi.j2xx.Bike;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowEnvironment;

import uploadserver.UploadServer;

/**
 * The host's part: what Android and the user do around the app. It lays out the storage volumes
 * (served by the documents stand-in), plugs the bike's FTDI cable into the USB manager, and
 * answers the system screens the app opens: the write-settings screen, the permission dialog,
 * the folder picker and the request to turn Bluetooth on.
 */
public final class Host
{
	private Host() {}

	/** The primary volume's folder (save) and the removable USB volume's folder (export). */
	public static File primary;
	public static File usb;

	/** The app's singletons, empty in a new process. */
	private static final String[][] SINGLETONS = {
		{ "jp.co.bratavia.bu01a.storage.StorageManager", "_storageManager" },
		{ "jp.co.bratavia.bu01a.Preferences", "_prefs" },
		{ "jp.co.bratavia.bu01a.AppEnvironment", "_default" },
		{ "jp.co.bratavia.bu01a.CalcTool", "_i" },
		{ "jp.co.bratavia.bu01a.CommonResources", "_default" },
		{ "jp.co.bratavia.bu01a.data.IndexConverter", "_default" },
		{ "jp.co.bratavia.bu01a.data.mode.ModeDelegate", "_modeDelegateArray" },
		{ "jp.co.bratavia.lib.app.ControllerResourceHolder", "_default" },
	};

	/** Lays out the device's storage before the app starts (tests load it lazily), in a new process. */
	public static void prepare()
	{
		newProcess();
		ShadowEnvironment.setExternalStorageDirectory(Paths.get("/storage/" + HostVolumes.PRIMARY));
		File root = RuntimeEnvironment.getTempDirectory().create("storage").toFile();
		primary = new File(root, "primary");
		usb = new File(root, "usb");
		ExternalStorageProvider.addVolume("primary", primary);
		ExternalStorageProvider.addVolume(HostVolumes.USB, usb);
		ProviderInfo info = new ProviderInfo();
		info.authority = ExternalStorageProvider.AUTHORITY;
		info.name = ExternalStorageProvider.class.getName();
		info.exported = true;
		info.grantUriPermissions = true;
		info.readPermission = info.writePermission = Manifest.permission.MANAGE_DOCUMENTS;
		Robolectric.buildContentProvider(ExternalStorageProvider.class).create(info);
		// A new device does not let apps write system settings until the user allows it.
		AppOpsManager appOps = RuntimeEnvironment.getApplication().getSystemService(AppOpsManager.class);
		shadowOf(appOps).setMode(AppOpsManager.OP_WRITE_SETTINGS, Process.myUid(),
				RuntimeEnvironment.getApplication().getPackageName(), AppOpsManager.MODE_ERRORED);
	}

	/** Android starts the app's process anew: its singletons start empty (the test runner keeps classes loaded). */
	public static void newProcess()
	{
		// The old process's threads end with it: its bike thread lets go of the port.
		App old = App.getApp();
		if (old != null && old.getHardwareManager() != null) {
			old.getHardwareManager().stopBike();
		}
		for (String[] singleton : SINGLETONS) {
			try {
				java.lang.reflect.Field field = Class.forName(singleton[0]).getDeclaredField(singleton[1]);
				field.setAccessible(true);
				field.set(null, null);
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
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

	/**
	 * The window manager gives the activity's window the focus once no dialog covers it (Robolectric
	 * never does): screens that set up at their first focus, such as the run screens, need it.
	 */
	public static void focus(Activity activity)
	{
		activity.onWindowFocusChanged(true);
		Screen.idle(100);
	}

	/**
	 * Starts the upload server stand-in (stubs/uploadserver) on this machine, port 8084; waits
	 * (up to 60 s) while another test run on the machine holds the port.
	 */
	public static UploadServer uploadServer() throws IOException, InterruptedException
	{
		Path folder = Files.createTempDirectory("uploads");
		for (int i = 0; ; i++) {
			try {
				return UploadServer.start(folder);
			} catch (java.net.BindException e) {
				if (i == 300) {
					throw e;
				}
				Thread.sleep(200);
			}
		}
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

	/**
	 * Answers what the app asked of the system, as the user would: allows writing settings,
	 * grants the requested permissions, turns Bluetooth on, and picks the root of the given volume
	 * ("primary" or the USB volume) in the folder picker. Returns whether there was anything to
	 * answer.
	 */
	public static boolean answer(Activity activity, String volume)
	{
		return answer(activity, volume, "");
	}

	/** As answer(activity, volume), the folder picker picking the folder at path in the volume. */
	public static boolean answer(Activity activity, String volume, String path)
	{
		ShadowActivity shadow = shadowOf(activity);
		ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
		if (request != null && activity.checkSelfPermission(request.requestedPermissions[0]) != PackageManager.PERMISSION_GRANTED) {
			shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
			int[] granted = new int[request.requestedPermissions.length];
			Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
			activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
			Screen.idle(100);
			return true;
		}
		ShadowActivity.IntentForResult asked = shadow.getNextStartedActivityForResult();
		if (asked == null) {
			return false;
		}
		Intent intent = asked.intent;
		if (Settings.ACTION_MANAGE_WRITE_SETTINGS.equals(intent.getAction())) {
			AppOpsManager appOps = activity.getSystemService(AppOpsManager.class);
			shadowOf(appOps).setMode(AppOpsManager.OP_WRITE_SETTINGS, Process.myUid(),
					activity.getPackageName(), AppOpsManager.MODE_ALLOWED);
			shadow.receiveResult(intent, Activity.RESULT_OK, null);
		} else if (Intent.ACTION_OPEN_DOCUMENT_TREE.equals(intent.getAction())) {
			Uri tree = DocumentsContract.buildTreeDocumentUri(ExternalStorageProvider.AUTHORITY, volume + ":" + path);
			shadow.receiveResult(intent, Activity.RESULT_OK, new Intent().setData(tree)
					.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
							| Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION));
		} else if (BluetoothAdapter.ACTION_REQUEST_ENABLE.equals(intent.getAction())) {
			BluetoothAdapter.getDefaultAdapter().enable();
			shadow.receiveResult(intent, Activity.RESULT_OK, null);
		} else {
			return false;
		}
		Screen.idle(100);
		return true;
	}

	/**
	 * The package installer: takes the install intent the app started and reads the package it
	 * was handed (through the read grant on its content URI). Returns the package's bytes, or null.
	 */
	public static byte[] install(Activity activity) throws java.io.IOException
	{
		Intent intent = shadowOf(activity).getNextStartedActivity();
		if (intent == null || !Intent.ACTION_VIEW.equals(intent.getAction())
				|| !"application/vnd.android.package-archive".equals(intent.getType())) {
			return null;
		}
		try (java.io.InputStream in = activity.getContentResolver().openInputStream(intent.getData())) {
			return in.readAllBytes();
		}
	}

	/** The user plugs in or pulls the tablet's charger: the battery state changes and the power broadcast goes out. */
	public static void charger(boolean plugged)
	{
		Context context = RuntimeEnvironment.getApplication();
		context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_PLUGGED,
				plugged ? BatteryManager.BATTERY_PLUGGED_AC : 0));
		context.sendBroadcast(new Intent(plugged ? Intent.ACTION_POWER_CONNECTED : Intent.ACTION_POWER_DISCONNECTED));
	}

	/** Android's battery service: the sticky battery broadcast (plugged in to AC). */
	public static void battery(int percent, int status)
	{
		Intent intent = new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(android.os.BatteryManager.EXTRA_LEVEL, percent)
				.putExtra(android.os.BatteryManager.EXTRA_SCALE, 100)
				.putExtra(android.os.BatteryManager.EXTRA_STATUS, status)
				.putExtra(android.os.BatteryManager.EXTRA_HEALTH, android.os.BatteryManager.BATTERY_HEALTH_GOOD)
				.putExtra(android.os.BatteryManager.EXTRA_PLUGGED, android.os.BatteryManager.BATTERY_PLUGGED_AC);
		RuntimeEnvironment.getApplication().sendStickyBroadcast(intent);
		Screen.idle(100);
	}
}
