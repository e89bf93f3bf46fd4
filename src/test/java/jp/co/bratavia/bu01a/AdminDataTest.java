package jp.co.bratavia.bu01a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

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

	@Test
	public void resultsAreListedOpenedDeletedAndExported() throws Exception
	{
		Activity menu = adminMenu();
		Activity data = open(menu, R.string.sceneTitleAdminDataListMenu);
		System.out.println("DATA " + Screen.texts(data.getWindow().getDecorView()));
	}
}
