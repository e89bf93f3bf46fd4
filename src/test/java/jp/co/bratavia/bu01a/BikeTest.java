package jp.co.bratavia.bu01a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ftdi.j2xx.Bike;

import java.util.Arrays;

import jp.co.bratavia.bu01a.hardware.HardwareManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/** The connection check that every mode starts with (HomeActivity → BikeDeviceStarter). */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class BikeTest
{
	/** Home's button for the mode whose picture is `drawable`. */
	static View modeButton(Activity home, int drawable)
	{
		RecyclerView list = home.findViewById(R.id.recycler_view);
		for (int i = 0; i < list.getChildCount(); i++) {
			View cell = list.getChildAt(i);
			ImageView image = (ImageView) (cell instanceof ImageView ? cell : ((ViewGroup) cell).getChildAt(0));
			if (shadowOf(image.getDrawable()).getCreatedFromResId() == drawable) {
				return image;
			}
		}
		throw new AssertionError("no such mode on Home");
	}

	/** Lets the hardware thread and the main looper run for `millis` of the app's time. */
	static void run(long millis) throws InterruptedException
	{
		for (long t = 0; t < millis; t += 100) {
			Screen.idle(100);
			Thread.sleep(10);
		}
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
}
