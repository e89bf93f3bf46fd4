package jp.co.bratavia.bu01a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.ftdi.j2xx.Bike;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import jp.co.bratavia.bu01a.activities.mode.interval.ResultActivity;
import jp.co.bratavia.bu01a.activities.mode.interval.RunActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.annotation.experimental.LazyApplication;

/** Interval (mode 9): menu, its time check, the run with a load change, the saved result. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class IntervalTest
{
	/** Opens the menu row with this title (the list scrolled to it), presses the input's step buttons and confirms. */
	static void set(Activity menu, int title, String... presses)
	{
		ListView list = menu.findViewById(R.id.list);
		String text = menu.getString(title);
		for (int i = 0; i < list.getCount() && !Screen.texts(list).contains(text); i++) {
			list.setSelection(i);
			Screen.idle(10);
		}
		Screen.tap(list, text);
		for (String step : presses) {
			Screen.press(Screen.top(menu), step);
		}
		Screen.tap(Screen.top(menu), menu.getString(R.string.inputControllerOK));
	}

	/** Pedals at 60 rpm from the start button on; returns the bike's load each 100 ms as {time, load}. */
	static List<long[]> ride(Activity run, long millis) throws InterruptedException
	{
		// The display's frames come as the clock passes them, as on a device (left alone,
		// Robolectric moves its clock on by a frame each time a view asks to be redrawn, ahead
		// of the bike's).
		ShadowChoreographer.setPaused(true);
		Bike.get().setCadence(60);
		BikeTest.tapStart(run);
		return pedal(millis);
	}

	/** The bike's load each 100 ms, as {time on the bike's clock (ms), load}. */
	static List<long[]> pedal(long millis) throws InterruptedException
	{
		List<long[]> loads = new ArrayList<>();
		for (long t = 0; t < millis; t += 100) {
			BikeTest.run(100);
			loads.add(new long[] { System.nanoTime() / 1000000, Bike.get().getTorque() });
		}
		return loads;
	}

	/** When the bike first had this load at or after `from`. */
	static long when(List<long[]> loads, int load, long from)
	{
		for (long[] l : loads) {
			if (l[0] >= from && l[1] == load) {
				return l[0];
			}
		}
		throw new AssertionError("the bike never had " + load + " after " + from);
	}

	/** When the bike's load first changed after `from`. */
	static long change(List<long[]> loads, long from)
	{
		long load = -1;
		for (long[] l : loads) {
			if (l[0] >= from) {
				if (load >= 0 && l[1] != load) {
					return l[0];
				}
				load = l[1];
			}
		}
		throw new AssertionError("the load never changed after " + from);
	}

	/** Asserts that the time between two changes is `millis`, within the 100 ms steps the app sets loads in. */
	static void lasts(long millis, long from, long to)
	{
		assertTrue((to - from) + " ms, not " + millis, Math.abs(to - from - millis) <= 300);
	}

	/** Pedals on until the end alert shows (its message given), confirms it and returns the result screen that follows. */
	static Activity result(Activity run, int message) throws InterruptedException
	{
		String end = run.getString(message);
		for (int i = 0; i < 50 && !Screen.texts(Screen.top(run)).contains(end); i++) {
			BikeTest.run(100);
		}
		assertTrue(Screen.texts(Screen.top(run)).toString(), Screen.texts(Screen.top(run)).contains(end));
		ShadowChoreographer.setPaused(false);
		Screen.tap(Screen.top(run), run.getString(R.string.ok));
		// The result is summed up on the app's own thread behind a progress dialog.
		for (int i = 0; i < 200; i++) {
			Screen.settle();
			Intent next = shadowOf(run).peekNextStartedActivity();
			if (next != null && next.getComponent() != null) {
				break;
			}
			BikeTest.run(100);
			Thread.sleep(50);
		}
		return Start.follow(run);
	}

	/** The result's step table: the rows after the chart's column titles, each max rpm, average rpm, average power, work. */
	static List<String> steps(Activity result)
	{
		List<String> shown = Screen.texts(result.getWindow().getDecorView());
		int first = shown.indexOf(result.getString(R.string.work_title) + "[" + result.getString(R.string.work) + "]");
		return shown.subList(first + 1, shown.indexOf("-"));
	}

	/** The result's name, checked to be in the mode's saved result list. */
	static String saved(Activity result, String prefix, String folder) throws Exception
	{
		String name = Screen.texts(result.getWindow().getDecorView()).stream()
				.filter(t -> t.matches(prefix + "_\\d{8}_\\d{6}")).findFirst().get();
		String list = new String(Files.readAllBytes(new File(Host.primary, "bu01/" + folder + "/Result/list.txt").toPath()), "UTF-8");
		assertTrue(list, list.contains(name));
		return name;
	}

	@Test
	public void aRunOfTwoStepsTakesALoadChangeForTheNextStepAndIsSavedWithItsSteps() throws Exception
	{
		Activity home = Start.launch();
		StorageTest.setUpSaveFolder(home);
		Activity menu = CustomizeTest.openMode(home, R.drawable.button_home_menu_interval);
		set(menu, R.string.kp_title, "+1");
		set(menu, R.string.time_title, "-10", "-1", "-1", "-1", "-1", "-1");
		set(menu, R.string.interval_time_title, "-10", "-1", "-1", "-1", "-1", "-1");
		set(menu, R.string.count_title, "-1", "-1", "-1", "-1", "-1", "-1");
		Activity run = CustomizeTest.next(menu, menu.getString(R.string.forNext));
		assertTrue(run instanceof RunActivity);

		// 2.0 kp for 5 s, 0.5 kp for 5 s, then a step at 3.0 kp: the load is raised during the first step.
		List<long[]> loads = ride(run, 8000);
		long step1 = when(loads, 1872, 0);
		assertEquals(1872, Bike.get().getTorque());
		Screen.tap(run.getWindow().getDecorView(), run.getString(R.string.torque_title));
		Screen.press(Screen.top(run), "+1");
		Screen.tap(Screen.top(run), run.getString(R.string.inputControllerOK));
		loads.addAll(pedal(14000));

		// The rest's load, then the next step's, which the rest hands over in its last 200 ms.
		long end1 = change(loads, step1);
		long step2 = when(loads, 2808, end1);
		assertTrue(when(loads, 468, end1) < step2);
		lasts(4800, end1, step2);
		assertTrue(change(loads, step2) - step2 >= 5000);
		assertEquals(step2, when(loads, 2808, 0));
		List<String> shown = Screen.texts(run.getWindow().getDecorView());
		assertTrue(shown.toString(), shown.contains("3.0"));

		Activity result = result(run, R.string.stopState_interval_timeUp);
		assertTrue(result instanceof ResultActivity);
		saved(result, "IV", "Interval");
		// Each step: max and average rpm, average power (2.0 kp then 3.0 kp at 60 rpm) and work in kJ.
		assertEquals(List.of("60", "60", "118", "0.6", "60", "60", "176", "0.9"), steps(result));
	}

	@Test
	public void theExportedResultHoldsTheRunsLoadRpmAndPowerStepByStep() throws Exception
	{
		Activity home = Start.launch();
		StorageTest.setUpSaveFolder(home);
		Activity menu = CustomizeTest.openMode(home, R.drawable.button_home_menu_interval);
		set(menu, R.string.time_title, "-10", "-1", "-1", "-1", "-1", "-1", "-1", "-1");
		set(menu, R.string.interval_time_title, "-10", "-1", "-1", "-1", "-1", "-1", "-1", "-1", "-1", "-1");
		set(menu, R.string.count_title, "-1", "-1", "-1", "-1", "-1", "-1");
		Activity run = CustomizeTest.next(menu, menu.getString(R.string.forNext));
		ride(run, 13000);
		Activity result = result(run, R.string.stopState_interval_timeUp);

		File[] csvs = BikeTest.export(result);
		assertEquals(1, csvs.length);
		List<String> lines = Files.readAllLines(csvs[0].toPath());
		// After the result's values, the units line, then a row each 100 ms of each 3 s step
		// (none in the rests): the step, the time in it, the load, the rpm and the power
		// (1.0 kp, 9.36 N·m at 60 rpm is 59 W).
		int units = lines.indexOf(String.join(",", result.getString(R.string.step), result.getString(R.string.second),
				result.getString(R.string.kp), result.getString(R.string.rpm), result.getString(R.string.power)));
		List<String> rows = new ArrayList<>();
		for (int i = units + 1; !lines.get(i).isEmpty(); i++) {
			rows.add(lines.get(i));
		}
		assertEquals(60, rows.size());
		assertEquals("1,0.1,1.0,60,59", rows.get(0));
		assertEquals("1,3.0,1.0,60,59", rows.get(29));
		assertEquals("2,0.1,1.0,60,59", rows.get(30));
		assertEquals("2,3.0,1.0,60,59", rows.get(59));
	}

	@Test
	public void stepsAndIntervalsMayNotTogetherPassTheModesLongestTime() throws Exception
	{
		Activity home = Start.launch();
		StorageTest.setUpSaveFolder(home);
		Activity menu = CustomizeTest.openMode(home, R.drawable.button_home_menu_interval);
		set(menu, R.string.count_title, "+10", "+10", "+10", "+10", "+10", "+10", "+10", "+10", "+10", "+1", "+1");
		set(menu, R.string.interval_time_title, "+10", "+10", "+10", "+10", "+10", "+10", "+10", "+10");

		// 100 steps of 10 s and 99 intervals of 100 s: 10900 s, over the 10800 s allowed.
		set(menu, R.string.time_title, "-10");
		Screen.tap(Screen.top(menu), menu.getString(R.string.forNext));
		List<String> alert = Screen.texts(Screen.top(menu));
		assertEquals(List.of(menu.getString(R.string.maxTimeAlertTitle), menu.getString(R.string.maxTimeAlertMessage, 10800, 10900),
				menu.getString(R.string.ok)), alert);
		Screen.tap(Screen.top(menu), menu.getString(R.string.ok));
		assertFalse(isNext(menu, RunActivity.class));

		// Steps of 9 s: 10800 s, just allowed.
		set(menu, R.string.time_title, "-1");
		Screen.tap(Screen.top(menu), menu.getString(R.string.forNext));
		assertTrue(isNext(menu, RunActivity.class));
		assertEquals(199, App.getApp().getCurrentProgramDataList().getCount());
	}

	private static boolean isNext(Activity from, Class<?> type)
	{
		Intent next = shadowOf(from).peekNextStartedActivity();
		return next != null && next.getComponent() != null && next.getComponent().getClassName().equals(type.getName());
	}
}
