/*
 * Robolectric tests of the admin login, the password change and the admin menu's settings screens,
 * each driven by taps from Home as a user would make them. Small helpers log in, open or tap a
 * menu item, type into the top dialog and find views by their text, while Start.follow moves to
 * each started screen. Several tests then leave admin, ride a mode on the bike from Bike.get() and
 * check what the setting changed: Home's buttons, the system volume or screen timeout, the device
 * clock, the commands sent to the bike, uploads to a local server, or saved files.
 */
package jp.co.bratavia.bu01a;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.ftdi.j2xx.Bike;
import android.content.Context;
import android.content.res.Resources;
import android.media.AudioManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import jp.co.bratavia.bu01a.activities.admin.MenuActivity;
import jp.co.bratavia.bu01a.data.value.ValueCenter;
import jp.co.bratavia.bu01a.data.value.Values;
import jp.co.bratavia.bu01a.view.state.StateTray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;

import uploadserver.UploadServer;

/** Admin login, the password change, and the admin menu's settings screens. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AdminTest
{
	/** Taps Home's admin button and enters the password; returns the admin menu, or null if refused. */
	static Activity login(Activity home, String password)
	{
		Screen.tap(home.getWindow().getDecorView(), home.getString(R.string.adminPasswordButtonTitle));
		enter(home, password);
		// A refused password starts no screen, so an empty queue means the login failed and null
		// is returned; peek leaves the intent for Start.follow.
		if (shadowOf(home).peekNextStartedActivity() == null) {
			return null;
		}
		return Start.follow(home);
	}

	/** Opens the admin menu's item with this title and returns its screen. */
	static Activity open(Activity menu, int title)
	{
		tapItem(menu, title);
		return Start.follow(menu);
	}

	/** Taps the admin menu's item with this title, scrolling the list to it. */
	static void tapItem(Activity menu, int title)
	{
		ListView list = menu.findViewById(R.id.list);
		String text = menu.getString(title);
		for (int i = 0; i < list.getCount(); i++) {
			// setSelection scrolls position i into view so that its row is laid out. After each
			// scroll the visible texts are searched, and the title is tapped at the first position
			// where it shows.
			list.setSelection(i);
			Screen.idle(10);
			if (Screen.texts(list).contains(text)) {
				Screen.tap(list, text);
				return;
			}
		}
		// A title that never shows after every position has been scrolled to fails here.
		throw new AssertionError("no " + text);
	}

	/** Types the text into the open input dialog and taps its OK button. */
	static void enter(Activity activity, String text)
	{
		View dialog = Screen.top(activity);
		// The top dialog's first EditText gets the text, and the dialog's OK is the button
		// labelled inputCompletion.
		Screen.find(dialog, EditText.class).setText(text);
		Screen.tap(dialog, activity.getString(R.string.inputCompletion));
	}

	/** The shown text view with this text. */
	static TextView shown(View root, String text)
	{
		// The search is depth first in child order; it returns the first TextView whose text
		// equals the wanted text, or null if none does.
		if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
			return (TextView) root;
		}
		if (root instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) root;
			for (int i = 0; i < g.getChildCount(); i++) {
				TextView found = shown(g.getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void loginWithTheDefaultPasswordThenChangeIt()
	{
		Activity home = Start.launch();
		// The wrong password 1234 is refused while the password is still the default 0000.
		assertNull(login(home, "1234"));
		Activity menu = login(home, "0000");
		assertTrue(menu instanceof MenuActivity);

		// the change is entered twice: a mismatch is refused, a match is stored
		Screen.tap(menu.getWindow().getDecorView(), menu.getString(R.string.adminPasswordButtonTitle));
		enter(menu, "1234");
		enter(menu, "9999");
		assertTrue(Screen.texts(Screen.top(menu)).contains(menu.getString(R.string.passwordCheckFailedAlertTitle)));
		Screen.tap(Screen.top(menu), menu.getString(R.string.ok));
		Screen.tap(menu.getWindow().getDecorView(), menu.getString(R.string.adminPasswordButtonTitle));
		enter(menu, "1234");
		enter(menu, "1234");
		assertTrue(Screen.texts(Screen.top(menu)).contains(menu.getString(R.string.passwordCheckSucceedAlertTitle)));
		Screen.tap(Screen.top(menu), menu.getString(R.string.ok));

		Screen.tap(menu.findViewById(R.id.backButton));
		home = Start.follow(menu);
		// After the change, the old default is refused and the new password opens the menu.
		assertNull(login(home, "0000"));
		assertTrue(login(home, "1234") instanceof MenuActivity);
	}

	@Test
	public void aModeSwitchedOffLeavesHomeAndKeepsItsNewSwitch()
	{
		Activity home = Start.launch();
		Activity screen = open(login(home, "0000"), R.string.sceneTitleAdminEnableSetter);
		View root = screen.getWindow().getDecorView();
		// The customize title's parent is its row, so the New check box is searched for only
		// within that row.
		ViewGroup customize = (ViewGroup) shown(root, screen.getString(R.string.modeTitleCustomize)).getParent();
		CheckBox customizeNew = (CheckBox) shown(customize, screen.getString(R.string.sceneTitleNew));
		Screen.tap(root, screen.getString(R.string.modeTitleTorqueControl));
		Screen.tap(customizeNew);
		// After its New box was tapped, the customize row is tapped twice, and the box then reads
		// unchecked.
		Screen.tap(root, screen.getString(R.string.modeTitleCustomize));
		Screen.tap(root, screen.getString(R.string.modeTitleCustomize));
		assertFalse(customizeNew.isChecked());

		List<String> buttons = homeButtons(backToHome(screen));
		assertFalse(buttons.contains("torque"));
		assertTrue(buttons.contains("customize_torque"));
		assertTrue(buttons.contains("watt"));
	}

	/** Home's mode buttons in order, by their image's name. */
	static List<String> homeButtons(Activity home)
	{
		RecyclerView grid = home.findViewById(R.id.recycler_view);
		List<String> out = new ArrayList<>();
		for (int i = 0; i < grid.getChildCount(); i++) {
			android.widget.ImageView image = grid.getChildAt(i).findViewById(R.id.image_item);
			// The image's source resource is read from its Robolectric shadow, and the
			// button_home_menu_ prefix is removed from its entry name, so
			// button_home_menu_customize_torque becomes customize_torque.
			int id = shadowOf(image.getDrawable()).getCreatedFromResId();
			out.add(home.getResources().getResourceEntryName(id).replace("button_home_menu_", ""));
		}
		return out;
	}

	@Test
	public void sleepTimeIsTheScreenTimeoutOnBatteryOnTheModelWithSleepControl() throws Exception
	{
		// The model string is set before launch, so the app starts as that model.
		Host.deviceModel("TVE1001I");
		Activity home = Start.launch();
		StorageTest.setUpSaveFolder(home);
		Activity screen = open(login(home, "0000"), R.string.sceneTitleAdminSleepSetting);
		ListView list = screen.findViewById(R.id.list);
		Screen.tap(list.getChildAt(0));
		Screen.press(Screen.top(screen), "+");
		// Two + presses on the value dialog leave 7, which the list's second text then shows.
		Screen.press(Screen.top(screen), "+");
		Screen.tap(Screen.top(screen), screen.getString(R.string.ok));
		assertEquals("7", Screen.texts(list).get(1));

		Host.charger(false);
		Screen.idle(1000);
		assertTrue(Screen.texts(Screen.top(screen)).contains(screen.getString(R.string.batteryChargeAlertTitle)));
		// With the charger off, the app shows the battery alert and the screen timeout equals the
		// sleep time: 7 min is 7 × 60 × 1000 = 420000 ms.
		assertEquals(7 * 60 * 1000, Settings.System.getInt(screen.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT));
	}

	@Test
	public void sleepTimeOnOtherModelsOpensTheDisplaySettings()
	{
		Activity menu = login(Start.launch(), "0000");
		tapItem(menu, R.string.sceneTitleAdminSleepSetting);
		assertTrue(Screen.texts(Screen.top(menu)).contains(menu.getString(R.string.sleepTimeSettingAlertTitle)));
		Screen.tap(Screen.top(menu), menu.getString(R.string.ok));
		// With no device model set, the sleep item shows an alert instead of a screen, and OK
		// starts the system display settings.
		assertEquals(Settings.ACTION_DISPLAY_SETTINGS, shadowOf(menu).getNextStartedActivity().getAction());
	}

	@Test
	public void menuOrderDraggedShowsOnHomeUntilReset()
	{
		Activity home = Start.launch();
		List<String> before = homeButtons(home);
		Activity menu = login(home, "0000");
		Activity screen = open(menu, R.string.sceneTitleAdminMenuConfig);
		RecyclerView grid = screen.findViewById(R.id.recycler_view);
		Screen.drag(grid.getChildAt(0), grid.getChildAt(2));

		List<String> moved = new ArrayList<>(before);
		// The expected order moves the first button to index 2, so [a, b, c, d] becomes [b, c, a,
		// d].
		moved.add(2, moved.remove(0));
		home = backToHome(screen);
		assertEquals(moved, homeButtons(home));

		screen = open(login(home, "0000"), R.string.sceneTitleAdminMenuConfig);
		Screen.tap(screen.getWindow().getDecorView(), screen.getString(R.string.adminMenuResetButtonTitle));
		home = backToHome(screen);
		assertEquals(before, homeButtons(home));

		// a drag right after a reset starts from the reset order
		screen = open(login(home, "0000"), R.string.sceneTitleAdminMenuConfig);
		grid = screen.findViewById(R.id.recycler_view);
		Screen.drag(grid.getChildAt(0), grid.getChildAt(2));
		Screen.tap(screen.getWindow().getDecorView(), screen.getString(R.string.adminMenuResetButtonTitle));
		// A reset falls between two drags on the same screen, and the final order equals one drag
		// from the reset order.
		Screen.drag(grid.getChildAt(0), grid.getChildAt(2));
		assertEquals(moved, homeButtons(backToHome(screen)));
	}

	/** Back from an admin screen through the admin menu to Home. */
	static Activity backToHome(Activity screen)
	{
		// There are two back taps, each followed by Start.follow: one from the admin screen to the
		// menu, then one from the menu to Home.
		Screen.tap(screen.findViewById(R.id.backButton));
		Activity menu = Start.follow(screen);
		Screen.tap(menu.findViewById(R.id.backButton));
		return Start.follow(menu);
	}

	@Test
	public void mediaVolumeFollowsTheSoundBar()
	{
		Activity screen = open(login(Start.launch(), "0000"), R.string.sceneTitleAdminSoundSetting);
		AudioManager audio = (AudioManager) screen.getSystemService(Context.AUDIO_SERVICE);
		int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		SeekBar bar = screen.findViewById(R.id.volumeSeekBar);
		// The bar shows one mark for each volume level from 0 to max inclusive, hence max + 1
		// marks.
		assertEquals(max + 1, ((ViewGroup) screen.findViewById(R.id.volumeBarMemori)).getChildCount());

		Screen.pressAt(bar, 0.8f);
		// Pressing at 80 % of the bar sets the music volume to round(max × 0.8), for example 12
		// when max is 15, and that volume equals the bar's progress.
		assertEquals(Math.round(max * 0.8f), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals(bar.getProgress(), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	@Test
	public void dateAndTimeChosenGoToTheRootShellOnTheModelThatAllowsIt() throws Exception
	{
		Host.deviceModel("TVE1001I");
		// The clock file is deleted first, so the later check reads only what this tap writes.
		Files.deleteIfExists(Paths.get("target/device-clock"));
		Activity screen = open(login(Start.launch(), "0000"), R.string.sceneTitleAdminDateTimeSetting);
		((DatePicker) screen.findViewById(R.id.datePicker)).updateDate(2030, 3, 5);
		TimePicker time = screen.findViewById(R.id.timePicker);
		time.setHour(6);
		time.setMinute(7);
		Screen.tap(screen.getWindow().getDecorView(), screen.getString(R.string.change));
		assertEquals("20300405.060700", Host.deviceClock());

		// the minute wheel turned from 59 to 0 moves the hour on by one, as the wheel shows it
		Files.delete(Paths.get("target/device-clock"));
		time.setMinute(59);
		NumberPicker minutes = time.findViewById(Resources.getSystem().getIdentifier("minute", "id", "android"));
		// setValueInternal is private, so reflection is used to reach it. Passed true, it notifies
		// the picker's value-change listener as a wheel scroll does, and the expected clock then
		// reads 07:00:00.
		Method turn = NumberPicker.class.getDeclaredMethod("setValueInternal", int.class, boolean.class);
		turn.setAccessible(true);
		turn.invoke(minutes, 0, true);
		Screen.tap(screen.getWindow().getDecorView(), screen.getString(R.string.change));
		assertEquals("20300405.070000", Host.deviceClock());
	}

	@Test
	public void dateAndTimeOnOtherModelsOpensTheDateSettings()
	{
		Activity menu = login(Start.launch(), "0000");
		tapItem(menu, R.string.sceneTitleAdminDateTimeSetting);
		assertTrue(Screen.texts(Screen.top(menu)).contains(menu.getString(R.string.timeSettingAlertTitle)));
		Screen.tap(Screen.top(menu), menu.getString(R.string.ok));
		assertEquals(Settings.ACTION_DATE_SETTINGS, shadowOf(menu).getNextStartedActivity().getAction());
	}

	/** The app on a tablet whose model was set to Poseidon (the stored model the app starts with). */
	public static class Poseidon extends App
	{
		@Override
		public void onCreate()
		{
			// The model is stored before super.onCreate, so it is already set when App's own
			// start-up runs.
			Preferences.initDefault(PreferenceManager.getDefaultSharedPreferences(this)).setModel(2);
			super.onCreate();
		}
	}

	@Test
	@Config(application = Poseidon.class)
	public void torqueFinisherValuesSetEndTheCustomizeRun() throws Exception
	{
		Activity home = Start.launch();
		StorageTest.setUpSaveFolder(home);
		Activity screen = open(login(home, "0000"), R.string.sceneTitleTorqueFinisherSetting);
		ListView list = screen.findViewById(R.id.list);
		// Each row gets one press: +0.1 on rising torque, +1 on finishing time and -0.1 on
		// finishing torque. The expected texts show 0.6 kp, 6.0 s and 0.4 kp, so the values
		// started at 0.5, 5.0 and 0.5.
		String[] steps = { "+0.1", "+1", "-0.1" };
		for (int i = 0; i < 3; i++) {
			Screen.tap(list.getChildAt(i));
			Screen.press(Screen.top(screen), steps[i]);
			Screen.tap(Screen.top(screen), screen.getString(R.string.ok));
		}
		assertEquals(Arrays.asList(screen.getString(R.string.torqueFinisherRisingTorque), "0.6", "kp",
				screen.getString(R.string.torqueFinisherFinishingTime), "6.0", screen.getString(R.string.second),
				screen.getString(R.string.torqueFinisherFinishingTorque), "0.4", "kp"), Screen.texts(list));

		// a program of one step at 1.0 kp (9.36 N·m on the wire); at its end the finisher takes
		// the load from 0.6 kp down to 0.4 kp (5.62 to 3.74 N·m) over 6 s
		Activity run = rideNewProgram(backToHome(screen));
		List<String> after = List.of();
		// Up to 400 rounds of 100 ms of bike time run until E00000 appears among the commands
		// after the last N00936; until N00936 has been sent, after stays empty.
		for (int i = 0; i < 400 && !after.contains("E00000"); i++) {
			BikeTest.run(100);
			List<String> sent = Bike.get().getReceived();
			after = sent.indexOf("N00936") < 0 ? List.of() : sent.subList(sent.lastIndexOf("N00936") + 1, sent.size());
		}
		// The first command after N00936 loses its letter and is read as a number, so N00560 gives
		// 560.
		int first = Integer.parseInt(after.get(0).substring(1));
		// (the default rising torque, 0.5 kp, would start at 468)
		assertTrue(after.toString(), first <= 562 && first > 545);
		assertTrue(after.toString(), after.contains("N00374"));
		// the tray counted the ride's calories
		StateTray tray = run.findViewById(R.id.stateTray);
		assertTrue(Screen.texts(tray.getStateViewForStyle(3)).stream().anyMatch(t -> t.trim().matches("\\d+\\.\\d") && !t.trim().equals("0.0")));
	}

	@Test
	public void testUploadArrivesAtTheServerAndTheIpIsSaved() throws Exception
	{
		UploadServer server = Host.uploadServer();
		try {
			Activity screen = open(login(Start.launch(), "0000"), R.string.sceneTitleAdminConnectionSetting);
			sendTestFile(screen, "127.0.0.1");
			// The wait ends once an IP has been saved; anUnreachableIpIsNotSaved shows that an IP
			// whose test upload fails is not kept.
			waitFor(() -> !Preferences.getDefault().getConnectionIpAddress().isEmpty());

			assertEquals("127.0.0.1", Preferences.getDefault().getConnectionIpAddress());
			assertEquals(1, server.getReceived().size());
			assertTrue(Files.readString(server.getReceived().get(0)).startsWith("connection test file\n"));
		} finally {
			// The server is stopped in finally, so a failed assertion does not leave it running
			// for later tests.
			server.stop();
		}
	}

	@Test
	public void aResultExportedWithTheIpSetIsUploadedToo() throws Exception
	{
		UploadServer server = Host.uploadServer();
		try {
			Activity home = Start.launch();
			StorageTest.setUpSaveFolder(home);
			Activity screen = open(login(home, "0000"), R.string.sceneTitleAdminConnectionSetting);
			sendTestFile(screen, "127.0.0.1");
			// The connection test upload has to arrive first, so the result's upload is the second
			// file received.
			waitFor(() -> server.getReceived().size() == 1);

			Activity run = startMode(backToHome(screen), "torque");
			Bike.get().setCadence(60);
			BikeTest.tapStart(run);
			// After 9 s at 60 rpm the run is finished and exported; BikeTest.export returns the
			// exported CSV files.
			BikeTest.run(9000);
			File[] csvs = BikeTest.export(BikeTest.finish(run));
			waitFor(() -> server.getReceived().size() == 2);

			assertEquals(1, csvs.length);
			Path uploaded = server.getReceived().get(1);
			assertEquals(csvs[0].getName(), uploaded.getFileName().toString());
			// The upload keeps the export's file name and every byte.
			assertArrayEquals(Files.readAllBytes(csvs[0].toPath()), Files.readAllBytes(uploaded));
		} finally {
			server.stop();
		}
	}

	@Test
	public void anUnreachableIpIsNotSaved() throws Exception
	{
		Activity screen = open(login(Start.launch(), "0000"), R.string.sceneTitleAdminConnectionSetting);
		String failed = screen.getString(R.string.adminSendTestFileFailedMessage);
		// No upload server is started in this test; the failure toast shows and the stored IP
		// stays empty.
		sendTestFile(screen, "127.0.0.2");
		waitFor(() -> ShadowToast.showedToast(failed));
		assertTrue(ShadowToast.showedToast(failed));
		assertEquals("", Preferences.getDefault().getConnectionIpAddress());
	}

	/** Enters the IP on the connection screen and taps its button, which sends the test file. */
	static void sendTestFile(Activity screen, String ip)
	{
		((EditText) screen.findViewById(R.id.enter_ip_address_form)).setText(ip);
		Screen.tap(screen.getWindow().getDecorView(), screen.getString(R.string.adminIPSettingButton));
	}

	/** Lets the main thread and the app's network thread run until the condition holds (10 s at most). */
	static void waitFor(BooleanSupplier condition) throws InterruptedException
	{
		// Each round sleeps 100 ms so other threads can work, then idles the main thread for 100
		// ms; the 100 rounds bound the wait.
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
			Thread.sleep(100);
			Screen.idle(100);
		}
		// One more idle runs after the condition holds, so any work posted to the main thread is
		// done before the caller checks.
		Screen.idle(100);
	}

	@Test
	public void aModeWhoseSaveIsSwitchedOffSavesNoResult() throws Exception
	{
		Activity home = Start.launch();
		StorageTest.setUpSaveFolder(home);
		Activity screen = open(login(home, "0000"), R.string.sceneTitleAdminDataConfig);
		Screen.tap(switchOf(screen, R.string.modeTitleCustomize));
		assertFalse(switchOf(screen, R.string.modeTitleCustomize).isChecked());

		Activity run = rideNewProgram(backToHome(screen));
		BikeTest.run(12000);
		Activity result = BikeTest.finish(run);
		// The result screen shows no CT_ file name and no Customize_T result folder is made, but
		// the program list was still saved.
		assertFalse(Screen.texts(result.getWindow().getDecorView()).stream().anyMatch(t -> t.startsWith("CT_")));
		assertFalse(new File(Host.primary, "bu01/Customize_T/Result").exists());
		assertTrue(new File(Host.primary, "bu01/Customize_T/Program/list.txt").exists());
	}

	/** The switch on the row of this mode. */
	static Switch switchOf(Activity screen, int mode)
	{
		// The mode's title is found, its parent is taken as the row, and the first Switch within
		// that row is returned.
		return Screen.find((View) shown(screen.getWindow().getDecorView(), screen.getString(mode)).getParent(), Switch.class);
	}

	@Test
	public void minimumRpmSwitchedOnShowsItsSetupItemAndTheRunWarnsBelowIt() throws Exception
	{
		Activity home = Start.launch();
		StorageTest.setUpSaveFolder(home);
		Activity screen = open(login(home, "0000"), R.string.sceneTitleAdminMinimumRPMSetting);
		// Turning on the minimum rpm for torque control adds the warning rpm item to that mode's
		// setup screen.
		Screen.tap(switchOf(screen, R.string.modeTitleTorqueControl));

		Activity setup = startMode(backToHome(screen), "torque");
		// the minimum, 40 rpm at first, is raised to 50
		Screen.tap(setup.getWindow().getDecorView(), setup.getString(R.string.warningRpm_title));
		Screen.press(Screen.top(setup), "+10");
		Screen.tap(Screen.top(setup), setup.getString(R.string.ok));
		Screen.tap(setup.getWindow().getDecorView(), setup.getString(R.string.forNext));
		Activity run = Start.follow(setup);
		Screen.settle();

		String warning = run.getString(R.string.hrControlRpmUpMessage);
		Bike.get().setCadence(60);
		BikeTest.tapStart(run);
		BikeTest.run(8000);
		// At 60 rpm, above the 50 rpm minimum, no warning shows after 8 s; at 40 rpm the warning
		// shows within 7 s.
		assertFalse(Screen.texts(run.getWindow().getDecorView()).contains(warning));
		Bike.get().setCadence(40);
		BikeTest.run(7000);
		assertTrue(Screen.texts(run.getWindow().getDecorView()).contains(warning));
	}

	/** From Home: a new customize program (one step, 10 s at 1.0 kp), saved and ridden at 60 rpm; returns the run screen. */
	static Activity rideNewProgram(Activity home) throws InterruptedException
	{
		// Each step gives CustomizeTest.next a button title: New, then Save, then Next to reach
		// the run.
		Activity menu = CustomizeTest.openMode(home, R.drawable.button_home_menu_customize_torque);
		Activity created = CustomizeTest.next(menu, menu.getString(R.string.sceneTitleCustomizeNew));
		Activity program = CustomizeTest.next(created, created.getString(R.string.save));
		Activity run = CustomizeTest.next(program, program.getString(R.string.forNext));
		Screen.settle();
		Bike.get().setCadence(60);
		BikeTest.tapStart(run);
		return run;
	}

	/** Taps Home's button of the mode (by its image's name) and returns the screen it opens once the bike answers. */
	static Activity startMode(Activity home, String mode) throws InterruptedException
	{
		RecyclerView grid = home.findViewById(R.id.recycler_view);
		// The button's grid index is its position in homeButtons' order, so this works only for
		// buttons laid out as grid children.
		Screen.tap(grid.getChildAt(homeButtons(home).indexOf(mode)).findViewById(R.id.image_item));
		// The wait ends only when a started intent names a component class, which Start.follow
		// then opens.
		waitFor(() -> shadowOf(home).peekNextStartedActivity() != null && shadowOf(home).peekNextStartedActivity().getComponent() != null);
		return Start.follow(home);
	}
}
