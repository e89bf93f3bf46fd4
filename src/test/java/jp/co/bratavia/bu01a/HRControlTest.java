package jp.co.bratavia.bu01a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.co.bratavia.bu01a.activities.mode.hrcontrol.SetupActivity;
import jp.co.bratavia.bu01a.activities.mode.hrcontrol.TypeMenuActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/** Heart-rate control (mode 2): Home → type menu → setup → run → saved result. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class HRControlTest
{
	/** Home's button for the mode whose picture is `drawable`. */
	static View modeButton(Activity home, int drawable)
	{
		RecyclerView list = home.findViewById(R.id.recycler_view);
		for (int i = 0; i < list.getChildCount(); i++) {
			View cell = list.getChildAt(i);
			ImageView image = (ImageView) (cell instanceof ImageView ? cell : ((ViewGroup) cell).getChildAt(0));
			if (shadowOf(image.getDrawable()).getCreatedFromResId() == drawable) {
				return image;
			}
		}
		throw new AssertionError("no such mode on Home");
	}

	/** Lets the hardware thread and the main looper run for `millis` of the app's time. */
	static void run(long millis) throws InterruptedException
	{
		for (long t = 0; t < millis; t += 100) {
			Screen.idle(100);
			Thread.sleep(10);
		}
	}

	/** From the launcher to the heart-rate control type menu. */
	static Activity typeMenu() throws Exception
	{
		Activity home = Start.launch();
		StorageTest.setUpSaveFolder(home);
		Screen.tap(modeButton(home, R.drawable.button_home_menu_hr));
		run(2000);
		Screen.settle();
		Activity menu = Start.follow(home);
		assertTrue(menu instanceof TypeMenuActivity);
		return menu;
	}

	static Activity setup(Activity menu, int type)
	{
		Screen.tap(menu.getWindow().getDecorView(), menu.getString(type));
		Activity setup = Start.follow(menu);
		assertTrue(setup instanceof SetupActivity);
		return setup;
	}

	/** The setup list's row titles, in order. */
	static List<String> items(Activity setup, int... known)
	{
		List<String> titles = new ArrayList<>();
		for (int id : known) {
			titles.add(setup.getString(id));
		}
		List<String> out = new ArrayList<>();
		for (String text : Screen.texts(setup.findViewById(R.id.list))) {
			if (titles.contains(text)) {
				out.add(text);
			}
		}
		return out;
	}

	/** The target heart rate shown above the list, or null when hidden. */
	static String target(Activity setup)
	{
		View group = setup.findViewById(R.id.heartRateGroup);
		return group.getVisibility() == View.VISIBLE
				? ((TextView) setup.findViewById(R.id.heartRate).findViewById(R.id.value)).getText().toString() : null;
	}

	/** Opens the row's input, steps it by `step` ("+10", "-1", …) and confirms. */
	static void enter(Activity setup, int title, String step)
	{
		Screen.tap(setup.findViewById(R.id.list), setup.getString(title));
		Screen.press(Screen.top(setup), step);
		Screen.tap(Screen.top(setup), setup.getString(R.string.inputControllerOK));
	}

	@Test
	public void eachTypeOpensItsSetupWithItsOwnItems() throws Exception
	{
		Activity menu = typeMenu();
		int[] known = { R.string.targetBpm_title, R.string.gender_title, R.string.old_title,
				R.string.restingHeartRate_title, R.string.intensity_title, R.string.properRpm_title,
				R.string.properRpmRange_title, R.string.rpmThreshold_title, R.string.alpha_title };

		Activity free = setup(menu, R.string.hrControlTypeFree);
		assertEquals(items(free, R.string.targetBpm_title, R.string.gender_title, R.string.old_title,
				R.string.properRpm_title, R.string.properRpmRange_title), items(free, known));
		assertEquals(null, target(free));

		Activity diet = setup(menu, R.string.hrControlTypeDiet);
		assertEquals(items(diet, R.string.gender_title, R.string.old_title, R.string.intensity_title,
				R.string.properRpm_title, R.string.properRpmRange_title), items(diet, known));
		assertEquals("108", target(diet));		// 60% of 220 - 40

		Activity strength = setup(menu, R.string.hrControlTypeStrength);
		assertEquals(items(diet, known), items(strength, known));
		assertEquals("135", target(strength));	// 75% of 220 - 40

		Activity karvonen = setup(menu, R.string.hrControlTypeKarvonen);
		assertEquals(items(karvonen, R.string.gender_title, R.string.old_title, R.string.restingHeartRate_title,
				R.string.intensity_title, R.string.properRpm_title, R.string.properRpmRange_title), items(karvonen, known));
		assertEquals("147", target(karvonen));	// 70 + 70% of (180 - 70)
	}

	@Test
	public void karvonenTargetFollowsAgeIntensityAndRestingRate() throws Exception
	{
		Activity setup = setup(typeMenu(), R.string.hrControlTypeKarvonen);

		enter(setup, R.string.old_title, "+10");
		assertEquals("140", target(setup));		// 70 + 70% of (170 - 70)
		enter(setup, R.string.intensity_title, "+10");
		assertEquals("150", target(setup));		// 70 + 80% of (170 - 70)
		enter(setup, R.string.restingHeartRate_title, "-10");
		assertEquals("148", target(setup));		// 60 + 80% of (170 - 60)
	}
}
