package jp.co.bratavia.bu01a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import com.ftdi.j2xx.Bike;

import jp.co.bratavia.bu01a.activities.mode.customize.ProgramActivity;
import jp.co.bratavia.bu01a.activities.mode.customize.ResultActivity;
import jp.co.bratavia.bu01a.graph.layer.GraphEventFlagLayer;
import jp.co.bratavia.bu01a.input.IncrementButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/** Customize programs, modes 3 (torque) and 10 (watt): create, edit, save, reopen. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class CustomizeTest
{
	/** Taps Home's button for the mode whose picture is `drawable` and follows to its first screen. */
	static Activity openMode(Activity home, int drawable) throws InterruptedException
	{
		RecyclerView list = home.findViewById(R.id.recycler_view);
		for (int i = 0; i < list.getChildCount(); i++) {
			View cell = list.getChildAt(i);
			ImageView image = (ImageView) (cell instanceof ImageView ? cell : ((ViewGroup) cell).getChildAt(0));
			if (shadowOf(image.getDrawable()).getCreatedFromResId() == drawable) {
				Screen.tap(image);
				// The connection check talks with the bike on the hardware thread.
				for (int t = 0; t < 20; t++) {
					Screen.idle(100);
					Thread.sleep(10);
				}
				Screen.settle();
				return Start.follow(home);
			}
		}
		throw new AssertionError("no such mode on Home");
	}

	/** Taps the shown text, waits for the file work it starts, and follows to the next screen. */
	static Activity next(Activity from, String text)
	{
		Screen.tap(Screen.top(from), text);
		Screen.settle();
		return Start.follow(from);
	}

	/** Touches the nth step button showing `text` (a finger down and up): one step of the value. */
	static void press(View root, String text, int nth)
	{
		List<View> found = new ArrayList<>();
		withText(root, text, found);
		View v = found.get(nth);
		while (!(v instanceof IncrementButton)) {
			v = (View) v.getParent();
		}
		Screen.press(v);
	}

	private static void withText(View v, String text, List<View> out)
	{
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
			out.add(v);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				withText(((ViewGroup) v).getChildAt(i), text, out);
			}
		}
	}

	/** Adds a step with the list's + button, raises its value by `times` taps of step button `step`, and decides. */
	static void addStep(Activity a, String step, int nth, int times)
	{
		Screen.tap(a.findViewById(R.id.torqueListAddButton));
		for (int i = 0; i < times; i++) {
			press(Screen.top(a), step, nth);
		}
		Screen.tap(Screen.top(a), a.getString(R.string.decide));
	}

	/** Types the name into the name dialog opened by tapping the shown name. */
	static void name(Activity a, String shown, String name)
	{
		Screen.tap(Screen.top(a), shown);
		Screen.find(Screen.top(a), android.widget.EditText.class).setText(name);
		Screen.tap(Screen.top(a), a.getString(R.string.ok));
	}

	/** From Home: a new torque program of three steps (1.0, 2.0 and 3.0 kp, 10 s each) named Hill, saved. */
	static Activity saveHill(Activity home) throws InterruptedException
	{
		Activity menu = openMode(home, R.drawable.button_home_menu_customize_torque);
		Activity created = next(menu, menu.getString(R.string.sceneTitleCustomizeNew));
		addStep(created, "+1", 1, 1);
		addStep(created, "+1", 1, 2);
		name(created, "Customize_T001", "Hill");
		return next(created, created.getString(R.string.save));
	}

	/** The program list's rows as shown: step, time, load, torque, slant for each. */
	static List<String> steps(Activity a)
	{
		List<String> texts = Screen.texts(a.findViewById(R.id.programView));
		return texts.subList(texts.indexOf("1"), texts.size());
	}

	/** From a program screen: Next to its run screen, START; returns the run screen. */
	static Activity start(Activity program, int rpm)
	{
		Activity run = next(program, program.getString(R.string.forNext));
		Screen.settle();
		Host.focus(run);
		Bike.get().setCadence(rpm);
		BikeTest.tapStart(run);
		return run;
	}

	/** Rides until an alert shows `end`, each second noting the value shown after `label` and what the bike was given. */
	static Set<String> rideToTheEnd(Activity run, String end, int label, boolean power) throws InterruptedException
	{
		Set<String> seen = new LinkedHashSet<>();
		for (int i = 0; i < 120 && !Screen.texts(Screen.top(run)).contains(end); i++) {
			BikeTest.run(1000);
			List<String> shown = Screen.texts(run.findViewById(R.id.editorBase));
			seen.add(shown.get(shown.indexOf(run.getString(label)) + 1) + " " + (power ? Bike.get().getPower() : Bike.get().getTorque()));
		}
		return seen;
	}

	/** Answers the shown finish alert with OK and follows to the screen the run opens next. */
	static Activity toResult(Activity run) throws InterruptedException
	{
		Screen.tap(Screen.top(run), run.getString(R.string.ok));
		for (int i = 0; i < 30 && (shadowOf(run).peekNextStartedActivity() == null
				|| shadowOf(run).peekNextStartedActivity().getComponent() == null); i++) {
			BikeTest.run(100);
			Screen.settle();
		}
		Activity next = Start.follow(run);
		Screen.settle();
		return next;
	}

	/** The value shown after the title on the result screen. */
	static String valueOf(Activity result, int title)
	{
		List<String> shown = Screen.texts(result.getWindow().getDecorView());
		return shown.get(shown.indexOf(result.getString(title)) + 1);
	}

	@Test
	public void aNewTorqueProgramOfThreeStepsIsSavedUnderItsNameAndOpensForEditing() throws Exception
	{
		Activity home = Start.launch();
		StorageTest.setUpSaveFolder(home);

		Activity program = saveHill(home);

		assertTrue(program instanceof ProgramActivity);
		assertEquals(Arrays.asList("1", "00'10\"", "1.0", "9.4", "OFF", "2", "00'10\"", "2.0", "18.7", "OFF",
				"3", "00'10\"", "3.0", "28.1", "OFF"), steps(program).subList(0, 15));
		File folder = new File(Host.primary, "bu01/Customize_T/Program");
		assertTrue(new String(Files.readAllBytes(new File(folder, "list.txt").toPath()), StandardCharsets.UTF_8).contains("\tHill\t"));
		try (DataInputStream dat = new DataInputStream(new FileInputStream(new File(folder, "1_dat")))) {
			for (float kp = 1; kp <= 3; kp++) {
				assertEquals(10f, dat.readFloat(), 0f);
				assertEquals(kp, dat.readFloat(), 0f);
				assertFalse(dat.readBoolean());
			}
			assertEquals(-1, dat.read());
		}
	}

	@Test
	public void aSavedWattProgramIsEditedAndResaved() throws Exception
	{
		Activity home = Start.launch();
		StorageTest.setUpSaveFolder(home);
		Activity menu = openMode(home, R.drawable.button_home_menu_customize_watt);
		Activity created = next(menu, menu.getString(R.string.sceneTitleCustomizeNew));
		addStep(created, "+10", 1, 1);
		Activity program = next(created, created.getString(R.string.save));

		// Edit: step 2 goes from 110 W, 10 s to 130 W, 20 s; a copy of it is inserted after it; step 1 is deleted.
		Screen.tap(Screen.top(program), program.getString(R.string.modify));
		Screen.tap(Screen.top(program), program.getString(R.string.yes));
		Screen.tap(Screen.top(program), "2");
		press(Screen.top(program), "+10", 0);
		press(Screen.top(program), "+10", 1);
		press(Screen.top(program), "+10", 1);
		Screen.tap(Screen.top(program), program.getString(R.string.decide));
		Screen.tap(Screen.top(program), "2");
		Screen.tap(Screen.top(program), program.getString(R.string.torqueDataEditDialogInsertNextButton));
		Screen.tap(Screen.top(program), "1");
		Screen.tap(Screen.top(program), program.getString(R.string.delete));
		Screen.tap(Screen.top(program), program.getString(R.string.ok));
		Screen.tap(Screen.top(program), program.getString(R.string.save));
		Screen.settle();

		assertEquals(Arrays.asList("1", "00'20\"", "130", "OFF", "2", "00'20\"", "130", "OFF"), steps(program).subList(0, 8));
		try (DataInputStream dat = new DataInputStream(new FileInputStream(new File(Host.primary, "bu01/Customize_W/Program/1_dat")))) {
			for (int i = 0; i < 2; i++) {
				assertEquals(20f, dat.readFloat(), 0f);
				assertEquals(130f, dat.readFloat(), 0f);
				assertFalse(dat.readBoolean());
			}
			assertEquals(-1, dat.read());
		}
	}

	/** Back from the program to the list, and back from the list to the mode's menu. */
	static Activity backToMenu(Activity program)
	{
		Screen.tap(program.findViewById(R.id.backButton));
		Activity list = Start.follow(program);
		Screen.tap(list.findViewById(R.id.backButton));
		return Start.follow(list);
	}

	@Test
	public void aSavedProgramReopensFromTheListWithTheSameSteps() throws Exception
	{
		Activity home = Start.launch();
		StorageTest.setUpSaveFolder(home);
		Activity program = saveHill(home);
		List<String> saved = steps(program);

		// The menu lets go of the program; the list and the program are read from the save folder.
		Activity menu = backToMenu(program);
		assertEquals(null, App.getApp().getCurrentProgramDataList());
		Activity list = next(menu, menu.getString(R.string.sceneTitleCustomizeList));
		Activity reopened = next(list, "Hill");

		assertTrue(reopened instanceof ProgramActivity);
		assertEquals(saved, steps(reopened));
	}

	@Test
	public void theOnlyStepCannotBeDeletedATakenNameAsksAndUnsavedChangesAskBeforeLeaving() throws Exception
	{
		Activity home = Start.launch();
		StorageTest.setUpSaveFolder(home);
		Activity menu = backToMenu(saveHill(home));
		Activity created = next(menu, menu.getString(R.string.sceneTitleCustomizeNew));

		Screen.tap(Screen.top(created), "1");
		assertFalse(Screen.top(created).findViewById(R.id.deleteButton).isEnabled());
		Screen.tap(Screen.top(created), created.getString(R.string.cancel));

		Screen.tap(created.findViewById(R.id.backButton));
		assertEquals(created.getString(R.string.fileCtrlSaveConfirmAlertTitle), Screen.texts(Screen.top(created)).get(0));
		Screen.tap(Screen.top(created), created.getString(R.string.cancel));

		List<String> shown = Screen.texts(created.findViewById(R.id.nameButton));
		name(created, shown.get(shown.size() - 1), "Hill");
		assertEquals(created.getString(R.string.fileCtrlSameNameAlertTitle), Screen.texts(Screen.top(created)).get(0));
	}

	@Test
	public void aTorqueProgramRunsItsStepsInTurnAndItsResultIsSavedAndShown() throws Exception
	{
		Activity home = Start.launch();
		StorageTest.setUpSaveFolder(home);
		Activity run = start(saveHill(home), 60);
		// A flag set during the ride is drawn on the graph.
		BikeTest.run(2000);
		Screen.tap(run.findViewById(R.id.flagButton));
		GraphEventFlagLayer flags = Screen.find(run.getWindow().getDecorView(), GraphEventFlagLayer.class);
		Bitmap drawn = Bitmap.createBitmap(flags.getWidth(), flags.getHeight(), Bitmap.Config.ARGB_8888);
		flags.draw(new Canvas(drawn));
		assertTrue(shadowOf(drawn).getDescription(), shadowOf(drawn).getDescription().contains("commonui_icon_flag"));
		Set<String> seen = rideToTheEnd(run, run.getString(R.string.stopState_cutomize_timeUp), R.string.step, false);

		// 1.0, 2.0 and 3.0 kp are 9.36, 18.72 and 28.08 N·m on the wire, each while its step shows.
		assertTrue(seen.toString(), seen.containsAll(Arrays.asList("1 / 3 936", "2 / 3 1872", "3 / 3 2808")));
		assertFalse(seen.toString(), seen.stream().anyMatch(s -> s.matches("[12] / 3 2808|1 / 3 1872")));
		Activity result = toResult(run);
		assertTrue(result instanceof ResultActivity);
		String name = Screen.texts(result.findViewById(R.id.nameButton)).get(1);
		assertTrue(name, name.matches("CT_\\d{8}_\\d{6}"));
		assertTrue(new String(Files.readAllBytes(new File(Host.primary, "bu01/Customize_T/Result/list.txt").toPath()), StandardCharsets.UTF_8).contains(name));
		// At 60 rpm (2π rad/s): 28.08 N·m gives 176 W at most, the three steps 118 W on average.
		assertEquals("176", valueOf(result, R.string.maxPower_title));
		assertEquals("118", valueOf(result, R.string.averagePower_title));
		assertEquals("60", valueOf(result, R.string.maxRpm_title));
		// Its CSV: a row each 100 ms, the step, the time in it, the load, rpm, power and heart rate (no strap: "-").
		List<String> lines = Files.readAllLines(BikeTest.export(result)[0].toPath());
		int units = lines.indexOf(String.join(",", result.getString(R.string.step), result.getString(R.string.second),
				result.getString(R.string.kp), result.getString(R.string.rpm), result.getString(R.string.power), result.getString(R.string.hr)));
		assertEquals("1,0.1,1.0,60,59,-", lines.get(units + 1));
		assertEquals("3,10.0,3.0,60,176,-", lines.get(units + 300));
	}

	@Test
	public void aWattProgramRunsItsStepsPowerInTurn() throws Exception
	{
		Activity home = Start.launch();
		StorageTest.setUpSaveFolder(home);
		Activity menu = openMode(home, R.drawable.button_home_menu_customize_watt);
		Activity created = next(menu, menu.getString(R.string.sceneTitleCustomizeNew));
		addStep(created, "+10", 1, 5);
		Activity run = start(next(created, created.getString(R.string.save)), 60);
		Set<String> seen = rideToTheEnd(run, run.getString(R.string.stopState_cutomize_timeUp), R.string.step, true);

		// 100 W, then 150 W: each goes to the bike (W) while its step shows.
		assertTrue(seen.toString(), seen.containsAll(Arrays.asList("1 / 2 100", "2 / 2 150")));
		assertFalse(seen.toString(), seen.contains("1 / 2 150"));
		Activity result = toResult(run);
		String name = Screen.texts(result.findViewById(R.id.nameButton)).get(1);
		assertTrue(name, name.matches("CW_\\d{8}_\\d{6}"));
		assertTrue(new String(Files.readAllBytes(new File(Host.primary, "bu01/Customize_W/Result/list.txt").toPath()), StandardCharsets.UTF_8).contains(name));
		assertEquals("150", valueOf(result, R.string.maxPower_title));
		assertEquals("125", valueOf(result, R.string.averagePower_title));
	}
}
