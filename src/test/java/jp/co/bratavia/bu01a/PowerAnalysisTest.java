/*
 * Rides power analysis from Home to the saved result. The test sets the load to 2.0 kp in the menu
 * and rides 20 s at 60 rpm. It checks the torque sent to the bike, the left and right table cells
 * and that the graph gets drawn. It then checks that the result shows the same values and that its
 * name is among the saved PedallingAnalysis files. painted() draws a view into a bitmap to tell an
 * empty graph from a drawn one.
 */
package jp.co.bratavia.bu01a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.ftdi.j2xx.Bike;

import java.util.List;

import jp.co.bratavia.bu01a.activities.mode.power_analysis.MenuActivity;
import jp.co.bratavia.bu01a.activities.mode.power_analysis.ResultActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

/** Power analysis (mode 8): Home → menu → a run at a fixed torque with the pedal positions → saved result. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PowerAnalysisTest
{
	/** How many pixels the view paints. */
	private static int painted(View view)
	{
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		int n = 0;
		for (int y = 0; y < bitmap.getHeight(); y++) {
			for (int x = 0; x < bitmap.getWidth(); x++) {
				// The top 8 bits of an ARGB_8888 pixel hold its alpha, so every pixel that is not
				// fully transparent is counted. A blank view gives 0.
				if (bitmap.getPixel(x, y) >>> 24 != 0) {
					n++;
				}
			}
		}
		return n;
	}

	/** The table's two value cells (L, R) after the row title. */
	private static List<String> row(List<String> table, String title)
	{
		// The cell right after the title is skipped, and the next two are L and R. The title has
		// to be shown for the range to be right.
		int at = table.indexOf(title);
		return table.subList(at + 2, at + 4);
	}

	@Test
	public void aRideAtTwoKpFillsTheTableAndGraphFromThePedalPositionsAndIsSaved() throws Exception
	{
		Activity menu = BikeTest.startMode(R.drawable.button_home_menu_power_analysis);
		assertTrue(menu instanceof MenuActivity);
		WingateTest.enter(menu, "1.0", "+1", 1);
		Screen.tap(menu.getWindow().getDecorView(), menu.getString(R.string.forNext));
		Activity run = Start.follow(menu);
		View graph = run.findViewById(R.id.graph);
		// Before the start the graph must paint nothing, so the later count above 0 shows that the
		// ride itself drew it.
		assertEquals(0, painted(graph));

		Bike bike = Bike.get();
		bike.setCadence(60);
		BikeTest.tapStart(run);
		BikeTest.run(20000);
		// 2.0 kp is 18.72 N·m on the wire and on each side of the table, at the bike's 60 rpm.
		assertEquals(1872, bike.getTorque());
		List<String> table = Screen.texts(run.findViewById(R.id.table));
		// The run table shows 18.72 N·m rounded to a whole 19, while the result table shows one
		// decimal, 18.7.
		assertEquals(List.of("19", "19"), row(table, run.getString(R.string.maxTorque_title)));
		assertEquals(List.of("60", "60"), row(table, run.getString(R.string.maxRpm_title)));
		assertEquals(List.of("60", "60"), row(table, run.getString(R.string.averageRpm_title)));
		assertTrue(painted(graph) > 0);

		Activity result = WingateTest.ended(run, R.string.stopState_timeUp, 50);
		assertTrue(result instanceof ResultActivity);
		List<String> shown = Screen.texts(result.getWindow().getDecorView());
		// The result's name is PA_ followed by 8 digits, an underscore and 6 digits. get() fails
		// the test if no shown text matches.
		String name = shown.stream().filter(t -> t.matches("PA_\\d{8}_\\d{6}")).findFirst().get();
		assertTrue(WingateTest.saved("PedallingAnalysis").contains(name));
		table = Screen.texts(result.findViewById(R.id.table));
		assertEquals(List.of("18.7", "18.7"), row(table, result.getString(R.string.maxTorque_title)));
		assertEquals(List.of("60", "60"), row(table, result.getString(R.string.averageRpm_title)));
		assertTrue(painted(result.findViewById(R.id.graph)) > 0);
	}
}
