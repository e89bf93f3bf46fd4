/*
 * Drives first-start storage set-up through Robolectric: setUpSaveFolder answers Home's alerts
 * until StorageManager reports the save volume mounted, and collects each alert's title on the
 * way. The tests check the alert order, the kept document-tree Uri, and remounting after a new
 * process. They also check that a Prefs_json already in the folder is loaded into Preferences.
 */
package jp.co.bratavia.bu01a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.net.Uri;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

import jp.co.bratavia.bu01a.storage.StorageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class StorageTest
{
	/** Goes through Home's first-start storage set-up as a user would; returns the alerts' titles. */
	static List<String> setUpSaveFolder(Activity home)
	{
		List<String> seen = new ArrayList<>();
		// At most ten passes, so the test cannot hang if mounting never succeeds; a pass where
		// Host.answer(home, "primary") returns false handles the alert on top instead.
		for (int i = 0; i < 10 && !StorageManager.getStorageManager().getSaveStorageInfo().isMounted(); i++) {
			if (!Host.answer(home, "primary")) {
				List<String> texts = Screen.texts(Screen.top(home));
				// The top window's first text is taken as the alert's title, which the first test
				// compares with string resources.
				seen.add(texts.get(0));
				Screen.tap(Screen.top(home), home.getString(R.string.ok));
			}
		}
		Screen.settle();
		return seen;
	}

	@Test
	public void firstStartAsksForTheSaveFolderAndKeepsItAfterARestart() throws Exception
	{
		Activity home = Start.launch();
		List<String> alerts = setUpSaveFolder(home);

		assertEquals(home.getString(R.string.writeSettingsAlertTitle), alerts.get(0));
		assertEquals(home.getString(R.string.permissionsAlertTitle), alerts.get(1));
		assertEquals(home.getString(R.string.storagePermissionAlertTitle, home.getString(R.string.internalStorage)), alerts.get(2));
		assertTrue(StorageManager.getStorageManager().getSaveStorageInfo().isMounted());
		Uri saved = Preferences.getDefault().getDataWritingUri();
		// %3A is the encoded colon, so the granted tree is the "primary:" root, the whole primary
		// volume.
		assertEquals("content://com.android.externalstorage.documents/tree/primary%3A", saved.toString());

		// The app's process starts again: the save folder is mounted from the kept choice.
		home.finish();
		Host.newProcess();
		RuntimeEnvironment.getApplication().onCreate();
		assertTrue(StorageManager.getStorageManager().getSaveStorageInfo().isMounted());
		Activity again = Start.follow(Start.title());
		// An empty list proves no alert came back after the restart.
		assertTrue(setUpSaveFolder(again).isEmpty());
	}

	@Test
	public void prefsInTheSaveFolderAreLoaded() throws Exception
	{
		Activity home = Start.launch();
		File bu01 = new File(Host.primary, "bu01");
		bu01.mkdirs();
		try (FileWriter w = new FileWriter(new File(bu01, "Prefs_json"))) {
			w.write("{\"AgeingTime\":7200000,\"RollCount\":4321}");
		}
		// The prefs file is written before set-up so mounting finds it; the last check confirms no
		// loading dialog remains.
		setUpSaveFolder(home);

		assertTrue(Preferences.getDefault().isSavedPreferencesReflected());
		assertEquals(7200000L, Preferences.getDefault().getAgeingTime());
		assertEquals(4321L, Preferences.getDefault().getRollCount());
		assertFalse(Screen.texts(Screen.top(home)).contains(home.getString(R.string.loadingDialogMessage)));
	}
}
