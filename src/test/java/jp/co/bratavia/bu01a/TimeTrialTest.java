package jp.co.bratavia.bu01a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.ftdi.j2xx.Bike;

import java.nio.file.Files;
import java.util.List;

import jp.co.bratavia.bu01a.activities.mode.timetrial_test.MenuActivity;
import jp.co.bratavia.bu01a.activities.mode.timetrial_test.ResultActivity;
import jp.co.bratavia.bu01a.view.runeditor.progress.RingProgressView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/** Time trial (mode 6): Home → menu (load type, goal) → a run that ends at its goal → saved result. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class TimeTrialTest
{
	/** From the launcher to the time trial menu. */
	private static Activity menu() throws InterruptedException
	{
		Activity menu = BikeTest.startMode(R.drawable.button_home_menu_time_trial);
		assertTrue(menu instanceof MenuActivity);
		return menu;
	}

	/** Picks the choice in the row whose shown choice is `shown`. */
	private static void choose(Activity menu, String shown, int choice)
	{
		Screen.tap(menu.findViewById(R.id.list), shown);
		Screen.tap(Screen.top(menu), menu.getString(choice));
		Screen.tap(Screen.top(menu), menu.getString(R.string.inputControllerOK));
	}

	/** Starts the run from the menu with the bike pedalling at `rpm`. */
	private static Activity start(Activity menu, float rpm)
	{
		Screen.tap(menu.getWindow().getDecorView(), menu.getString(R.string.forNext));
		Activity run = Start.follow(menu);
		Bike.get().setCadence(rpm);
		BikeTest.tapStart(run);
		return run;
	}

	/** The ring's shown percent toward the goal. */
	private static int percent(Activity run)
	{
		RingProgressView ring = Screen.find(run.getWindow().getDecorView(), RingProgressView.class);
		return Integer.parseInt(((TextView) ring.findViewById(R.id.percent)).getText().toString());
	}

	@Test
	public void atConstantPowerTheRunEndsWhenItsWorkGoalIsDoneAndReportsIt() throws Exception
	{
		Activity menu = menu();
		WingateTest.enter(menu, "0", "+10", 20);				// 200 W
		WingateTest.enter(menu, "100", "-10", 9, "-1", 5);		// 5 kJ
		Activity run = start(menu, 60);

		BikeTest.run(14000);
		// The bike holds 200 W itself; the ring is about half way (2.5 of 5 kJ after 12.5 s).
		assertEquals(200, Bike.get().getPower());
		assertEquals(50, percent(run), 5);

		Activity result = WingateTest.ended(run, R.string.stopState_overWork, 20);
		assertTrue(result instanceof ResultActivity);
		List<String> table = Screen.texts(result.getWindow().getDecorView());
		String name = table.stream().filter(t -> t.matches("TT_\\d{8}_\\d{6}")).findFirst().get();
		assertTrue(WingateTest.saved("TimeTrial").contains(name));
		// 5 kJ at 200 W takes 25 s; 200 W at 60 rpm is 3.4 kp.
		assertEquals("00'25\"", WingateTest.value(table, result.getString(R.string.arrivalTime_title)));
		assertEquals("5.0", WingateTest.value(table, result.getString(R.string.totalWork_title)));
		assertEquals("200", WingateTest.value(table, result.getString(R.string.maxLoad_title)));
		assertEquals("3.4", WingateTest.value(table, result.getString(R.string.maxTorque_title)));
		assertEquals("60", WingateTest.value(table, result.getString(R.string.averageRpm_title)));
		// Its CSV: a row each 100 ms, the time, the distance so far (6 m a turn: 60 m in 10 s), the row's work, rpm and power.
		List<String> lines = Files.readAllLines(BikeTest.export(result)[0].toPath());
		int units = lines.indexOf(String.join(",", result.getString(R.string.second), result.getString(R.string.meter),
				result.getString(R.string.work), result.getString(R.string.rpm), result.getString(R.string.power)));
		String[] row = lines.get(units + 100).split(","), later = lines.get(units + 200).split(",");
		assertEquals(List.of("10.0", "0.020", "60", "200"), List.of(row[0], row[2], row[3], row[4]));
		assertEquals(60, Float.parseFloat(later[1]) - Float.parseFloat(row[1]), 3);
	}

	@Test
	public void distanceAndTimeGoalsEndTheRunWhenReached() throws Exception
	{
		// Constant torque (1.0 kp) to 100 m: the bike rolls 6 m a turn, so 100 m at 60 rpm takes 16.7 s.
		Activity menu = menu();
		choose(menu, menu.getString(R.string.power_title), R.string.torque_title);
		choose(menu, menu.getString(R.string.goal_0), R.string.goal_1);
		WingateTest.enter(menu, "1000", "-10", 90);
		Activity run = start(menu, 60);
		Activity result = WingateTest.ended(run, R.string.stopState_overDistance, 30);
		assertTrue(Bike.get().getReceived().contains("N00936"));
		List<String> table = Screen.texts(result.getWindow().getDecorView());
		// 16.7 s: the shown whole seconds may read 16 or 17 depending on where the last pedal pulse lands.
		assertTrue(WingateTest.value(table, result.getString(R.string.arrivalTime_title)).matches("00'1[67]\""));
		assertEquals("100.0", WingateTest.value(table, result.getString(R.string.arrivalDistance_title)));
		assertEquals("59", WingateTest.value(table, result.getString(R.string.maxLoad_title)));

		Screen.tap(result.findViewById(R.id.homeButton));
		Screen.tap(Screen.top(result), result.getString(R.string.yes));
		Activity home = Start.follow(result);

		// Alpha x rpm squared (0.042 x 60 x 60 = 151 W) for one minute.
		Screen.tap(BikeTest.modeButton(home, R.drawable.button_home_menu_time_trial));
		// The connection check runs first; the menu opens when it is done.
		for (int i = 0; i < 100 && !(shadowOf(home).peekNextStartedActivity() != null
				&& shadowOf(home).peekNextStartedActivity().getComponent() != null); i++) {
			BikeTest.run(100);
		}
		menu = Start.follow(home);
		choose(menu, menu.getString(R.string.power_title), R.string.alpha_title);
		choose(menu, menu.getString(R.string.goal_0), R.string.goal_2);
		WingateTest.enter(menu, "10", "-1", 9);
		run = start(menu, 60);
		BikeTest.run(10000);
		assertEquals(151, Bike.get().getPower());
		result = WingateTest.ended(run, R.string.stopState_timeUp, 60);
		table = Screen.texts(result.getWindow().getDecorView());
		assertEquals("01'00\"", WingateTest.value(table, result.getString(R.string.arrivalTime_title)));
		assertEquals(9.07, Float.parseFloat(WingateTest.value(table, result.getString(R.string.totalWork_title))), 0.1);
	}
}
