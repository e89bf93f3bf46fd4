/*
 * Checks that launching the app lands on the home screen with one mode button per enabled mode,
 * and that choosing English in the language dialog restarts the home screen with its strings in
 * that language.
 */
package jp.co.bratavia.bu01a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

import jp.co.bratavia.bu01a.activities.HomeActivity;
import jp.co.bratavia.bu01a.appmode.AppMode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class HomeTest
{
	@Test
	public void startShowsHomeWithAButtonPerEnabledMode()
	{
		Activity home = Start.launch();

		assertTrue(home instanceof HomeActivity);
		RecyclerView modes = home.findViewById(R.id.recycler_view);
		int enabled = 0;
		// The expected button count is the number of modes 0 to 31 that the preferences report as
		// existing and enabled, and there must be at least one.
		for (int mode = 0; mode < 32; mode++) {
			if (Preferences.getDefault().isModeExistsAndEnabled(mode)) {
				enabled++;
			}
		}
		assertTrue(enabled > 0);
		assertEquals(enabled, modes.getAdapter().getItemCount());
	}

	@Test
	public void languageButtonRestartsHomeInTheOtherLanguage()
	{
		Activity home = Start.launch();
		// Read before the switch, so it can be compared with the same string after the restart.
		String admin = home.getString(R.string.adminPasswordButtonTitle);
		Screen.tap(home.findViewById(R.id.language_views));
		Screen.tap(Screen.top(home), "English");
		Screen.tap(Screen.top(home), home.getString(R.string.countrySelect_OK));

		// Confirming the language starts a new home activity, which Start.follow returns.
		Activity again = Start.follow(home);
		assertTrue(again instanceof HomeActivity);
		String english = again.getString(R.string.adminPasswordButtonTitle);
		assertNotEquals(admin, english);
		// The string must both have changed and be shown on the restarted screen.
		assertTrue(Screen.texts(again.getWindow().getDecorView()).contains(english));
	}
}
