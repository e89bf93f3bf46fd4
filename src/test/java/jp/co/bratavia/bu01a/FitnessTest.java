package jp.co.bratavia.bu01a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/** Job 2 of the fitness issue: the physical fitness test, ramp (mode 11) and step (mode 12). */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class FitnessTest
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

	/** From Home (save folder set) to the fitness menu of the mode whose Home picture is `drawable`. */
	static Activity menu(Activity home, int drawable) throws Exception
	{
		StorageTest.setUpSaveFolder(home);
		Screen.tap(modeButton(home, drawable));
		run(3000);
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

	/** The view under root that shows this text, or null. */
	static TextView shown(View root, String text)
	{
		if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
			return (TextView) root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				TextView found = shown(((ViewGroup) root).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void theRampMenuAsksItsItemsAndAConfirmedHeartRateUnlocksStart() throws Exception
	{
		Activity menu = menu(R.drawable.button_home_menu_physical_fitness);

		List<String> texts = Screen.texts(menu.getWindow().getDecorView());
		assertTrue(texts.containsAll(Arrays.asList(menu.getString(R.string.gender_title), menu.getString(R.string.old_title),
				menu.getString(R.string.weight_title), menu.getString(R.string.physicalFitnessLevel_title))));
		TextView start = shown(menu.getWindow().getDecorView(), menu.getString(R.string.forNext));
		TextView check = menu.findViewById(R.id.confirmButton);
		assertFalse(start.isEnabled());

		Screen.tap(check);
		assertEquals(menu.getString(R.string.physicalFitnessHeartRateCheckButtonConfirm), check.getText().toString());
		run(3000);
		assertTrue(check.isEnabled());
		assertFalse(start.isEnabled());
		Screen.tap(check);
		assertTrue(start.isEnabled());
	}
}
