package jp.co.bratavia.bu01a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.ftdi.j2xx.Bike;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import jp.co.bratavia.bu01a.activities.mode.physical_fitness.ResultActivity;
import jp.co.bratavia.bu01a.data.list.TorqueDataList;
import jp.co.bratavia.bu01a.data.mode.ModeDelegate;
import jp.co.bratavia.bu01a.data.runresult.PhysicalFitnessRunResult;
import jp.co.bratavia.bu01a.data.runresult.RunResult;
import jp.co.bratavia.bu01a.data.runresult.runner.PhysicalFitnessBaseResultRunner;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowChoreographer;

/**
 * The physical fitness test, ramp (mode 11) and step (mode 12), from
 * Home with the user's strap connected. The rider's heart rate follows the load the bike is given:
 * 70 bpm at rest and 9 beats more for every 10 W, so 72 W at 135 bpm (75 % of HRmax at 40) and
 * 89 W at 150 bpm. The runs take the bike's real time: the ramp rises 25 W a minute at the high
 * level (about 5 minutes in all), the step test is three stages of 3 minutes (11 in all).
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class FitnessTest
{
	/** From Home (save folder set) to the fitness menu of the mode whose Home picture is `drawable`. */
	static Activity menu(Activity home, int drawable) throws Exception
	{
		StorageTest.setUpSaveFolder(home);
		Screen.tap(BikeTest.modeButton(home, drawable));
		BikeTest.run(3000);
		Screen.settle();
		return Start.follow(home);
	}

	/** From the launcher, with the user's strap connected, to the fitness menu of that mode. */
	static Activity menu(int drawable) throws Exception
	{
		Activity home = Start.launch();
		StorageTest.setUpSaveFolder(home);
		HostStrap.pair();
		HeartRateStrapTest.connectStrap(home).finish();
		return menu(home, drawable);
	}

	/** Checks and confirms the heart rate on the menu. */
	static void confirmHeartRate(Activity menu) throws Exception
	{
		Screen.tap(menu.findViewById(R.id.confirmButton));
		BikeTest.run(3000);
		Screen.tap(menu.findViewById(R.id.confirmButton));
	}

	/** Picks the high fitness level: the ramp rises fastest. */
	static void highLevel(Activity menu)
	{
		Screen.tap(menu.findViewById(R.id.list), menu.getString(R.string.physicalFitnessLevel_title));
		Screen.tap(Screen.top(menu), menu.getString(R.string.physicalFitnessLevel_2));
		Screen.tap(Screen.top(menu), menu.getString(R.string.ok));
	}

	/** Opens the age input and steps it down from 40 to `age`. */
	static void enterAge(Activity menu, int age)
	{
		Screen.tap(menu.findViewById(R.id.list), menu.getString(R.string.old_title));
		for (int i = 40; i - age >= 10; i -= 10) {
			Screen.press(Screen.top(menu), "-10");
		}
		for (int i = 0; i < (40 - age) % 10; i++) {
			Screen.press(Screen.top(menu), "-1");
		}
		Screen.tap(Screen.top(menu), menu.getString(R.string.inputControllerOK));
	}

	/**
	 * START, then the whole test pedalled at 60 rpm with the heart rate following the load, to the
	 * end alert; its OK saves the result. Returns the result screen.
	 */
	static Activity ride(Activity menu) throws Exception
	{
		Screen.tap(menu.getWindow().getDecorView(), menu.getString(R.string.forNext));
		Activity run = Start.follow(menu);
		Screen.settle();
		Bike bike = Bike.get();
		bike.setCadence(60);
		HostStrap.bpm = () -> 70 + bike.getPower() * 9 / 10;
		// The display's frames come as the clock passes them: unpaused, Robolectric moves its clock
		// a frame on for every frame asked for, and the run screen asks for one at each of its
		// ticks, so the app's time would run ahead of the bike's.
		ShadowChoreographer.setPaused(true);
		BikeTest.tapStart(run);
		for (int i = 0; i < 900 && !Screen.texts(Screen.top(run)).contains(run.getString(R.string.ok)); i++) {
			BikeTest.run(1000);
		}
		ShadowChoreographer.setPaused(false);
		List<String> end = Screen.texts(Screen.top(run));
		assertTrue(end.toString(), end.contains(run.getString(R.string.stopState_timeUp)));
		Screen.tap(Screen.top(run), run.getString(R.string.ok));
		for (int i = 0; i < 100 && !BikeTest.isResultNext(run); i++) {
			BikeTest.run(100);
		}
		Activity result = Start.follow(run);
		Screen.settle();
		return result;
	}

	/** The value shown after the title on the result screen. */
	static String value(Activity result, int title)
	{
		List<String> shown = Screen.texts(result.getWindow().getDecorView());
		return shown.get(shown.indexOf(result.getString(title)) + 1);
	}

	/** The result's name is shown and listed in its category's folder. */
	static void assertSaved(Activity result, String folder, String prefix) throws Exception
	{
		String list = new String(Files.readAllBytes(new File(Host.primary, "bu01/" + folder + "/Result/list.txt").toPath()), "UTF-8");
		String name = Screen.texts(result.getWindow().getDecorView()).stream()
				.filter(t -> t.matches(prefix + "_\\d{8}_\\d{6}")).findFirst().get();
		assertTrue(list, list.contains(name));
	}

	/** The power and VO2 against heart-rate graph has its measured points and fitted lines. */
	static void assertGraph()
	{
		PhysicalFitnessRunResult rr = (PhysicalFitnessRunResult) App.getApp().getCurrentRunResult();
		assertTrue(rr.getGraphWtPointData().size() >= 3);
		assertEquals(rr.getGraphWtPointData().size(), rr.getGraphVo2PointData().size());
		assertFalse(rr.getGraphWtData().isEmpty());
		assertFalse(rr.getGraphVo2Data().isEmpty());
	}

	/**
	 * The level the result runner rates for a rider of that mode, age and gender whose fitted power
	 * passes `watts` at `bpm`, rising 2 W a beat: the result as loaded from its saved JSON, its
	 * runner, the fit and the level rule.
	 */
	static int level(int mode, int age, int gender, float bpm, float watts) throws Exception
	{
		JSONObject local = new JSONObject().put("revision", 1).put("old", age).put("gender", gender)
				.put("weight", 60).put("level", 0);
		RunResult rr = RunResult.create(mode,
				new JSONObject().put("revision", 1).put(ModeDelegate.getModeDelegate(mode).getName(), local));
		PhysicalFitnessBaseResultRunner runner = (PhysicalFitnessBaseResultRunner) rr.getRunner();
		runner.setup(rr, null, TorqueDataList.create(1024, 100), null, null, null, null, null, null);
		runner.init();
		runner._wtData.add(0, bpm - 10, 60, watts - 20);
		runner._wtData.add(0, bpm + 10, 60, watts + 20);
		if (mode == 11) {
			runner._wtData.calcRampParameter(0);
		} else {
			runner._wtData.calcStepParameter(0);
		}
		runner.setLevel();
		return runner.getResultLevel();
	}

	static String shownLevel(Activity result)
	{
		return ((TextView) result.findViewById(R.id.resultFitnessLevel)).getText().toString();
	}

	static float number(String shown)
	{
		return Float.parseFloat(shown.replace("*", "").trim());
	}

	@Test
	public void theRampMenuAsksItsItemsAndAConfirmedHeartRateUnlocksStart() throws Exception
	{
		Activity menu = menu(R.drawable.button_home_menu_physical_fitness);

		List<String> texts = Screen.texts(menu.getWindow().getDecorView());
		assertTrue(texts.containsAll(Arrays.asList(menu.getString(R.string.gender_title), menu.getString(R.string.old_title),
				menu.getString(R.string.weight_title), menu.getString(R.string.physicalFitnessLevel_title))));
		TextView start = Screen.find(menu.getWindow().getDecorView(), menu.getString(R.string.forNext));
		TextView check = menu.findViewById(R.id.confirmButton);
		assertFalse(start.isEnabled());

		Screen.tap(check);
		assertEquals(menu.getString(R.string.physicalFitnessHeartRateCheckButtonConfirm), check.getText().toString());
		BikeTest.run(3000);
		assertTrue(check.isEnabled());
		assertFalse(start.isEnabled());
		Screen.tap(check);
		assertTrue(start.isEnabled());
	}

	@Test
	public void theLevelRatesPwcAt75PercentHRmaxByAgeAndGenderAndPwc150Under18() throws Exception
	{
		Host.prepare();
		RuntimeEnvironment.getApplication();
		float hr75at40 = CalcTool.create75HRmax(40);
		// Ramp, men of 40: the norm is 129.3 W with 23.75 W to a standard deviation; the levels part
		// at -1.2, -0.4, +0.4, +1.2 and +2.0 of it (100.8, 119.8, 138.8, 157.8, 176.8 W).
		assertEquals(R.string.physicalFitnessResultLevel1, level(11, 40, 0, hr75at40, 95));
		assertEquals(R.string.physicalFitnessResultLevel3, level(11, 40, 0, hr75at40, 130));
		assertEquals(R.string.physicalFitnessResultLevel5, level(11, 40, 0, hr75at40, 160));
		assertEquals(R.string.physicalFitnessResultLevel6, level(11, 40, 0, hr75at40, 190));
		// Women of 40 (80.7 W, 13.75 W a deviation), and the step test's norm for men (124.4 W, 35.44 W).
		assertEquals(R.string.physicalFitnessResultLevel6, level(11, 40, 1, hr75at40, 130));
		assertEquals(R.string.physicalFitnessResultLevel4, level(12, 40, 0, hr75at40, 160));
		// 18 and under: PWC150 against the table of the age, boys of 16 at 223, 175, 127 and 79 W.
		assertEquals(R.string.physicalFitnessResultLevel6, level(11, 16, 0, 150, 230));
		assertEquals(R.string.physicalFitnessResultLevel4, level(11, 16, 0, 150, 130));
		assertEquals(R.string.physicsFitness_NaN_param, level(11, 16, 0, 150, 60));
		assertEquals(R.string.physicalFitnessResultLevel6, level(11, 16, 1, 150, 130));
	}

	@Test
	public void aRampTestRunsToItsEndAndShowsTheFitnessValuesAndGraph() throws Exception
	{
		Activity menu = menu(R.drawable.button_home_menu_physical_fitness);
		confirmHeartRate(menu);
		highLevel(menu);
		Activity result = ride(menu);

		assertTrue(result instanceof ResultActivity);
		assertSaved(result, "PhysicalTest_R", "PR");
		float pwc = number(value(result, R.string.physicsFitness_pwc_75hrmax));
		assertTrue("" + pwc, pwc > 62 && pwc < 85);
		assertEquals(pwc * 0.8f, number(value(result, R.string.physicsFitness_training_param)), 0.1f);
		assertEquals(pwc * 0.012069f * 1000 / 60,
				number(value(result, R.string.physicsFitness_vo2_75hrmax_weight)), 0.02f);
		assertNotEquals(result.getString(R.string.physicsFitness_NaN_param), shownLevel(result));
		assertGraph();
	}

	@Test
	public void aStepTestRunsItsThreeStagesAndShowsItsResult() throws Exception
	{
		Activity menu = menu(R.drawable.button_home_menu_step_physical_fitness);
		assertFalse(Screen.texts(menu.getWindow().getDecorView()).contains(menu.getString(R.string.physicalFitnessLevel_title)));
		confirmHeartRate(menu);
		Activity result = ride(menu);

		assertSaved(result, "PhysicalTest_S", "PS");
		float pwc = number(value(result, R.string.physicsFitness_pwc_75hrmax));
		assertTrue("" + pwc, pwc > 62 && pwc < 85);
		// The heart rate passed 100 during the test: VO2max carries the mark.
		assertTrue(value(result, R.string.physicsFitness_vo2_max).startsWith("* "));
		assertGraph();
		// Its CSV: after the units line, the samples' time, load, rpm and power (0 W in the warm-up).
		List<String> lines = Files.readAllLines(BikeTest.export(result)[0].toPath());
		String units = String.join(",", result.getString(R.string.second), result.getString(R.string.kp),
				result.getString(R.string.rpm), result.getString(R.string.power));
		int at = lines.indexOf(lines.stream().filter(l -> l.startsWith(units)).findFirst().get());
		String[] sample = lines.get(at + 1).split(",");
		assertTrue(lines.get(at + 1), Float.parseFloat(sample[0]) > 0 && Float.parseFloat(sample[3]) >= 0);
	}

	@Test
	public void anAgeOf16GivesTheUnder18ResultWithItsPwc150() throws Exception
	{
		Activity menu = menu(R.drawable.button_home_menu_physical_fitness);
		confirmHeartRate(menu);
		highLevel(menu);
		enterAge(menu, 16);
		Activity result = ride(menu);

		List<String> shown = Screen.texts(result.getWindow().getDecorView());
		assertFalse(shown.contains(result.getString(R.string.physicsFitness_pwc_75hrmax)));
		float pwc150 = number(value(result, R.string.physicsFitness_pwc_150));
		assertTrue("" + pwc150, pwc150 > 78 && pwc150 < 100);
		assertNotEquals(result.getString(R.string.physicsFitness_NaN_param), shownLevel(result));
	}
}
