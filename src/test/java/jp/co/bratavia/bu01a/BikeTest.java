package jp.co.bratavia.bu01a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ftdi.j2xx.Bike;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import jp.co.bratavia.bu01a.activities.HomeActivity;
import jp.co.bratavia.bu01a.hardware.HardwareManager;
import jp.co.bratavia.bu01a.view.state.StateTray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * The bike as every mode meets it: the connection check at mode start (HomeActivity →
 * BikeDeviceStarter), and the bike's error frames.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class BikeTest
{
	/** Home's button for the mode whose picture is `drawable`. */
	static View modeButton(Activity home, int drawable)
	{
		RecyclerView list = home.findViewById(R.id.recycler_view);
		for (int pass = 0; pass < 2; pass++) {
			for (int i = 0; i < list.getChildCount(); i++) {
				View cell = list.getChildAt(i);
				ImageView image = (ImageView) (cell instanceof ImageView ? cell : ((ViewGroup) cell).getChildAt(0));
				if (shadowOf(image.getDrawable()).getCreatedFromResId() == drawable) {
					return image;
				}
			}
			// The last modes are below the screen: the user scrolls the grid down.
			list.scrollToPosition(list.getAdapter().getItemCount() - 1);
			Screen.idle(100);
		}
		throw new AssertionError("no such mode on Home");
	}

	/**
	 * Lets `millis` of the app's time pass in steps of 100 ms, each taking at least 100 ms of real
	 * time: the bike and the app's hardware thread run on the real clock, the screens on Robolectric's.
	 */
	static void run(long millis) throws InterruptedException
	{
		for (long t = 0; t < millis; t += 100) {
			long start = System.nanoTime();
			Screen.idle(100);
			Thread.sleep(Math.max(10, 100 - (System.nanoTime() - start) / 1000000));
		}
	}

	/** From the launcher, with the save folder set up: taps the mode on Home and returns its run screen. */
	static Activity startMode(int drawable) throws InterruptedException
	{
		Activity home = Start.launch();
		StorageTest.setUpSaveFolder(home);
		Screen.tap(modeButton(home, drawable));
		run(2000);
		Screen.settle();
		Activity run = Start.follow(home);
		Screen.settle();
		return run;
	}

	/** Taps the run screen's start button (it starts the countdown, or stops a ride). */
	static void tapStart(Activity run)
	{
		StateTray tray = run.findViewById(R.id.stateTray);
		Screen.tap(tray.getStartButton());
	}

	/** Stops the ride, confirms the finish alert and returns the result screen it opens. */
	static Activity finish(Activity run) throws InterruptedException
	{
		tapStart(run);
		String finished = run.getString(R.string.stopRecord);
		for (int i = 0; i < 50 && !Screen.texts(Screen.top(run)).contains(finished); i++) {
			run(100);
		}
		Screen.tap(Screen.top(run), run.getString(R.string.ok));
		for (int i = 0; i < 100 && !isResultNext(run); i++) {
			run(100);
		}
		return Start.follow(run);
	}

	/** Presses the result screen's export button, lets the user pick the USB stick, and returns the CSVs there. */
	static File[] export(Activity result) throws InterruptedException
	{
		Screen.press(result.getWindow().getDecorView(), result.getString(R.string.export));
		for (int i = 0; i < 10; i++) {
			Screen.settle();
			if (!Host.answer(result, HostVolumes.USB)) {
				List<String> top = Screen.texts(Screen.top(result));
				if (!top.contains(result.getString(R.string.ok))) {
					break;
				}
				Screen.tap(Screen.top(result), result.getString(R.string.ok));
			}
		}
		File[] csvs = new File(Host.usb, "OC_LABO").listFiles();
		return csvs != null ? csvs : new File[0];
	}

	/** The run has asked for its result screen. */
	static boolean isResultNext(Activity run)
	{
		Intent next = shadowOf(run).peekNextStartedActivity();
		return next != null && next.getComponent() != null && next.getComponent().getClassName().endsWith("ResultActivity");
	}

	@Test
	public void withTheBikeTheStarterAsksItsHardwareInfoAndSucceeds() throws Exception
	{
		Activity home = Start.launch();
		Bike bike = Bike.get();
		HardwareManager hardware = App.getApp().getHardwareManager();

		Screen.tap(modeButton(home, R.drawable.button_home_menu_torque));
		run(2000);

		assertTrue(bike.getReceived().containsAll(Arrays.asList("Q00000", "Q00001", "Q00002", "Q00003", "Q00004", "Q00005")));
		assertEquals(-1, hardware.getListenerController().getErrorCode());
		assertNotNull(hardware.getBicycleController());
		assertEquals(101, hardware.getHardwareInfo().getType());
	}

	@Test
	public void withoutTheBikeTheNotConnectedAlertShowsAndHomeStays() throws Exception
	{
		Activity home = Start.launch();
		Host.unplugBike();

		Screen.tap(modeButton(home, R.drawable.button_home_menu_torque));
		run(1000);

		assertNull(App.getApp().getHardwareManager().getBicycleController());
		assertTrue(Screen.texts(Screen.top(home)).contains(home.getString(R.string.errorAlertMessage, "C00")));
		assertNull(shadowOf(home).peekNextStartedActivity());
	}

	@Test
	public void anErrorFromTheBikeDuringTheCheckShowsTheErrorAlert() throws Exception
	{
		Activity home = Start.launch();
		Bike bike = Bike.get();

		Screen.tap(modeButton(home, R.drawable.button_home_menu_torque));
		// The check waits on the main looper for each answer, so it is still running here.
		for (int i = 0; i < 500 && !bike.getReceived().contains("Q00000"); i++) {
			Thread.sleep(10);
		}
		bike.sendError(5);
		run(1000);

		assertNull(App.getApp().getHardwareManager().getBicycleController());
		assertTrue(Screen.texts(Screen.top(home)).contains(home.getString(R.string.errorAlertMessage, "A05")));
	}

	@Test
	public void anErrorFromTheBikeDuringARideShowsTheErrorAlertAndGoesHome() throws Exception
	{
		Activity run = startMode(R.drawable.button_home_menu_torque);
		Bike bike = Bike.get();
		bike.setCadence(60);
		tapStart(run);
		run(8000);

		bike.sendError(105);
		run(1000);
		List<String> alert = Screen.texts(Screen.top(run));
		assertTrue(alert.contains(run.getString(R.string.errorAlertMessage, "B05")));

		Screen.tap(Screen.top(run), run.getString(R.string.deviceNotConenctAlertReturnHomeButton));
		run(1000);
		assertEquals(HomeActivity.class.getName(), shadowOf(run).getNextStartedActivity().getComponent().getClassName());
		List<String> received = bike.getReceived();
		assertEquals("E00000", received.get(received.size() - 1));
	}
}
