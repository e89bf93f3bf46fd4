package jp.co.bratavia.bu01a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.widget.TextView;

import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.util.ReflectionHelpers;

/** Pair and connect a heart-rate strap from Home's device settings. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class HeartRateStrapTest
{
	/**
	 * Home's device settings: the system's answers (Bluetooth permissions, Bluetooth on), the
	 * paired list, the strap, Connect. Returns the settings screen, showing what came of it.
	 */
	static Activity connectStrap(Activity home)
	{
		Screen.tap(home.getWindow().getDecorView(), home.getString(R.string.sceneTitleAdminDeviceSetting));
		Activity setting = Start.follow(home);
		while (Host.answer(setting, null)) {
			// one answer after the other
		}
		Screen.tap(Screen.top(setting), setting.getString(R.string.btDeviceSettingChooseParing));
		Screen.tap(Screen.top(setting), HostStrap.NAME + " : " + HostStrap.ADDRESS);
		Screen.tap(Screen.top(setting), setting.getString(R.string.connect));
		Screen.idle(500);
		return setting;
	}

	/** What the view shows once it shows `text`, or after 10 s. */
	static String shows(TextView view, String text) throws InterruptedException
	{
		for (int i = 0; i < 100 && !text.contentEquals(view.getText()); i++) {
			BikeTest.run(100);
		}
		return view.getText().toString();
	}

	@Test
	public void aPairedStrapIsConnectedItsRateShownAndItReconnectsAtTheNextStart() throws Exception
	{
		Activity home = Start.launch();
		StorageTest.setUpSaveFolder(home);
		BluetoothDevice strap = HostStrap.pair();
		// Another paired device, of a make the app does not take.
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		BluetoothDevice other = adapter.getRemoteDevice("C4:7C:8D:6A:00:11");
		shadowOf(other).setName("HRM-Dual 6A0011");
		shadowOf(other).setBondState(BluetoothDevice.BOND_BONDED);
		shadowOf(adapter).setBondedDevices(Set.of(strap, other));

		// The strap answers only after the settings screen, still waiting, is recreated (turned).
		BluetoothGatt[] asked = new BluetoothGatt[1];
		shadowOf(strap).setGattConnectionInterceptor(gatt -> asked[0] = gatt);
		Activity waiting = connectStrap(home);
		assertTrue(Screen.texts(Screen.top(waiting)).contains(waiting.getString(R.string.btDeviceConnectingAlertTitle)));
		waiting.recreate();
		Screen.settle();
		Activity setting = ((ActivityController<?>) ReflectionHelpers.getField(shadowOf(waiting), "controller")).get();
		shadowOf(strap).setGattConnectionInterceptor(HostStrap::connect);
		HostStrap.connect(asked[0]);
		Screen.idle(500);

		assertTrue(adapter.isEnabled());
		assertTrue(Screen.texts(Screen.top(setting)).contains(setting.getString(R.string.btDeviceConnectSucceedAlertTitle)));
		assertFalse(Screen.texts(setting.getWindow().getDecorView()).toString().contains("HRM-Dual"));
		assertEquals(HostStrap.ADDRESS, Preferences.getDefault().getContactingBluetoothDeviceAddress());

		// The next start: the app connects to the saved strap by itself, and its rate reaches the
		// fitness test's heart-rate check.
		setting.finish();
		home.finish();
		Host.newProcess();
		RuntimeEnvironment.getApplication().onCreate();
		home = Start.follow(Start.title());
		Activity menu = FitnessTest.menu(home, R.drawable.button_home_menu_physical_fitness);
		TextView rate = menu.findViewById(R.id.heartRate);
		Screen.tap(menu.findViewById(R.id.confirmButton));
		assertEquals("72", shows(rate, "72"));
		HostStrap.bpm = () -> 95;
		assertEquals("95", shows(rate, "95"));
	}
}
