/*
 * Exercises the admin maintenance screen through the texts it shows. maintenance() opens the
 * screen from the admin menu. panel() opens one item, waits while the bike answers, reads the
 * panel and closes it with OK, so the next call starts from the list again. The first test sets
 * the heart rate and battery before opening the screen, reads four panels and then checks the
 * requests the bike received. The second test seeds a prefs file in primary storage and checks the
 * operating-status list. It then exports that list to USB, zeroes both counters and imports them
 * back.
 */
package jp.co.bratavia.bu01a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.BatteryManager;
import android.view.View;

import com.ftdi.j2xx.Bike;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/** Maintenance: live values from the bike and the battery; operating status backed up to and restored from USB. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MaintenanceTest
{
	/** Opens maintenance from the admin menu: the connection check runs first, then the screen opens. */
	static Activity maintenance(Activity menu)
	{
		// The tap starts the connection check. The loop then gives the main looper up to 200 × 50
		// ms = 10 s to queue the next activity and stops early once one is queued. follow starts
		// that activity.
		AdminTest.tapItem(menu, R.string.sceneTitleAdminMaintenance);
		for (int i = 0; i < 200 && shadowOf(menu).peekNextStartedActivity() == null; i++) {
			Screen.idle(50);
		}
		return AdminDataTest.follow(menu);
	}

	/** Opens the maintenance item, lets the bike answer for a few seconds, and returns the panel's texts. */
	static List<String> panel(Activity screen, int item)
	{
		// Tapping the item opens its panel in stateBase. The 60 rounds advance the looper 3 s in
		// all and sleep 1.2 s of real time, so replies from the app's own threads can reach the
		// panel.
		Screen.tap(screen.findViewById(R.id.list), screen.getString(item));
		for (int i = 0; i < 60; i++) {
			Screen.idle(50);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		// The texts are read before OK is tapped, because OK closes the panel.
		View base = screen.findViewById(R.id.stateBase);
		List<String> texts = Screen.texts(base);
		Screen.tap(base, screen.getString(R.string.ok));
		return texts;
	}

	@Test
	public void maintenanceShowsTheBikesTemperaturesSensorsHeartRateAndBattery()
	{
		Activity menu = AdminDataTest.adminMenu();
		// Both values are set before maintenance opens, so the panels can show them on their first
		// read.
		Bike.get().setHeartRate(75);
		Host.battery(80, BatteryManager.BATTERY_STATUS_CHARGING);
		Activity screen = maintenance(menu);
		assertEquals(List.of(screen.getString(R.string.maintenanceMenuItemTemperature),
				screen.getString(R.string.maintenanceStater), "30.0 \u2103", screen.getString(R.string.maintenanceRotor), "35.0 \u2103",
				screen.getString(R.string.ok)), panel(screen, R.string.maintenanceMenuItemTemperature));
		String on = screen.getString(R.string.on);
		// Cells 2 to 8 of the sensor panel are filtered down to the on/off words. Exactly four
		// such words must remain, and each must read on.
		assertEquals(List.of(on, on, on, on), panel(screen, R.string.maintenanceMenuItemSensor).subList(2, 9).stream()
				.filter(t -> t.equals(on) || t.equals(screen.getString(R.string.off))).collect(java.util.stream.Collectors.toList()));
		assertEquals("75 " + screen.getString(R.string.bpm), panel(screen, R.string.maintenanceMenuItemHeartRate).get(2));
		String battery = panel(screen, R.string.maintenanceMenuItemBatteryInfo).get(1);
		assertTrue(battery, battery.contains(screen.getString(R.string.batteryStatusCharging))
				&& battery.contains(screen.getString(R.string.maintenanceBatteryRatio, 80)));
		// the bike was asked for its rotor and stator temperatures, sensor bits and maintenance state
		assertTrue(Bike.get().getReceived().containsAll(List.of("Q00006", "Q00007", "Q00008", "Q00009")));
	}

	@Test
	public void operatingStatusIsBackedUpToUsbAndRestored() throws Exception
	{
		Activity home = Start.launch();
		File bu01 = new File(Host.primary, "bu01");
		bu01.mkdirs();
		// AgeingTime 93784000 is expected to show as 1:02:03:04. That matches milliseconds:
		// 86400000 + 7200000 + 180000 + 4000 make 1 day, 2 h, 3 min and 4 s.
		Files.write(new File(bu01, "Prefs_json").toPath(), "{\"AgeingTime\":93784000,\"RollCount\":4321}".getBytes());
		StorageTest.setUpSaveFolder(home);
		Activity maintenance = maintenance(AdminDataTest.login(home));
		Screen.tap(maintenance.findViewById(R.id.list), maintenance.getString(R.string.sceneTitleAdminOperatingStatus));
		Activity status = AdminDataTest.follow(maintenance);
		View list = status.findViewById(R.id.list);
		String rolls = status.getString(R.string.maintenanceRollCount, 4321);
		assertEquals(List.of(status.getString(R.string.maintenanceTotalTimeTitle), "1:02:03:04",
				status.getString(R.string.maintenanceRollCountTitle), rolls), Screen.texts(list));

		Screen.tap(status.getWindow().getDecorView(), status.getString(R.string.export));
		// The export goes ahead once allowUsb grants USB access. The success alert's OK is tapped
		// before the USB copy is read.
		AdminDataTest.allowUsb(status);
		assertTrue(Screen.texts(Screen.top(status)).contains(status.getString(R.string.statusBackupSucceedAlertTitle)));
		Screen.tap(Screen.top(status), status.getString(R.string.ok));
		assertTrue(new String(Files.readAllBytes(new File(Host.usb, "bu01/Prefs_json").toPath())).contains("\"RollCount\":4321"));

		// the tablet is replaced: the new app's counters start from nothing, and the backup brings them back
		Preferences.getDefault().setAgeingTime(0);
		// With both counters at zero, the values shown after the import can only come from the
		// backup. settle waits while the restore's progress dialog is showing.
		Preferences.getDefault().setRollCount(0);
		Screen.tap(status.getWindow().getDecorView(), status.getString(R.string.import_));
		Screen.settle();
		assertTrue(Screen.texts(Screen.top(status)).contains(status.getString(R.string.statusRestoreSucceedAlertTitle)));
		Screen.tap(Screen.top(status), status.getString(R.string.ok));
		// The same list view is read again, so the restore must refresh it in place.
		assertEquals(List.of(status.getString(R.string.maintenanceTotalTimeTitle), "1:02:03:04",
				status.getString(R.string.maintenanceRollCountTitle), rolls), Screen.texts(list));
		assertEquals(4321L, Preferences.getDefault().getRollCount());
	}
}
