package jp.co.bratavia.bu01a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/** The admin data screens: file lists, import and export, bulk copy, migration. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AdminDataTest
{
	/** From the launcher to the admin menu: the save folder is set up, then Home's admin button and "0000". */
	static Activity adminMenu()
	{
		Activity home = Start.launch();
		StorageTest.setUpSaveFolder(home);
		return login(home);
	}

	/** Home's admin button and the password "0000". */
	static Activity login(Activity home)
	{
		Screen.tap(home.getWindow().getDecorView(), home.getString(R.string.adminPasswordButtonTitle));
		View dialog = Screen.top(home);
		Screen.find(dialog, EditText.class).setText("0000");
		Screen.tap(dialog, home.getString(R.string.inputCompletion));
		Activity menu = Start.follow(home);
		// the system screens the host answered during the set-up stay on the started list
		while (shadowOf(home).getNextStartedActivity() != null) {
		}
		return menu;
	}

	/** Lets the app at the USB folder as a user does: its access alert's OK, then the system's folder picker. */
	static void allowUsb(Activity activity)
	{
		String title = activity.getString(R.string.storagePermissionAlertTitle, activity.getString(R.string.usbMemory));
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
		tapItem(menu, title);
		return Start.follow(menu);
	}

	/** Taps the admin menu's item with this title (the list is scrolled to it). */
	static void tapItem(Activity menu, int title)
	{
		ListView list = menu.findViewById(R.id.list);
		String text = menu.getString(title);
		for (int i = 0; i < list.getCount(); i++) {
			list.setSelection(i);
			Screen.idle(10);
			if (Screen.texts(list).contains(text)) {
				Screen.tap(list, text);
				return;
			}
		}
		throw new AssertionError("no " + text + " in " + Screen.texts(list));
	}

	/** Waits for the screen the app opens after a file task (the file work runs on its own thread). */
	static Activity next(Activity from)
	{
		Screen.settle();
		for (int i = 0; i < 100 && shadowOf(from).peekNextStartedActivity() == null; i++) {
			Screen.idle(50);
		}
		return Start.follow(from);
	}

	/** The file names a file list shows, in its order. */
	static List<String> files(Activity screen)
	{
		ListView list = screen.findViewById(R.id.fileInfoList).findViewById(R.id.list);
		List<String> names = new ArrayList<>();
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
		assertEquals(List.of("CT_flat", "CT_hill"), files(imports));
		check(imports, "CT_hill");
		check(imports, "CT_flat");
		Screen.tap(imports.getWindow().getDecorView(), imports.getString(R.string.import_));
		Screen.settle();
		Screen.tap(imports.findViewById(R.id.backButton));
		programs = Start.follow(imports);
		assertEquals(List.of("CT_flat", "CT_hill"), files(programs));

		// one file opens the customize screen with its steps
		Screen.tap(programs.getWindow().getDecorView(), programs.getString(R.string.import_));
		allowUsb(programs);
		imports = next(programs);
		Screen.tap(imports.findViewById(R.id.fileInfoList), "CT_hill");
		Activity edit = next(imports);
		assertTrue(edit instanceof jp.co.bratavia.bu01a.activities.mode.customize.NewActivity);
		List<String> shown = Screen.texts(edit.getWindow().getDecorView());
		assertTrue(shown.toString(), shown.contains("CT_hill")
				&& Collections.indexOfSubList(shown, List.of("2", "02'00\"", "3.0", "28.1", "ON")) > 0);
	}
}
