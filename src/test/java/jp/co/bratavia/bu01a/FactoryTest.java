/*
 * Robolectric tests that drive the app through the factory menu reached from Home with the master
 * password. Each test launches the app with Start.launch, then factoryMenu taps Home's password
 * button, fills in the input dialog through enter, and follows the activity that the dialog
 * starts. The tests check what the menu changes in three places: the Prefs_json file under
 * Host.primary, the default Preferences, and what a fresh process shows at its next start. The
 * last test works the charger state through Host.
 */
package jp.co.bratavia.bu01a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.ftdi.j2xx.Bike;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.co.bratavia.bu01a.activities.HomeActivity;
import jp.co.bratavia.bu01a.activities.ocl.OCLMenuActivity;
import jp.co.bratavia.bu01a.activities.ocl.ShipmentInspectionActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

/** The factory menu behind the master password: run-time reset, inspection, model select; the charger alert. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class FactoryTest
{
	/** The master password as ThatNameActivity checks it. */
	private static final String MASTER = "<master-password>";

	/** Types the text into the open input dialog and taps its OK button. */
	static void enter(Activity activity, String text)
	{
		// The input dialog must already be open, because the text goes into the first EditText
		// under the topmost view.
		View dialog = Screen.top(activity);
		Screen.find(dialog, EditText.class).setText(text);
		Screen.tap(dialog, activity.getString(R.string.inputCompletion));
	}

	/** Home's password button with the master password: the factory menu. */
	static Activity factoryMenu(Activity home)
	{
		// The order matters: the tap opens the password dialog, enter fills and confirms it, and
		// only then is there a started activity for Start.follow to pick up.
		Screen.tap(home.getWindow().getDecorView(), home.getString(R.string.adminPasswordButtonTitle));
		enter(home, MASTER);
		return Start.follow(home);
	}

	@Test
	public void masterPasswordOpensTheFactoryMenuThatResetsTheRunTimeAndChangesThePassword() throws Exception
	{
		Activity home = Start.launch();
		// The saved run time and roll count are non-zero (7200000 and 4321), so reading 0 for both
		// afterwards shows that the reset wrote the file.
		File bu01 = new File(Host.primary, "bu01");
		bu01.mkdirs();
		try (FileWriter w = new FileWriter(new File(bu01, "Prefs_json"))) {
			w.write("{\"AgeingTime\":7200000,\"RollCount\":4321}");
		}
		StorageTest.setUpSaveFolder(home);

		Activity menu = factoryMenu(home);
		assertTrue(menu instanceof OCLMenuActivity);

		Screen.tap(menu.getWindow().getDecorView(), menu.getString(R.string.resetAgeing));
		// The reset first asks for confirmation, and only OK on that dialog resets the values;
		// settle lets the write finish before the file is read.
		Screen.tap(Screen.top(menu), menu.getString(R.string.ok));
		Screen.settle();
		assertTrue(Screen.texts(Screen.top(menu)).contains(menu.getString(R.string.alertResetedAgeingTitle)));
		// Reading the file back from disk checks what was saved, not only what the app holds in
		// memory.
		JSONObject saved = new JSONObject(new String(Files.readAllBytes(new File(bu01, "Prefs_json").toPath()), "UTF-8"));
		assertEquals(0L, saved.getLong("AgeingTime"));
		assertEquals(0L, saved.getLong("RollCount"));
		// This closes the done alert, so that the menu is on top again for the next tap.
		Screen.tap(Screen.top(menu), menu.getString(R.string.ok));

		Screen.tap(menu.getWindow().getDecorView(), menu.getString(R.string.oclMenuChangePassword));
		// The new password is entered twice, and the two entries match, so the check succeeds and
		// the value is stored.
		enter(menu, "5678");
		enter(menu, "5678");
		assertTrue(Screen.texts(Screen.top(menu)).contains(menu.getString(R.string.passwordCheckSucceedAlertTitle)));
		assertEquals("5678", Preferences.getDefault().getThatName());
	}

	@Test
	public void anInspectionRunsToItsEndOnTheBike() throws Exception
	{
		Activity menu = factoryMenu(Start.launch());
		Screen.tap(menu.getWindow().getDecorView(), menu.getString(R.string.sceneTitleOCLTest));
		// the bike's connection check runs first
		for (int i = 0; i < 100 && shadowOf(menu).peekNextStartedActivity() == null; i++) {
			// Each round moves the looper on 100 ms and waits 20 ms of real time, for at most 100
			// rounds, and stops as soon as the connection check has started the next activity.
			Screen.idle(100);
			Thread.sleep(20);
		}
		Activity screen = Start.follow(menu);
		assertTrue(screen instanceof ShipmentInspectionActivity);

		Screen.tap(screen.getWindow().getDecorView(), screen.getString(R.string.inspectionCalibrationMenuItemTorqueCalibration));
		View overlay = screen.findViewById(R.id.stateBase);
		assertEquals(View.VISIBLE, overlay.getVisibility());
		// The overlay's second text is the progress line; right after the tap it reads 0.
		assertTrue(Screen.texts(overlay).contains(screen.getString(R.string.inspectionCalibraionProgress, 0)));
		String done = screen.getString(R.string.inspectionCalibraionProgress, 100);
		List<String> seen = new ArrayList<>();
		for (int i = 0; i < 100 && !seen.contains(done); i++) {
			Screen.idle(50);
			Thread.sleep(50);		// the bike's inspection runs in real time
			// Only progress values not seen before are recorded, so `seen` ends up listing the
			// distinct steps; the loop stops at 100 or after 100 rounds.
			String shown = Screen.texts(overlay).get(1);
			if (!seen.contains(shown)) {
				seen.add(shown);
			}
		}
		// the progress climbs through the bike's frames
		assertTrue(seen.toString(), seen.size() >= 3);
		// The bike's record of received commands must hold A00001, which shows that the
		// calibration was sent to it.
		assertTrue(Bike.get().getReceived().contains("A00001"));
		assertEquals(Arrays.asList(screen.getString(R.string.inspectionCalibrationMenuItemTorqueCalibration),
				screen.getString(R.string.inspectionCalibraionProgress, 100), screen.getString(R.string.ok)),
				Screen.texts(overlay));
		Screen.tap(overlay, screen.getString(R.string.ok));
		// OK hides the overlay with INVISIBLE rather than GONE.
		assertEquals(View.INVISIBLE, overlay.getVisibility());
	}

	@Test
	public void modelTwoGivesThePoseidonAppAtTheNextStart() throws Exception
	{
		Activity home = Start.launch();
		StorageTest.setUpSaveFolder(home);
		Activity menu = factoryMenu(home);
		Screen.tap(menu.getWindow().getDecorView(), menu.getString(R.string.hardwareCategorySelect));
		Screen.tap(Screen.top(menu), menu.getString(R.string.app_name_poseidon));
		Screen.tap(Screen.top(menu), menu.getString(R.string.ok));
		assertTrue(Screen.texts(Screen.top(menu)).contains(menu.getString(R.string.modelSelectedAlertMessage)));
		// the alert has no button: the system back key closes it
		Dialog alert = ShadowDialog.getLatestDialog();
		// A key down and a key up together make the back press that closes the dialog.
		alert.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		alert.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		Screen.idle(100);
		assertFalse(alert.isShowing());
		assertEquals(2, Preferences.getDefault().getModel());

		// the next start: Poseidon's Home with its one mode, and its own admin menu
		menu.finish();
		home.finish();
		Host.newProcess();
		RuntimeEnvironment.getApplication().onCreate();
		home = Start.follow(Start.title());
		RecyclerView grid = home.findViewById(R.id.recycler_view);
		assertEquals(1, grid.getAdapter().getItemCount());
		// The single mode is identified by the resource name of its picture.
		ImageView image = grid.getChildAt(0).findViewById(R.id.image_item);
		assertEquals("button_home_menu_customize_torque",
				home.getResources().getResourceEntryName(shadowOf(image.getDrawable()).getCreatedFromResId()));

		Screen.tap(home.getWindow().getDecorView(), home.getString(R.string.adminPasswordButtonTitle));
		// Poseidon's own admin password, 0000, opens its admin list instead of the factory menu:
		// 11 rows, checked here by their first three.
		enter(home, "0000");
		Activity admin = Start.follow(home);
		ListView list = admin.findViewById(R.id.list);
		assertEquals(11, list.getCount());
		assertEquals(Arrays.asList(admin.getString(R.string.sceneTitleAdminDateTimeSetting),
				admin.getString(R.string.sceneTitleAdminSoundSetting), admin.getString(R.string.sceneTitleTorqueFinisherSetting)),
				Screen.texts(list).subList(0, 3));
	}

	@Test
	public void unpluggingTheChargerShowsTheAlertWhoseOkReturnsHome()
	{
		Activity menu = factoryMenu(Start.launch());
		// pulled and put back at once: no alert
		Host.charger(false);
		Screen.idle(100);
		Host.charger(true);
		Screen.idle(1000);
		assertEquals(menu.getWindow().getDecorView(), Screen.top(menu));

		// Unplugged for 1000 ms, the alert shows its title, message and OK.
		Host.charger(false);
		Screen.idle(1000);
		View alert = Screen.top(menu);
		assertEquals(Arrays.asList(menu.getString(R.string.batteryChargeAlertTitle),
				menu.getString(R.string.batteryChargeAlertMessage), menu.getString(R.string.ok)), Screen.texts(alert));
		Screen.tap(alert, menu.getString(R.string.ok));
		assertTrue(Start.follow(menu) instanceof HomeActivity);
	}
}
