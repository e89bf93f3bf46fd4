/*
 * Tests torque control through shared helpers: BikeTest starts the mode and advances the app's
 * time, the simulated Bike reports torque and takes a cadence, Screen reads and taps views, and
 * Host.primary is the folder where results and list.txt land. The tests cover a ride's shown and
 * saved values, renaming and labelling before CSV export and leaving, a save blocked by a file
 * where the result folder should be, and the admin minimum-rpm switch that puts a menu before the
 * run.
 */
package jp.co.bratavia.bu01a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.ftdi.j2xx.Bike;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import jp.co.bratavia.bu01a.activities.HomeActivity;
import jp.co.bratavia.bu01a.activities.mode.torquecontrol.MenuActivity;
import jp.co.bratavia.bu01a.activities.mode.torquecontrol.ResultActivity;
import jp.co.bratavia.bu01a.activities.mode.torquecontrol.RunActivity;
import jp.co.bratavia.bu01a.view.state.StateTray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/** Torque control (mode 0), from Home to its saved result. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class TorqueControlTest
{
	@Test
	public void aRideAtTwoKpAndSixtyRpmIsShownSavedAndResultedInItsPower() throws Exception
	{
		Activity run = BikeTest.startMode(R.drawable.button_home_menu_torque);
		assertTrue(run instanceof RunActivity);
		Bike bike = Bike.get();
		bike.setCadence(60);
		// One press of upButton0 is what takes the load to the 2.0 kp checked below.
		Screen.press(run.findViewById(R.id.upButton0));
		BikeTest.tapStart(run);
		BikeTest.run(12000);

		// 2.0 kp is 18.72 N·m on the wire; the meter shows the cadence, the tray time and calories.
		assertEquals(1872, bike.getTorque());
		List<String> shown = Screen.texts(run.getWindow().getDecorView());
		assertTrue(shown.toString(), shown.contains("60"));
		StateTray tray = run.findViewById(R.id.stateTray);
		// Style 0 of the tray shows elapsed time as 000:ss and style 3 calories with one decimal;
		// a zero reading fails either check.
		assertTrue(Screen.texts(tray.getStateViewForStyle(0)).stream().anyMatch(t -> t.matches("000:\\d\\d") && !t.equals("000:00")));
		assertTrue(Screen.texts(tray.getStateViewForStyle(3)).stream().anyMatch(t -> t.trim().matches("\\d+\\.\\d") && !t.trim().equals("0.0")));

		Activity result = BikeTest.finish(run);
		assertTrue(result instanceof ResultActivity);
		// list.txt under bu01/TorqueControl/Result is the mode's saved index; the result's own TC_
		// name must appear in it.
		String list = new String(Files.readAllBytes(new File(Host.primary, "bu01/TorqueControl/Result/list.txt").toPath()), "UTF-8");
		List<String> table = Screen.texts(result.getWindow().getDecorView());
		String name = table.stream().filter(t -> t.matches("TC_\\d{8}_\\d{6}")).findFirst().get();
		assertTrue(list, list.contains(name));
		// 18.72 N·m at 60 rpm (2π rad/s) is 118 W.
		assertEquals("118", table.get(table.indexOf(result.getString(R.string.maxPower_title)) + 1));
	}

	@Test
	public void theResultIsRenamedLabelledExportedAsCsvAndKeptOnLeaving() throws Exception
	{
		Activity run = BikeTest.startMode(R.drawable.button_home_menu_torque);
		Bike.get().setCadence(60);
		BikeTest.tapStart(run);
		BikeTest.run(9000);
		Activity result = BikeTest.finish(run);

		// Each tap opens a dialog whose text field takes the new value; OK applies it to the shown
		// table.
		Screen.tap(result.findViewById(R.id.nameText));
		Screen.find(Screen.top(result), EditText.class).setText("Ride1");
		Screen.tap(Screen.top(result), result.getString(R.string.ok));
		Screen.tap(result.findViewById(R.id.labelText));
		Screen.find(Screen.top(result), EditText.class).setText("Morning");
		Screen.tap(Screen.top(result), result.getString(R.string.ok));
		List<String> table = Screen.texts(result.getWindow().getDecorView());
		assertTrue(table.toString(), table.contains("Ride1") && table.contains("Morning"));

		File[] csvs = BikeTest.export(result);
		assertEquals(1, csvs.length);
		assertTrue(csvs[0].getName(), csvs[0].getName().matches("BU01_REC_TC_\\d{8}_\\d{6}\\.csv"));
		List<String> lines = Files.readAllLines(csvs[0].toPath());
		// The CSV's second line pairs the file-name label with the new name, so the rename reaches
		// the export before leaving the screen.
		assertEquals(result.getString(R.string.fileName) + ",Ride1", lines.get(1));
		String maxPower = table.get(table.indexOf(result.getString(R.string.maxPower_title)) + 1);
		assertTrue(lines.toString(), lines.stream().anyMatch(l -> l.startsWith(result.getString(R.string.maxPower_title) + "," + maxPower)));
		String rpm = lines.stream().filter(l -> l.startsWith(result.getString(R.string.averageRpm_title) + ",")).findFirst().get().split(",")[1];
		// Average rpm, read from its CSV row, may be within 2 of the set 60.
		assertEquals(60, Float.parseFloat(rpm), 2);

		// Home, yes: the new name and label are saved on the way out.
		Screen.tap(result.findViewById(R.id.homeButton));
		Screen.tap(Screen.top(result), result.getString(R.string.yes));
		Screen.settle();
		String list = new String(Files.readAllBytes(new File(Host.primary, "bu01/TorqueControl/Result/list.txt").toPath()), "UTF-8");
		assertTrue(list, list.contains("Ride1") && list.contains("Morning"));
		// The yes answer both saves and starts Home, checked through the next started activity.
		assertEquals(HomeActivity.class.getName(), shadowOf(result).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aResultThatCouldNotBeSavedHasNoExport() throws Exception
	{
		Activity run = BikeTest.startMode(R.drawable.button_home_menu_torque);
		Bike.get().setCadence(60);
		BikeTest.tapStart(run);
		BikeTest.run(9000);
		// The save folder is lost during the ride: a file now stands where the folder was.
		File folder = new File(Host.primary, "bu01/TorqueControl/Result");
		folder.getParentFile().mkdirs();
		// createNewFile leaves a plain file named Result, so the result folder cannot be used when
		// the ride stops.
		folder.createNewFile();

		BikeTest.tapStart(run);
		// Tapping start again stops the ride; the loop allows up to 5 s of app time for the
		// stop-record prompt.
		for (int i = 0; i < 50 && !Screen.texts(Screen.top(run)).contains(run.getString(R.string.stopRecord)); i++) {
			BikeTest.run(100);
		}
		Screen.tap(Screen.top(run), run.getString(R.string.ok));
		Screen.settle();
		// After OK the save fails, and its alert must be up before the result screen is reached.
		assertTrue(Screen.texts(Screen.top(run)).contains(run.getString(R.string.savingAleartFailedTitle)));
		Screen.tap(Screen.top(run), run.getString(R.string.ok));
		Activity result = Start.follow(run);

		// No name to change, and nothing to export: the button is off, and a finger on it does nothing.
		assertNull(result.findViewById(R.id.nameButton));
		assertFalse(Screen.find(result.getWindow().getDecorView(), result.getString(R.string.export)).isEnabled());
		assertEquals(0, BikeTest.export(result).length);
	}

	@Test
	public void withTheMinimumRpmCheckOnTheModeOpensItsMenuBeforeTheRun() throws Exception
	{
		// Logs into admin with 0000, opens the minimum rpm screen and switches the check on for
		// torque control.
		Activity screen = AdminTest.open(AdminTest.login(Start.launch(), "0000"), R.string.sceneTitleAdminMinimumRPMSetting);
		Screen.tap(AdminTest.switchOf(screen, R.string.modeTitleTorqueControl));
		Activity home = AdminTest.backToHome(screen);
		StorageTest.setUpSaveFolder(home);
		Screen.tap(BikeTest.modeButton(home, R.drawable.button_home_menu_torque));
		BikeTest.run(2000);
		Screen.settle();
		Activity menu = Start.follow(home);
		assertTrue(menu instanceof MenuActivity);
		assertTrue(Screen.texts(menu.getWindow().getDecorView()).contains(menu.getString(R.string.warningRpm_title)));
		Screen.tap(menu.getWindow().getDecorView(), menu.getString(R.string.forNext));
		Activity run = Start.follow(menu);
		assertTrue(run instanceof RunActivity);
	}
}
