package jp.co.bratavia.bu01a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.ftdi.j2xx.Bike;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import jp.co.bratavia.bu01a.activities.mode.wingatetest.MenuActivity;
import jp.co.bratavia.bu01a.activities.mode.wingatetest.ResultActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/** Wingate test (mode 5): Home → menu → a run for its time at weight x watt-torque → saved result. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class WingateTest
{
	/** Opens the setup row's input, presses each step the given number of times and confirms. */
	static void enter(Activity menu, String row, Object... stepsAndCounts)
	{
		Screen.tap(menu.findViewById(R.id.list), row);
		for (int i = 0; i < stepsAndCounts.length; i += 2) {
			for (int n = 0; n < (Integer) stepsAndCounts[i + 1]; n++) {
				Screen.press(Screen.top(menu), (String) stepsAndCounts[i]);
			}
		}
		Screen.tap(Screen.top(menu), menu.getString(R.string.inputControllerOK));
	}

	/** Waits (up to `seconds` of the app's time) for the run to end by itself with `message`, confirms it and returns the result screen. */
	static Activity ended(Activity run, int message, int seconds) throws InterruptedException
	{
		String text = run.getString(message);
		for (int i = 0; i < seconds * 10 && !Screen.texts(Screen.top(run)).contains(text); i++) {
			BikeTest.run(100);
		}
		assertTrue(Screen.texts(Screen.top(run)).toString(), Screen.texts(Screen.top(run)).contains(text));
		Screen.tap(Screen.top(run), run.getString(R.string.ok));
		for (int i = 0; i < 100 && !BikeTest.isResultNext(run); i++) {
			BikeTest.run(100);
		}
		Activity result = Start.follow(run);
		Screen.settle();
		return result;
	}

	/** The value shown right after the title in a result table. */
	static String value(List<String> table, String title)
	{
		return table.get(table.indexOf(title) + 1);
	}

	/** The mode folder's result list as saved. */
	static String saved(String folder) throws IOException
	{
		return new String(Files.readAllBytes(new File(Host.primary, "bu01/" + folder + "/Result/list.txt").toPath()), "UTF-8");
	}

	/** The run's clock as shown (seconds). */
	private static float shownTime(Activity run)
	{
		for (String t : Screen.texts(run.getWindow().getDecorView())) {
			if (t.matches("\\d{4}\\.\\d")) {
				return Float.parseFloat(t);
			}
		}
		return -1;
	}

	@Test
	public void aTestAtEightyKgAndTenPercentRunsThirtySecondsAndShowsPeakAndMeanPower() throws Exception
	{
		Activity menu = BikeTest.startMode(R.drawable.button_home_menu_wingate);
		assertTrue(menu instanceof MenuActivity);
		enter(menu, menu.getString(R.string.weight_title), "+1", 20);
		enter(menu, menu.getString(R.string.wattTorque_title), "+1", 2, "+0.1", 5);
		List<String> rows = Screen.texts(menu.findViewById(R.id.list));
		assertTrue(rows.toString(), rows.contains("80.0") && rows.contains("10.0") && rows.contains("8.0"));

		Screen.tap(menu.getWindow().getDecorView(), menu.getString(R.string.forNext));
		Activity run = Start.follow(menu);
		Bike bike = Bike.get();
		bike.setCadence(120);
		BikeTest.tapStart(run);
		// 8.0 kp (80 kg x 10 %) is 74.87 N·m on the wire.
		for (int i = 0; i < 300 && shownTime(run) < 15; i++) {
			BikeTest.run(100);
		}
		assertEquals(7487, bike.getTorque());
		bike.setCadence(60);

		Activity result = ended(run, R.string.stopState_wingate_timeUp, 30);
		assertTrue(result instanceof ResultActivity);
		List<String> table = Screen.texts(result.getWindow().getDecorView());
		String name = table.stream().filter(t -> t.matches("WG_\\d{8}_\\d{6}")).findFirst().get();
		assertTrue(saved("Wingate").contains(name));
		// Peak: 8.0 kp at 120 rpm is 941 W (11.76 W/kg); mean: half the time at 60 rpm (470 W).
		assertEquals("941", value(table, result.getString(R.string.maxPower_title)));
		assertEquals("11.76", value(table, result.getString(R.string.maxPowerPerWeight_title)));
		float mean = Float.parseFloat(value(table, result.getString(R.string.averagePower_title)));
		assertEquals(705, mean, 10);
		// Its CSV: a row each 100 ms of the 30 s, the time, rpm and power.
		List<String> lines = Files.readAllLines(BikeTest.export(result)[0].toPath());
		int units = lines.indexOf(String.join(",", result.getString(R.string.second), result.getString(R.string.rpm),
				result.getString(R.string.power), "", "", "", ""));
		assertEquals("0.1,120,941,,,,", lines.get(units + 1));
		assertEquals("30.0,60,470,,,,", lines.get(units + 300));
	}
}
