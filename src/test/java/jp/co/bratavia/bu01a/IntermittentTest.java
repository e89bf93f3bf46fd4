package jp.co.bratavia.bu01a;

import static jp.co.bratavia.bu01a.IntervalTest.change;
import static jp.co.bratavia.bu01a.IntervalTest.lasts;
import static jp.co.bratavia.bu01a.IntervalTest.set;
import static jp.co.bratavia.bu01a.IntervalTest.when;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.util.List;

import jp.co.bratavia.bu01a.activities.mode.intermittent_test.ResultActivity;
import jp.co.bratavia.bu01a.activities.mode.intermittent_test.RunActivity;
import jp.co.bratavia.bu01a.graph.datasource.rowcolumn.IGraphRowColumnDataSource;
import jp.co.bratavia.bu01a.graph.view.GraphView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/** Intermittent test (mode 7): menu, the run with its step results, the saved result. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class IntermittentTest
{
	@Test
	public void twoStepsAtTheWeightsLoadRestFreeCountDownAtTenKpAndAreSavedWithTheirSteps() throws Exception
	{
		Activity home = Start.launch();
		StorageTest.setUpSaveFolder(home);
		Activity menu = CustomizeTest.openMode(home, R.drawable.button_home_menu_intermittent);
		set(menu, R.string.time_title, "-1", "-1", "-1", "-1", "-1");
		set(menu, R.string.interval_time_title, "-10", "-10", "-1", "-1", "-1", "-1", "-1");
		set(menu, R.string.count_title, "-1", "-1", "-1", "-1", "-1", "-1", "-1", "-1");
		Activity run = CustomizeTest.next(menu, menu.getString(R.string.forNext));
		assertTrue(run instanceof RunActivity);

		// 7.5 % of 60 kg: 4.5 kp for 5 s, a 5 s rest without load whose last 3 s count down at 10 kp, a second step.
		List<long[]> loads = IntervalTest.ride(run, 9000);
		GraphView graph = Screen.find(run.getWindow().getDecorView(), GraphView.class);
		boolean shown = graph.isStepResultShown();
		Screen.tap(run.getWindow().getDecorView(), run.getString(R.string.switchButtonTitle));
		assertEquals(!shown, graph.isStepResultShown());
		loads.addAll(IntervalTest.pedal(14000));

		// The rest's load falls from the step's to none, the last 3 s count down at 10 kp, and the
		// rest hands the next step's load over in its last 200 ms.
		long end1 = change(loads, when(loads, 4212, 0));
		long countdown = when(loads, 9359, end1);
		long step2 = when(loads, 4212, countdown);
		assertTrue(when(loads, 0, end1) < countdown);
		lasts(2000, end1, countdown);
		lasts(4800, end1, step2);
		assertTrue(change(loads, step2) - step2 >= 5000);
		// The step table: the count, then each step's max power (42.1 N·m at 60 rpm, 2π rad/s) and max rpm.
		IGraphRowColumnDataSource table = graph.getGraphEnv().getDataSource().getRowColumnDataSource();
		assertEquals("1", table.getValueAtIndex(0, 0));
		assertEquals(264.6, Double.parseDouble(table.getValueAtIndex(1, 0)), 0.5);
		assertEquals("60", table.getValueAtIndex(2, 0));
		assertEquals("2", table.getValueAtIndex(0, 2));

		Activity result = IntervalTest.result(run, R.string.stopState_interval_timeUp);
		assertTrue(result instanceof ResultActivity);
		IntervalTest.saved(result, "IM", "Intermittent");
		assertEquals(List.of("60", "60", "265", "1.3", "60", "60", "265", "1.3"), IntervalTest.steps(result));
	}
}
