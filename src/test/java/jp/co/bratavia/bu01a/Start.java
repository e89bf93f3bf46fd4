package jp.co.bratavia.bu01a;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.FileOutputStream;
import java.time.Duration;

import jp.co.bratavia.bu01a.activities.TitleActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as Android would: the launcher intent opens TitleActivity with App as the
 * application, and its logo leads to Home. Saves a screenshot of Home as target/home.png.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start
{
	/** Launches the app and follows its screens until the first one after the title. */
	public static Activity launch()
	{
		Host.prepare();
		Host.plugBike();
		return follow(title());
	}

	/** The launcher opens TitleActivity; its logo plays to its end. */
	public static Activity title()
	{
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(org.robolectric.RuntimeEnvironment.getApplication(), TitleActivity.class);
		ActivityController<TitleActivity> title = Robolectric.buildActivity(TitleActivity.class, launcher).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		return title.get();
	}

	/** Starts the activity that `from` asked for, as the system would (its window takes the focus), and returns it. */
	public static Activity follow(Activity from)
	{
		Intent next = shadowOf(from).getNextStartedActivity();
		Activity activity = Robolectric.buildActivity(classOf(next), next).setup().windowFocusChanged(true).get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> classOf(Intent intent)
	{
		try {
			return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Saves what the activity shows as a PNG. */
	public static void screenshot(Activity activity, String path) throws Exception
	{
		View decor = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(path)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	@Test
	public void start() throws Exception
	{
		screenshot(launch(), "target/home.png");
	}
}
