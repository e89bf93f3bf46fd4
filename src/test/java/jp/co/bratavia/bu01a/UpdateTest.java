/*
 * Exercises the admin update screens with files in the folder Host treats as USB storage. An apk
 * placed there must reach Host.install byte for byte. A firmware file under BU01/UPDATE must be
 * written into the simulated Bike while the screen shows its progress.
 */
package jp.co.bratavia.bu01a;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/** The app update and the bike's firmware update from the admin menu. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class UpdateTest
{
	@Test
	public void theUpdateHandsTheApkFromUsbToTheInstaller() throws Exception
	{
		Activity menu = AdminDataTest.adminMenu();
		Host.usb.mkdirs();
		// The four bytes are only compared by the assertion below, not parsed.
		Files.write(new File(Host.usb, "bu01.apk").toPath(), new byte[] { 'P', 'K', 3, 4 });
		AdminTest.tapItem(menu, R.string.sceneTitleAdminUpdate);
		AdminDataTest.allowUsb(menu);

		assertArrayEquals(new byte[] { 'P', 'K', 3, 4 }, Host.install(menu));
	}

	@Test
	public void theFirmwareImageFromUsbIsWrittenToTheBikeWithProgress() throws Exception
	{
		Activity menu = AdminDataTest.adminMenu();
		byte[] image = new byte[1000];
		// The fixed seed gives the same 1000 bytes on every run.
		new java.util.Random(7).nextBytes(image);
		File folder = new File(Host.usb, "BU01/UPDATE");
		folder.mkdirs();
		Files.write(new File(folder, "bike_v2.ocl").toPath(), image);
		Activity screen = AdminDataTest.open(menu, R.string.sceneTitleAdminBikeFirmwareUpdate);
		Screen.tap(screen.getWindow().getDecorView(), screen.getString(R.string.firmwareUpdateStartButton));
		AdminDataTest.allowUsb(screen);

		TextView status = screen.findViewById(R.id.statusValue);
		TextView progress = screen.findViewById(R.id.progressValue);
		java.util.Set<String> shown = new java.util.LinkedHashSet<>();
		String done = screen.getString(R.string.firmwareUpdateStatusSuccess);
		// Polls up to 600 times, idling the screen and sleeping 10 ms each pass, and keeps each
		// distinct number shown before the '%' until the status reads success.
		for (int i = 0; i < 600 && !done.contentEquals(status.getText()); i++) {
			Screen.idle(50);
			Thread.sleep(10);
			shown.add(progress.getText().toString().split("%")[0]);
		}
		assertEquals(done, status.getText().toString());
		// progress between the start and the end was shown
		assertTrue(shown.toString(), shown.stream().anyMatch(p -> Integer.parseInt(p) > 0 && Integer.parseInt(p) < 100));
		// the bike holds the image, its last write unit filled up with erased flash
		byte[] written = com.ftdi.j2xx.Bike.get().getFirmware();
		assertArrayEquals(image, java.util.Arrays.copyOf(written, image.length));
		// The bike's copy is 1002 bytes here: the 1000 written plus two 0xFF bytes filling the
		// last unit.
		assertArrayEquals(new byte[] { (byte) 0xFF, (byte) 0xFF }, java.util.Arrays.copyOfRange(written, image.length, written.length));
	}
}
