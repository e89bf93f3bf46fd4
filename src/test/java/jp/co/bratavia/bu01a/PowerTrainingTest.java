package jp.co.bratavia.bu01a;

import static jp.co.bratavia.bu01a.IntervalTest.change;
import static jp.co.bratavia.bu01a.IntervalTest.lasts;
import static jp.co.bratavia.bu01a.IntervalTest.set;
import static jp.co.bratavia.bu01a.IntervalTest.when;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import java.util.List;

import jp.co.bratavia.bu01a.activities.mode.power_training.MenuActivity;
import jp.co.bratavia.bu01a.activities.mode.power_training.ResultActivity;
import jp.co.bratavia.bu01a.activities.mode.power_training.RunActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/** Power training (mode 13): the type's presets, the run with its full-load countdowns, the saved result. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class PowerTrainingTest
{
	/** The menu's value for this title, the list scrolled to its row. */
	static String value(Activity menu, int title)
	{
		ListView list = menu.findViewById(R.id.list);
		String text = menu.getString(title);
		for (int i = 0; i < list.getCount() && !Screen.texts(list).contains(text); i++) {
			list.setSelection(i);
			Screen.idle(10);
		}
		List<String> shown = Screen.texts(list);
		return shown.get(shown.indexOf(text) + 1);
	}

	/** The menu's torque, step time, interval torque, interval time and count. */
	static List<String> values(Activity menu)
	{
		return List.of(value(menu, R.string.kp_title), value(menu, R.string.time_title), value(menu, R.string.interval_torque_title),
				value(menu, R.string.interval_time_title), value(menu, R.string.count_title));
	}

	/** The detail row's caption and whether the step time row after it shows; with `tap`, after a tap on the row. */
	static String details(Activity menu, boolean tap)
	{
		ListView list = menu.findViewById(R.id.list);
		if (tap) {
			value(menu, R.string.visible_button_title);
			Screen.tap(list, menu.getString(R.string.visible_button_title));
			Screen.idle(10);
		}
		return value(menu, R.string.visible_button_title) + " " + Screen.texts(list).contains(menu.getString(R.string.time_title));
	}

	@Test
	public void aHighTrainingOfTwoStepsRestsThenCountsDownAtFullLoadAndIsSavedWithItsSteps() throws Exception
	{
		Activity home = Start.launch();
		StorageTest.setUpSaveFolder(home);
		Activity types = CustomizeTest.openMode(home, R.drawable.button_home_menu_power_training);
		Activity middle = CustomizeTest.next(types, types.getString(R.string.pwControlTypeMiddle));
		assertTrue(middle instanceof MenuActivity);
		// The detail row opens with the rows after it hidden; a tap shows them, the next hides them.
		String visible = middle.getString(R.string.visibleValue), hidden = middle.getString(R.string.noVisibleValue);
		assertEquals(hidden + " false", details(middle, false));
		assertEquals(visible + " true", details(middle, true));
		assertEquals(List.of("3.6", "00'30\"", "0.0", "02'00\"", "3"), values(middle));
		assertEquals(hidden + " false", details(middle, true));
		Screen.tap(middle.findViewById(R.id.backButton));
		types = Start.follow(middle);
		Activity menu = CustomizeTest.next(types, types.getString(R.string.pwControlTypeHigh));
		details(menu, true);
		assertEquals(List.of("6.0", "00'07\"", "0.0", "00'40\"", "5"), values(menu));

		set(menu, R.string.time_title, "-1", "-1", "-1", "-1");
		set(menu, R.string.interval_time_title, "-10", "-10", "-10", "-1", "-1", "-1", "-1", "-1");
		set(menu, R.string.count_title, "-1", "-1", "-1");
		// START runs the values set, with the rows hidden again.
		assertEquals(hidden + " false", details(menu, true));
		Activity run = CustomizeTest.next(menu, menu.getString(R.string.forNext));
		assertTrue(run instanceof RunActivity);

		// 6.0 kp for 3 s, a 5 s rest without load whose last 3 s hold the bike's full load, a second step.
		List<long[]> loads = IntervalTest.ride(run, 18000);
		long end1 = change(loads, when(loads, 5615, 0));
		long countdown = when(loads, 12167, end1);
		long step2 = when(loads, 5615, countdown);
		assertTrue(when(loads, 0, end1) < countdown);
		lasts(2000, end1, countdown);
		lasts(4800, end1, step2);
		assertTrue(change(loads, step2) - step2 >= 3000);

		Activity result = IntervalTest.result(run, R.string.stopState_power_training_timeUp);
		assertTrue(result instanceof ResultActivity);
		IntervalTest.saved(result, "PT", "PowerTraining");
		// 6.0 kp at 60 rpm: 353 W, 1.1 kJ in each 3 s step.
		assertEquals(List.of("60", "60", "353", "1.1", "60", "60", "353", "1.1"), IntervalTest.steps(result));
		List<String> shown = Screen.texts(result.getWindow().getDecorView());
		assertEquals("ハイ", shown.get(shown.indexOf(result.getString(R.string.power_training_type_title)) + 1));
		assertEquals("6.0", shown.get(shown.indexOf(result.getString(R.string.torque_title)) + 1));
	}
}
