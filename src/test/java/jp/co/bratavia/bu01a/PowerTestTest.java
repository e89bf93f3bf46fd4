/*
 * Drives the power-test mode from Home through the texts it shows. saveSprint() builds and saves
 * one program that three of the tests reuse. program() reads the program view back as strings, and
 * steps() reads the result list. The tests check four things: a saved program reopens unchanged, a
 * weight and gender pick a ready-made program across 30 to 140 kg, a run raises later steps' loads
 * from each step's peak rpm and saves the result, and a run stopped within the first step is not
 * saved. The bike's torque values are hundredths of N·m, for example 3744 for 37.44.
 */
package jp.co.bratavia.bu01a;

import static jp.co.bratavia.bu01a.CustomizeTest.next;
import static jp.co.bratavia.bu01a.CustomizeTest.openMode;
import static jp.co.bratavia.bu01a.CustomizeTest.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import com.ftdi.j2xx.Bike;

import jp.co.bratavia.bu01a.activities.mode.power_test.ProgramActivity;
import jp.co.bratavia.bu01a.activities.mode.power_test.ResultActivity;
import jp.co.bratavia.bu01a.activities.mode.power_test.RunActivity;
import jp.co.bratavia.bu01a.activities.mode.power_test.SetupActivity;
import jp.co.bratavia.bu01a.data.PowerTestReadyMadeDataSpec;
import jp.co.bratavia.bu01a.data.program.list.ProgramDataList;
import jp.co.bratavia.bu01a.file.info.PowerTestProgramFileInfoList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/** The power test, mode 4: its programs, the ready-made ones, the setup and the run. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class PowerTestTest
{
	/** The program as shown: rest time, then the step rows. */
	static List<String> program(Activity a)
	{
		List<String> texts = Screen.texts(a.findViewById(R.id.programView));
		// Texts before the rest label are dropped, so the list begins with that label and holds
		// its time at index 1.
		return texts.subList(texts.indexOf(a.getString(R.string.powerTestRest)), texts.size());
	}

	/** From Home: a new power-test program with a 10 s rest and a 5.0 kp first step, named Sprint, saved. */
	static Activity saveSprint(Activity home) throws InterruptedException
	{
		Activity menu = openMode(home, R.drawable.button_home_menu_power);
		Activity created = next(menu, menu.getString(R.string.sceneTitlePowerTestNew));
		// This opens the rest time, which starts at 02'00". Eleven -10 presses take it from 120 s
		// down to 10 s, which is later checked as 00'10".
		Screen.tap(Screen.top(created), "02'00\"");
		for (int i = 0; i < 11; i++) {
			press(Screen.top(created), "-10", 0);
		}
		Screen.tap(Screen.top(created), created.getString(R.string.ok));
		// The first step's load of 4.0 plus one +1 press gives 5.0 kp.
		Screen.tap(Screen.top(created), "4.0");
		press(Screen.top(created), "+1", 0);
		Screen.tap(Screen.top(created), created.getString(R.string.decide));
		// The default name is replaced by Sprint, which is the text the list test taps to reopen
		// the program.
		CustomizeTest.name(created, "AnaerobicPower001", "Sprint");
		return next(created, created.getString(R.string.save));
	}

	@Test
	public void aNewProgramIsEditedSavedAndReopenedFromTheList() throws Exception
	{
		Activity home = Start.launch();
		StorageTest.setUpSaveFolder(home);
		Activity program = saveSprint(home);
		List<String> saved = program(program);
		assertEquals("00'10\"", saved.get(1));
		// In the step rows, the load sits two cells after the step number 1.
		assertEquals("5.0", saved.get(saved.indexOf("1") + 2));

		Activity menu = CustomizeTest.backToMenu(program);
		Activity list = next(menu, menu.getString(R.string.sceneTitlePowerTestList));
		Activity reopened = next(list, "Sprint");

		assertTrue(reopened instanceof ProgramActivity);
		// Comparing the whole reopened view with the saved one checks the rest time and every step
		// at once.
		assertEquals(saved, program(reopened));
		assertEquals(5, App.getApp().getCurrentProgramDataList().getCount());
	}

	@Test
	public void aReadyMadeProgramIsChosenByWeightAndGenderAndRuns() throws Exception
	{
		Activity home = Start.launch();
		StorageTest.setUpSaveFolder(home);
		Activity menu = openMode(home, R.drawable.button_home_menu_power);
		Activity setup = next(menu, menu.getString(R.string.sceneTitlePowerTestDefaultProgram));
		// Tapping the 60.0 weight opens its editor. Twenty-five +1 presses give 85.0 kg, and
		// genders[1] is the entry the comment below calls female.
		Screen.tap(Screen.top(setup), "60.0");
		for (int i = 0; i < 25; i++) {
			press(Screen.top(setup), "+1", 0);
		}
		Screen.tap(Screen.top(setup), setup.getString(R.string.ok));
		Screen.tap(Screen.top(setup), setup.getString(R.string.gender_title));
		Screen.tap(Screen.top(setup), setup.getResources().getStringArray(R.array.genders)[1]);
		Screen.tap(Screen.top(setup), setup.getString(R.string.ok));
		Activity run = next(setup, setup.getString(R.string.forNext));

		// 85 kg, female: the 70-90 kg women's program, first load 4.0 kp, then two steps after 120 s rests.
		assertTrue(run instanceof RunActivity);
		ProgramDataList program = App.getApp().getCurrentProgramDataList();
		assertEquals(5, program.getCount());
		assertEquals(4.0f, program.getProgramDataAtIndex(0).getKPTorque(), 0f);
		assertEquals(120f, program.getProgramDataAtIndex(1).getTime(), 0f);
		assertEquals("PowerTest_F070", App.getApp().getCurrentFileInfo(1).getName());

		// Run: the first step at 100 rpm, then stop in the rest; the result has that step.
		Host.focus(run);
		Bike.get().setCadence(100);
		BikeTest.tapStart(run);
		BikeTest.run(8000);
		// After 8 s at 100 rpm, the first load of 4.0 kp is on the wire as 3744, that is 37.44
		// N·m. The next 7 s end in the rest.
		assertEquals(3744, Bike.get().getTorque());
		BikeTest.run(7000);
		Activity result = BikeTest.finish(run);
		// The first result row reads step 1, time 10, load 4.0, torque 37.4 and peak 100 rpm.
		assertEquals(Arrays.asList("1", "10", "4.0", "37.4", "100"), steps(result).get(0).subList(0, 5));
	}

	@Test
	public void everyWeightAndGenderTheSetupAcceptsHasAReadyMadeProgram() throws Exception
	{
		Activity home = Start.launch();
		StorageTest.setUpSaveFolder(home);
		Activity menu = openMode(home, R.drawable.button_home_menu_power);
		next(menu, menu.getString(R.string.sceneTitlePowerTestDefaultProgram));
		PowerTestProgramFileInfoList list = App.getApp().getCurrentFileInfoList(true).getPowerTestProgramFileInfoList();

		for (int gender = 0; gender <= 1; gender++) {
			// Because 0.5 is exact in float, kg reaches every value from 30 to 140 without drift.
			// That gives 221 weights per gender, and each needs a spec whose range holds it and
			// whose file loads.
			for (float kg = 30; kg <= 140; kg += 0.5f) {
				PowerTestReadyMadeDataSpec spec = list.searchSpec(kg, gender);
				assertNotNull(kg + " kg", spec);
				assertEquals(gender, spec.getGender());
				assertTrue(spec.getMinWeight() <= kg && kg <= spec.getMaxWeight());
				assertNotNull(list.loadFile(null, null, spec.getFileInfo(), null).getFileContentResolver());
			}
		}
		// A weight on a border goes to the range it starts; the heaviest weight to the last range.
		assertEquals(50f, list.searchSpec(50, 0).getMinWeight(), 0f);
		assertEquals(110f, list.searchSpec(140, 1).getMinWeight(), 0f);
	}

	/** The result's step rows: step, time, load, torque, peak rpm, peak power (W, W/kg). */
	static List<List<String>> steps(Activity result)
	{
		List<String> texts = Screen.texts(result.findViewById(R.id.list));
		List<List<String>> rows = new ArrayList<>();
		// Rows start at the first text equal to 1 and take 7 cells each. A trailing part shorter
		// than 7 cells is dropped, and if no 1 is shown the list is empty.
		for (int i = texts.indexOf("1"); i >= 0 && i + 7 <= texts.size(); i += 7) {
			rows.add(texts.subList(i, i + 7));
		}
		return rows;
	}

	@Test
	public void aSavedProgramRunsThroughTheSetupAndItsResultShowsEachStepsPeak() throws Exception
	{
		Activity home = Start.launch();
		StorageTest.setUpSaveFolder(home);
		Activity setup = next(saveSprint(home), home.getString(R.string.forNext));
		assertTrue(setup instanceof SetupActivity);
		Activity run = CustomizeTest.start(setup, 120);

		// Step 1 (5.0 kp) peaks at 120 rpm, under step 2's 150: step 2 gets 1 kp more. Step 2 peaks
		// at 160, over step 3's 149: step 3 gets 3 kp more.
		for (int i = 0; i < 30 && !Screen.texts(run.findViewById(R.id.editorBase)).contains("6.0"); i++) {
			BikeTest.run(1000);
		}
		Bike.get().setCadence(160);
		Set<String> seen = CustomizeTest.rideToTheEnd(run, run.getString(R.string.stopState_timeUp), R.string.next_torque_title, false);
		// 5615 and 8423 are the wire torques of 6.0 and 9.0 kp, that is 56.15 and 84.23 N·m, which
		// the result shows as 56.2 and 84.2.
		assertTrue(seen.toString(), seen.containsAll(Arrays.asList("6.0 5615", "9.0 8423")));
		Activity result = CustomizeTest.toResult(run);

		assertTrue(result instanceof ResultActivity);
		List<List<String>> steps = steps(result);
		assertEquals(3, steps.size());
		String[][] expected = {{"5.0", "46.8", "120"}, {"6.0", "56.2", "160"}, {"9.0", "84.2", "160"}};
		for (int i = 0; i < 3; i++) {
			assertEquals(Arrays.asList(expected[i]), steps.get(i).subList(2, 5));
			// Peak power is the step's torque at its peak rpm: N·m × rpm × 2π / 60.
			float watts = Float.parseFloat(expected[i][1]) * Float.parseFloat(expected[i][2]) * 2f * (float) Math.PI / 60f;
			assertEquals(watts, Float.parseFloat(steps.get(i).get(5)), watts / 100);
		}
		String name = Screen.texts(result.findViewById(R.id.nameButton)).get(1);
		// The name shown on the result must also appear in list.txt under PowerTest/Result in
		// primary storage.
		assertTrue(new String(Files.readAllBytes(new File(Host.primary, "bu01/PowerTest/Result/list.txt").toPath()), StandardCharsets.UTF_8).contains(name));
	}

	@Test
	public void aRunShorterThanTheFirstStepIsNotSaved() throws Exception
	{
		Activity home = Start.launch();
		StorageTest.setUpSaveFolder(home);
		Activity run = CustomizeTest.start(next(saveSprint(home), home.getString(R.string.forNext)), 100);
		// This ride lasts 5 s at 100 rpm, which the test expects to end inside the first step. The
		// result dialog must then show the unsave message at index 1, and no Result folder may
		// exist.
		BikeTest.run(5000);
		Activity result = BikeTest.finish(run);

		assertTrue(result instanceof ResultActivity);
		assertEquals(result.getString(R.string.powerTestResultUnsaveAlertMessage), Screen.texts(Screen.top(result)).get(1));
		assertFalse(new File(Host.primary, "bu01/PowerTest/Result").exists());
	}
}
