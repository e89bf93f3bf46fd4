package jp.co.bratavia.bu01a;

import static jp.co.bratavia.bu01a.CustomizeTest.next;
import static jp.co.bratavia.bu01a.CustomizeTest.openMode;
import static jp.co.bratavia.bu01a.CustomizeTest.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.util.List;

import jp.co.bratavia.bu01a.activities.mode.power_test.ProgramActivity;
import jp.co.bratavia.bu01a.activities.mode.power_test.RunActivity;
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
		return texts.subList(texts.indexOf(a.getString(R.string.powerTestRest)), texts.size());
	}

	/** From Home: a new power-test program with a 10 s rest and a 5.0 kp first step, named Sprint, saved. */
	static Activity saveSprint(Activity home) throws InterruptedException
	{
		Activity menu = openMode(home, R.drawable.button_home_menu_power);
		Activity created = next(menu, menu.getString(R.string.sceneTitlePowerTestNew));
		Screen.tap(Screen.top(created), "02'00\"");
		for (int i = 0; i < 11; i++) {
			press(Screen.top(created), "-10", 0);
		}
		Screen.tap(Screen.top(created), created.getString(R.string.ok));
		Screen.tap(Screen.top(created), "4.0");
		press(Screen.top(created), "+1", 0);
		Screen.tap(Screen.top(created), created.getString(R.string.decide));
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
		assertEquals("5.0", saved.get(saved.indexOf("1") + 2));

		Activity menu = CustomizeTest.backToMenu(program);
		Activity list = next(menu, menu.getString(R.string.sceneTitlePowerTestList));
		Activity reopened = next(list, "Sprint");

		assertTrue(reopened instanceof ProgramActivity);
		assertEquals(saved, program(reopened));
		assertEquals(5, App.getApp().getCurrentProgramDataList().getCount());
	}

	@Test
	public void aReadyMadeProgramIsChosenByWeightAndGender() throws Exception
	{
		Activity home = Start.launch();
		StorageTest.setUpSaveFolder(home);
		Activity menu = openMode(home, R.drawable.button_home_menu_power);
		Activity setup = next(menu, menu.getString(R.string.sceneTitlePowerTestDefaultProgram));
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
}
