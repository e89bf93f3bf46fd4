/*
 * Runs one watt-control ride through Robolectric. BikeTest starts the mode, and one press of the
 * big plus button sets the load. After 12 s at 60 rpm, the test checks the simulated Bike's power,
 * the result's average and maximum, the saved list entry and the CSV export.
 */
package jp.co.bratavia.bu01a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.ftdi.j2xx.Bike;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import jp.co.bratavia.bu01a.activities.mode.wattcontrol.ResultActivity;
import jp.co.bratavia.bu01a.activities.mode.wattcontrol.RunActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/** Watt control (mode 1), from Home to its saved and exported result. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class WattControlTest
{
	@Test
	public void aRideAtAHundredWattsIsSavedAsAWattControlResult() throws Exception
	{
		Activity run = BikeTest.startMode(R.drawable.button_home_menu_watt);
		assertTrue(run instanceof RunActivity);
		Bike bike = Bike.get();
		bike.setCadence(60);
		// One press of the big plus button is what brings the target to the 100 W checked below.
		Screen.press(run.findViewById(R.id.buttonPlusBig));
		BikeTest.tapStart(run);
		BikeTest.run(12000);

		assertEquals(100, bike.getPower());
		List<String> shown = Screen.texts(run.getWindow().getDecorView());
		assertTrue(shown.toString(), shown.contains("60"));

		Activity result = BikeTest.finish(run);
		assertTrue(result instanceof ResultActivity);
		List<String> table = Screen.texts(result.getWindow().getDecorView());
		String name = table.stream().filter(t -> t.matches("WC_\\d{8}_\\d{6}")).findFirst().get();
		String list = new String(Files.readAllBytes(new File(Host.primary, "bu01/WattControl/Result/list.txt").toPath()), "UTF-8");
		assertTrue(list, list.contains(name));
		// Average and maximum both read 100 as the bike held the set power at a steady 60 rpm.
		assertEquals("100", table.get(table.indexOf(result.getString(R.string.averagePower_title)) + 1));
		assertEquals("100", table.get(table.indexOf(result.getString(R.string.maxPower_title)) + 1));

		// The export names the result's own mode.
		File[] csvs = BikeTest.export(result);
		assertEquals(1, csvs.length);
		assertTrue(csvs[0].getName(), csvs[0].getName().matches("BU01_REC_WC_\\d{8}_\\d{6}\\.csv"));
		List<String> lines = Files.readAllLines(csvs[0].toPath());
		// The first CSV line starts with a byte-order mark, then the mode's title and the result
		// category.
		assertEquals("\uFEFF" + result.getString(R.string.modeTitleWattControl) + "," + result.getString(R.string.file_category_result), lines.get(0));
	}
}
