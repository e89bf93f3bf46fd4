package jp.co.bratavia.bu01a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.ftdi.j2xx.Bike;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.IntPredicate;
import java.util.stream.Collectors;

import jp.co.bratavia.bu01a.activities.mode.hrcontrol.ResultActivity;
import jp.co.bratavia.bu01a.activities.mode.hrcontrol.RunActivity;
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
	/** From the launcher to the heart-rate control type menu. */
	static Activity typeMenu() throws Exception
	{
		Activity menu = BikeTest.startMode(R.drawable.button_home_menu_hr);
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

	/**
	 * Rides on until the load the bike is given meets `until`. The bike and the app's heart-rate
	 * timing run on the machine's real clock, so the wait is counted in real seconds.
	 */
	static int rideUntil(IntPredicate until) throws Exception
	{
		for (long end = System.currentTimeMillis() + 60000; System.currentTimeMillis() < end; ) {
			BikeTest.run(1000);
			if (until.test(Bike.get().getPower())) {
				return Bike.get().getPower();
			}
		}
		throw new AssertionError("the load stayed at " + Bike.get().getPower() + " W");
	}

	@Test
	public void theLoadFollowsThePulseAndTheResultIsSavedAndShown() throws Exception
	{
		Activity setup = setup(typeMenu(), R.string.hrControlTypeFree);
		Screen.tap(setup.getWindow().getDecorView(), setup.getString(R.string.forNext));
		Activity run = Start.follow(setup);
		assertTrue(run instanceof RunActivity);
		Bike bike = Bike.get();
		bike.setCadence(60);
		bike.setHeartRate(90);
		BikeTest.tapStart(run);

		// Below the target (100 bpm) the warm-up raises the load; above it the load comes down,
		// and below it again the load goes back up.
		int warm = rideUntil(w -> w >= 6);
		bike.setHeartRate(120);
		int[] peak = { warm };
		int down = rideUntil(w -> (peak[0] = Math.max(peak[0], w)) > w);
		bike.setHeartRate(80);
		int[] low = { down };
		int up = rideUntil(w -> (low[0] = Math.min(low[0], w)) < w);
		assertTrue(up > low[0] && low[0] < peak[0]);

		Activity result = BikeTest.finish(run);
		assertTrue(result instanceof ResultActivity);
		List<String> table = Screen.texts(result.getWindow().getDecorView());
		String name = table.stream().filter(t -> t.matches("HF_\\d{8}_\\d{6}")).findFirst().get();
		String list = new String(Files.readAllBytes(new File(Host.primary, "bu01/HRControl/Result/list.txt").toPath()), "UTF-8");
		assertTrue(list, list.contains(name));
		// The highest load given, as the result records it (to within a watt of the W the bike got).
		int given = bike.getReceived().stream().filter(c -> c.startsWith("W"))
				.mapToInt(c -> Integer.parseInt(c.substring(1))).max().getAsInt();
		int max = Integer.parseInt(table.get(table.indexOf(result.getString(R.string.maxPower_title)) + 1));
		assertTrue(max + " W, given " + given, Math.abs(max - given) <= 1);
		// a load is sent only when it changes
		List<String> loads = bike.getReceived().stream().filter(c -> c.startsWith("W")).collect(Collectors.toList());
		for (int i = 1; i < loads.size(); i++) {
			assertNotEquals(loads.toString(), loads.get(i - 1), loads.get(i));
		}
	}
}
