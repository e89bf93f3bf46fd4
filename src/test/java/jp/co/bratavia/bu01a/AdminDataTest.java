/*
 * Robolectric tests that tap through the admin data screens and check file lists, CSV import and
 * export to a USB folder, bulk backup and restore, data migration and saved results. The static
 * helpers share one list of kept screens. login clears that list, and follow builds each screen an
 * activity asked for while stopping or ending the screens below it, as the system's back stack
 * would. Helpers such as open, next, back and fileList all end in follow, so each test walks the
 * screens in the order a user would.
 */
package jp.co.bratavia.bu01a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.co.bratavia.bu01a.data.StopState;
import jp.co.bratavia.bu01a.data.list.RevolutionDataList;
import jp.co.bratavia.bu01a.data.list.TorqueDataList;
import jp.co.bratavia.bu01a.data.runresult.RunResult;
import jp.co.bratavia.bu01a.data.value.ValueCenter;
import jp.co.bratavia.bu01a.file.content.ResultFileContentResolver;
import jp.co.bratavia.bu01a.file.info.FileInfoList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;

/** The admin data screens: file lists, import and export, bulk copy, migration. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AdminDataTest
{
	/** From the launcher to the admin menu: the save folder is set up, then Home's admin button and "0000". */
	static Activity adminMenu()
	{
		// StorageTest.setUpSaveFolder runs on Home before the admin login, so the later file
		// screens start with the save folder already set.
		Activity home = Start.launch();
		StorageTest.setUpSaveFolder(home);
		return login(home);
	}

	/** Home's admin button and the password "0000". */
	static Activity login(Activity home)
	{
		// The kept screens are static, so they are cleared here; otherwise screens from an earlier
		// test would sit below the admin menu, and follow's CLEAR_TOP search could match them.
		screens.clear();
		Screen.tap(home.getWindow().getDecorView(), home.getString(R.string.adminPasswordButtonTitle));
		View dialog = Screen.top(home);
		Screen.find(dialog, EditText.class).setText("0000");
		Screen.tap(dialog, home.getString(R.string.inputCompletion));
		// follow takes the admin menu's intent from Home and keeps the menu as the first screen;
		// Home itself is not put in the list.
		Activity menu = follow(home);
		// the system screens the host answered during the set-up stay on the started list
		while (shadowOf(home).getNextStartedActivity() != null) {
		}
		return menu;
	}

	/** The app's screens the system keeps, oldest first, from the admin menu on. */
	private static final List<ActivityController<? extends Activity>> screens = new ArrayList<>();

	/**
	 * Starts the screen that `from` asked for, as the system does: the screen below stops; a
	 * screen asked for with CLEAR_TOP that is still kept comes back (the ones above it end) and
	 * gets the intent, as its single top.
	 */
	@SuppressWarnings("unchecked")
	static Activity follow(Activity from)
	{
		// getNextStartedActivity also removes the intent, so each started screen is followed once;
		// with nothing queued, next is null and this line throws.
		Intent next = shadowOf(from).getNextStartedActivity();
		Class<? extends Activity> type;
		try {
			// The screen's class is loaded from the intent's component name so Robolectric can
			// build it; a name that matches no class becomes an IllegalStateException.
			type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
		if ((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
			// The search runs newest first, so the most recent kept copy of the class is reused.
			// For example, with screens [menu, list, files, import] and a match at index 1, import
			// and then files are paused, stopped and destroyed, and list restarts.
			for (int i = screens.size() - 1; i >= 0; i--) {
				if (screens.get(i).get().getClass() == type) {
					while (screens.size() > i + 1) {
						screens.remove(screens.size() - 1).pause().stop().destroy();
					}
					ActivityController<? extends Activity> kept = screens.get(i);
					// The calls run restart, newIntent and then resume, so the kept screen gets
					// its new intent after it restarts and before it resumes.
					kept.restart().newIntent(next).resume();
					Screen.idle(100);
					return kept.get();
				}
			}
		}
		// The current top screen is paused and stopped as it goes under the new one, unless it is
		// already finishing.
		if (!screens.isEmpty() && !screens.get(screens.size() - 1).get().isFinishing()) {
			screens.get(screens.size() - 1).pause().stop();
		}
		// setup runs the new screen through create, start and resume with the intent it was asked
		// with, and the screen is then kept as the newest one.
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, next).setup();
		screens.add(controller);
		Screen.idle(100);
		return controller.get();
	}

	/** Lets the app at the USB folder as a user does: its access alert's OK, then the system's folder picker. */
	static void allowUsb(Activity activity)
	{
		// The alert title is the access alert's format string filled with the USB memory's name,
		// so it can be matched against the shown texts.
		String title = activity.getString(R.string.storagePermissionAlertTitle, activity.getString(R.string.usbMemory));
		// Each round either answers a pending system request for the USB volume or taps OK on the
		// access alert. Six rounds leave room for the alert, the picker and any repeat, and the
		// loop stops early once neither one is there.
		for (int i = 0; i < 6; i++) {
			if (!Host.answer(activity, HostVolumes.USB)) {
				if (!Screen.texts(Screen.top(activity)).contains(title)) {
					break;
				}
				Screen.tap(Screen.top(activity), activity.getString(R.string.ok));
			}
		}
		Screen.settle();
	}

	/** Opens the admin menu's item with this title (the list is scrolled to it). */
	static Activity open(Activity menu, int title)
	{
		AdminTest.tapItem(menu, title);
		return follow(menu);
	}


	/** Waits for the screen the app opens after a file task (the file work runs on its own thread). */
	static Activity next(Activity from)
	{
		Screen.settle();
		// peek leaves the intent queued for follow; the wait is at most 100 rounds of
		// Screen.idle(50).
		for (int i = 0; i < 100 && shadowOf(from).peekNextStartedActivity() == null; i++) {
			Screen.idle(50);
		}
		return follow(from);
	}

	/** The file names a file list shows, in its order. */
	static List<String> files(Activity screen)
	{
		ListView list = screen.findViewById(R.id.fileInfoList).findViewById(R.id.list);
		List<String> names = new ArrayList<>();
		// Only the rows the ListView has laid out as children are read, in list order.
		for (int i = 0; i < list.getChildCount(); i++) {
			names.add(((TextView) list.getChildAt(i).findViewById(R.id.name)).getText().toString());
		}
		return names;
	}

	/** Ticks the named file's check box. */
	static void check(Activity screen, String name)
	{
		ListView list = screen.findViewById(R.id.fileInfoList).findViewById(R.id.list);
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			// The first row whose name equals the wanted text is ticked through its check area.
			if (name.contentEquals(((TextView) row.findViewById(R.id.name)).getText())) {
				Screen.tap(row.findViewById(R.id.checkBase));
				return;
			}
		}
		throw new AssertionError("no " + name + " in " + files(screen));
	}

	/** Opens a mode's file list from the program or data list menu. */
	static Activity fileList(Activity menu, int listMenu, int mode)
	{
		Activity category = open(menu, listMenu);
		Screen.tap(category.findViewById(R.id.list), category.getString(mode));
		return next(category);
	}

	@Test
	public void programCsvFilesOnUsbAreListedAndImported() throws Exception
	{
		Activity menu = adminMenu();
		// Three files go into the customize import folder; notes.csv holds only a header and is
		// not in the import list the test expects.
		File folder = new File(Host.usb, "EXAMPLE_CO/Import/CT");
		folder.mkdirs();
		Files.write(new File(folder, "CT_hill.csv").toPath(), "Time,Load,Ramp\n60,1.5,false\n120,3.0,true\n60,1.0,false\n".getBytes());
		Files.write(new File(folder, "CT_flat.csv").toPath(), "Time,Load,Ramp\n300,2.0,false\n".getBytes());
		Files.write(new File(folder, "notes.csv").toPath(), "Time,Load,Ramp\n".getBytes());
		Activity programs = fileList(menu, R.string.sceneTitleAdminProgramListMenu, R.string.modeTitleCustomize);
		assertEquals(List.of(), files(programs));
		Screen.tap(programs.getWindow().getDecorView(), programs.getString(R.string.import_));
		allowUsb(programs);
		Activity imports = next(programs);
		// The import list is expected in name order, CT_flat before CT_hill.
		assertEquals(List.of("CT_flat", "CT_hill"), files(imports));
		check(imports, "CT_hill");
		check(imports, "CT_flat");
		Screen.tap(imports.getWindow().getDecorView(), imports.getString(R.string.import_));
		Screen.settle();
		Screen.tap(imports.findViewById(R.id.backButton));
		programs = follow(imports);
		assertEquals(List.of("CT_flat", "CT_hill"), files(programs));

		// one file opens the customize screen with its steps
		Screen.tap(programs.getWindow().getDecorView(), programs.getString(R.string.import_));
		allowUsb(programs);
		imports = next(programs);
		// Tapping a file's name, instead of ticking it, opens that program in the editor rather
		// than importing it.
		Screen.tap(imports.findViewById(R.id.fileInfoList), "CT_hill");
		Activity edit = next(imports);
		assertTrue(edit instanceof jp.co.bratavia.bu01a.activities.mode.customize.NewActivity);
		List<String> shown = Screen.texts(edit.getWindow().getDecorView());
		// The expected run is step 2 of CT_hill.csv: 120 s shown as 02'00", 3.0 kp, 3.0 × 9.36 ≈
		// 28.1 N·m, and true shown as ON. The > 0 check also needs texts before the run, such as
		// the program's name.
		assertTrue(shown.toString(), shown.contains("CT_hill")
				&& Collections.indexOfSubList(shown, List.of("2", "02'00\"", "3.0", "28.1", "ON")) > 0);
	}

	static List<String> sorted(String[] names)
	{
		// The names are copied into a mutable list because a List.of list cannot be sorted in
		// place.
		List<String> list = new ArrayList<>(List.of(names));
		Collections.sort(list);
		return list;
	}

	/** The back button: the screen the app goes back to. */
	static Activity back(Activity screen)
	{
		Screen.tap(screen.findViewById(R.id.backButton));
		return follow(screen);
	}

	/** Puts two program CSV files in the USB import folder and imports both into the customize list; returns the list. */
	static Activity importPrograms(Activity menu) throws Exception
	{
		// These are the same CSVs as in the first test, without notes.csv; the screen returned is
		// the program list that back reaches from the import list.
		File folder = new File(Host.usb, "EXAMPLE_CO/Import/CT");
		folder.mkdirs();
		Files.write(new File(folder, "CT_hill.csv").toPath(), "Time,Load,Ramp\n60,1.5,false\n120,3.0,true\n60,1.0,false\n".getBytes());
		Files.write(new File(folder, "CT_flat.csv").toPath(), "Time,Load,Ramp\n300,2.0,false\n".getBytes());
		Activity programs = fileList(menu, R.string.sceneTitleAdminProgramListMenu, R.string.modeTitleCustomize);
		Screen.tap(programs.getWindow().getDecorView(), programs.getString(R.string.import_));
		allowUsb(programs);
		Activity imports = next(programs);
		check(imports, "CT_hill");
		check(imports, "CT_flat");
		Screen.tap(imports.getWindow().getDecorView(), imports.getString(R.string.import_));
		Screen.settle();
		return back(imports);
	}

	/** Taps the alert's button and waits for the file work it starts. */
	static void answer(Activity screen, int button)
	{
		Screen.tap(Screen.top(screen), screen.getString(button));
		Screen.settle();
	}

	@Test
	public void bulkBackupThenRestoreBringsBackADeletedProgram() throws Exception
	{
		Activity programs = importPrograms(adminMenu());
		Activity listMenu = back(programs);
		Screen.tap(listMenu.findViewById(R.id.list), listMenu.getString(R.string.bulk_copy));
		Activity bulk = follow(listMenu);
		Screen.tap(bulk.findViewById(R.id.list), bulk.getString(R.string.export));
		allowUsb(bulk);
		assertTrue(Screen.texts(Screen.top(bulk)).contains(bulk.getString(R.string.backupSucceedAlertTitle)));
		answer(bulk, R.string.ok);
		File backup = new File(Host.usb, "bu01/Customize_T/Program");
		// The backup holds a _dat file and a _json file for each program, numbered 1 and 2, plus
		// list.txt; sorting gives a fixed order to compare.
		assertEquals(List.of("1_dat", "1_json", "2_dat", "2_json", "list.txt"), sorted(backup.list()));

		listMenu = back(bulk);
		Screen.tap(listMenu.findViewById(R.id.list), listMenu.getString(R.string.modeTitleCustomize));
		programs = next(listMenu);
		check(programs, "CT_flat");
		Screen.tap(programs.getWindow().getDecorView(), programs.getString(R.string.delete));
		// The delete button opens a confirmation alert, and that alert's own Delete button does
		// the deleting.
		answer(programs, R.string.delete);
		assertEquals(List.of("CT_hill"), files(programs));

		listMenu = back(programs);
		Screen.tap(listMenu.findViewById(R.id.list), listMenu.getString(R.string.bulk_copy));
		bulk = follow(listMenu);
		Screen.tap(bulk.findViewById(R.id.list), bulk.getString(R.string.import_));
		// A restore first asks for agreement; after OK, the same success title as for the backup
		// is shown.
		assertTrue(Screen.texts(Screen.top(bulk)).contains(bulk.getString(R.string.restoreProgramAgreementAlertTitle)));
		answer(bulk, R.string.ok);
		assertTrue(Screen.texts(Screen.top(bulk)).contains(bulk.getString(R.string.backupSucceedAlertTitle)));
		answer(bulk, R.string.ok);
		listMenu = back(bulk);
		Screen.tap(listMenu.findViewById(R.id.list), listMenu.getString(R.string.modeTitleCustomize));
		programs = next(listMenu);
		assertEquals(List.of("CT_flat", "CT_hill"), files(programs));
	}

	/** Every file under dir, as "relative/path size". */
	static List<String> tree(File dir) throws Exception
	{
		List<String> out = new ArrayList<>();
		try (java.util.stream.Stream<java.nio.file.Path> paths = Files.walk(dir.toPath())) {
			// Only regular files are listed, each with its byte size, so comparing two trees
			// checks names and sizes but not contents.
			paths.filter(Files::isRegularFile).forEach(f -> out.add(dir.toPath().relativize(f) + " " + f.toFile().length()));
		}
		Collections.sort(out);
		return out;
	}

	@Test
	public void migrationExportThenImportRoundTripsTheSaveTree() throws Exception
	{
		Activity home = Start.launch();
		File bu01 = new File(Host.primary, "bu01");
		bu01.mkdirs();
		// Prefs_json is written into the primary bu01 folder before the save folder is set up, so
		// it belongs to the tree that gets exported.
		Files.write(new File(bu01, "Prefs_json").toPath(), "{\"AgeingTime\":7200000,\"RollCount\":4321}".getBytes());
		StorageTest.setUpSaveFolder(home);
		Activity menu = login(home);
		menu = back(back(importPrograms(menu)));
		List<String> saved = tree(bu01);

		Activity migration = open(menu, R.string.sceneTitleAdminDataMigration);
		Screen.tap(migration.findViewById(R.id.list), migration.getString(R.string.export));
		allowUsb(migration);
		assertTrue(Screen.texts(Screen.top(migration)).contains(migration.getString(R.string.exportSucceedAlertTitle)));
		answer(migration, R.string.ok);
		File[] exports = new File(Host.usb, "OC_LABO").listFiles();
		assertEquals(1, exports.length);
		// The export goes into one folder whose name is exactly 17 digits and which holds a copy
		// of bu01.
		assertTrue(exports[0].getName().matches("\\d{17}"));
		assertEquals(saved, tree(new File(exports[0], "bu01")));

		// a program is deleted, then the exported tree is imported
		menu = back(migration);
		Activity programs = fileList(menu, R.string.sceneTitleAdminProgramListMenu, R.string.modeTitleCustomize);
		check(programs, "CT_flat");
		Screen.tap(programs.getWindow().getDecorView(), programs.getString(R.string.delete));
		answer(programs, R.string.delete);
		menu = back(back(programs));
		migration = open(menu, R.string.sceneTitleAdminDataMigration);
		Screen.tap(migration.findViewById(R.id.list), migration.getString(R.string.import_));
		// The import answers the system's folder picker with the path of the exported bu01 on the
		// USB volume.
		Host.answer(migration, HostVolumes.USB, "OC_LABO/" + exports[0].getName() + "/bu01");
		Screen.settle();
		assertTrue(Screen.texts(Screen.top(migration)).contains(migration.getString(R.string.importSucceedAlertTitle)));
		List<String> restored = tree(bu01);
		// The import adds one log file. migration_log sorts after Customize_T and Prefs_json
		// because lower-case letters follow upper-case ones in string order, so it is the last
		// entry and is removed before the trees are compared.
		assertTrue(restored.toString(), restored.remove(restored.size() - 1).startsWith("migration_log/migration_result_"));
		assertEquals(saved, restored);
		Screen.tap(Screen.top(migration), migration.getString(R.string.ok));
		menu = back(migration);
		programs = fileList(menu, R.string.sceneTitleAdminProgramListMenu, R.string.modeTitleCustomize);
		assertEquals(List.of("CT_flat", "CT_hill"), files(programs));
	}

	/**
	 * Saves a finished run's result as the app does at the end of a run (AsyncProgressFragment's
	 * aggregate): the run result of the mode's stop, reflected from the app's record, appended to
	 * the mode's result list under the next unused name. Returns that name.
	 */
	static String saveResult(int mode) throws Exception
	{
		App app = App.getApp();
		// a minute's record, a sample a second, at 60 rpm and 2 kp, as the run records it
		TorqueDataList torques = TorqueDataList.create(60000, 1000);
		RevolutionDataList revolutions = RevolutionDataList.create(60000, 1000);
		for (int i = 0; i < 60; i++) {
			torques.addRecordingTorque(TorqueDataList.convertToRecordingTorque(2f));
			revolutions.addShortRpm((short) 60);
		}
		// Only the revolution list and the torque list are given; the other six record lists are
		// passed as null.
		app.getCurrentRecordDataSet().setRecordDatas(null, null, null, null, null, null, revolutions, torques);
		RunResult result = RunResult.create(StopState.create(mode, 1), 0);
		result.reflectAfterRecord(app.getCurrentRecordDataSet(), ValueCenter.getDefault().getValuesWithMode(mode),
				app.getHardwareManager().getHardwareInfo());
		// The result is put on the app before createForSave is called with the app.
		app.setCurrentRunResult(result);
		int category = result.getModeDelegate().getResultFileCategory();
		FileInfoList list = FileInfoList.createFileInfoList(category);
		// The list must load before createUnusedName, so the new name is chosen against the files
		// already there.
		assertTrue(list.loadList(null, false).isSucceed());
		String name = list.createUnusedName(null);
		// The success of appendFile is asserted, so a failed save stops the test here.
		assertTrue(list.appendFile(ResultFileContentResolver.createForSave(category, app), name, null, 0).isSucceed());
		return name;
	}

	@Test
	public void resultsOfTwoModesAreListedOpenedDeletedAndExported() throws Exception
	{
		Activity menu = adminMenu();
		// Mode 0 saves into the torque control result list and mode 2 into the HR control list, as
		// the list checks below show.
		String torque = saveResult(0);
		String hr = saveResult(2);
		Activity results = fileList(menu, R.string.sceneTitleAdminDataListMenu, R.string.modeTitleTorqueControl);
		assertEquals(List.of(torque), files(results));
		Screen.tap(results.findViewById(R.id.fileInfoList), torque);
		Activity shown = next(results);
		assertTrue(shown instanceof jp.co.bratavia.bu01a.activities.mode.torquecontrol.ResultActivity);
		assertTrue(Screen.texts(shown.getWindow().getDecorView()).contains(torque));
		results = back(shown);
		check(results, torque);
		Screen.tap(results.getWindow().getDecorView(), results.getString(R.string.export));
		allowUsb(results);
		answer(results, R.string.ok);

		Activity listMenu = back(results);
		Screen.tap(listMenu.findViewById(R.id.list), listMenu.getString(R.string.modeTitleHRControl));
		results = next(listMenu);
		assertEquals(List.of(hr), files(results));
		check(results, hr);
		Screen.tap(results.getWindow().getDecorView(), results.getString(R.string.export));
		// No USB alert is answered for the HR export; only settle runs before the success alert's
		// OK.
		Screen.settle();
		answer(results, R.string.ok);
		Screen.tap(results.getWindow().getDecorView(), results.getString(R.string.delete));
		answer(results, R.string.delete);
		assertEquals(List.of(), files(results));
		// After the delete, only list.txt is left in the HR result folder on the primary volume.
		assertEquals(List.of("list.txt"), sorted(new File(Host.primary, "bu01/HRControl/Result").list()));

		// each list's export is one CSV in the USB folder, named for its mode
		List<String> names = sorted(new File(Host.usb, "OC_LABO").list());
		assertEquals(2, names.size());
		// Sorting puts HR before TC, so index 0 is the HR export and index 1 the torque control
		// export.
		assertTrue(names.get(0), names.get(0).matches("BU01_REC_HR_\\d{8}_\\d{6}\\.csv"));
		assertTrue(names.get(1), names.get(1).matches("BU01_REC_TC_\\d{8}_\\d{6}\\.csv"));
		assertTrue(Files.readAllLines(new File(Host.usb, "OC_LABO/" + names.get(0)).toPath()).contains("ファイル名," + hr));
		assertTrue(Files.readAllLines(new File(Host.usb, "OC_LABO/" + names.get(1)).toPath()).contains("ファイル名," + torque));
	}

	@Test
	public void programsAreListedOpenedAndExportedAsOneCsv() throws Exception
	{
		Activity programs = importPrograms(adminMenu());
		Screen.tap(programs.findViewById(R.id.fileInfoList), "CT_hill");
		Activity shown = next(programs);
		assertTrue(shown instanceof jp.co.bratavia.bu01a.activities.mode.customize.ProgramActivity);
		assertTrue(Collections.indexOfSubList(Screen.texts(shown.getWindow().getDecorView()), List.of("2", "02'00\"", "3.0", "28.1", "ON")) > 0);
		programs = back(shown);
		check(programs, "CT_flat");
		check(programs, "CT_hill");
		Screen.tap(programs.getWindow().getDecorView(), programs.getString(R.string.export));
		allowUsb(programs);
		assertTrue(Screen.texts(Screen.top(programs)).contains(programs.getString(R.string.exportSucceedAlertTitle)));
		File[] csv = new File(Host.usb, "OC_LABO").listFiles();
		assertEquals(1, csv.length);
		// Both programs are exported as one CSV whose name has the PRO_CT prefix, then 8 digits,
		// an underscore and 6 digits.
		assertTrue(csv[0].getName(), csv[0].getName().matches("BU01_PRO_CT_\\d{8}_\\d{6}\\.csv"));
		List<String> lines = Files.readAllLines(csv[0].toPath());
		// Each program starts with a file-name row padded with commas to five columns, then one
		// row for each step: index, seconds, kp, N·m at 9.36 per kp (1.5 gives 14.0), and ON where
		// the ramp is true.
		assertTrue(lines.toString(), lines.containsAll(List.of("ファイル名,CT_flat,,,", "1,300,2.0,18.7,OFF",
				"ファイル名,CT_hill,,,", "1,60,1.5,14.0,OFF", "2,120,3.0,28.1,ON", "3,60,1.0,9.4,OFF")));
	}
}
