package jp.co.bratavia.bu01a;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadows.ShadowDialog;

/** Drives the app's screens as a user would: by the words they show. */
public final class Screen
{
	private Screen() {}

	/** Lets time pass: the main thread runs what is due, and the app's own threads get to run too. */
	public static void idle(long millis)
	{
		for (long t = 0; t < millis; t += 50) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(50, millis - t)));
			try {
				Thread.sleep(2);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits (up to 10 s) while a progress dialog shows: the app's file work runs on its own thread. */
	public static void settle()
	{
		for (int i = 0; i < 200 && busy(); i++) {
			idle(100);
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	private static boolean busy()
	{
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog != null && dialog.isShowing() && find(dialog.getWindow().getDecorView(), ProgressBar.class) != null;
	}

	/** The first view of the class under root, or null. */
	public static <T extends View> T find(View root, Class<T> type)
	{
		if (type.isInstance(root)) {
			return type.cast(root);
		}
		if (root instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) root;
			for (int i = 0; i < g.getChildCount(); i++) {
				T found = find(g.getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The view a user sees on top: the latest open dialog, else the activity. */
	public static View top(Activity activity)
	{
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			return dialog.getWindow().getDecorView();
		}
		return activity.getWindow().getDecorView();
	}

	/** Every shown text under root. */
	public static List<String> texts(View root)
	{
		List<String> out = new ArrayList<>();
		for (TextView v : textViews(root)) {
			out.add(v.getText().toString());
		}
		return out;
	}

	/** Taps the shown text: a list row is picked, anything else is clicked. */
	public static void tap(View root, String text)
	{
		tap(find(root, text));
	}

	/** The view that shows the text. */
	public static TextView find(View root, String text)
	{
		for (TextView v : textViews(root)) {
			if (text.contentEquals(v.getText())) {
				return v;
			}
		}
		throw new AssertionError("no \"" + text + "\" in " + texts(root));
	}

	/** Taps the view: the nearest clickable view is clicked (a clickable row takes its own tap), else a list row is picked. */
	public static void tap(View view)
	{
		for (View v = view; v != null; ) {
			ViewParent parent = v.getParent();
			if (v.isClickable()) {
				v.performClick();
				idle(100);
				return;
			}
			if (parent instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) parent;
				int position = list.getPositionForView(v);
				list.performItemClick(v, position, list.getItemIdAtPosition(position));
				idle(100);
				return;
			}
			v = (parent instanceof View) ? (View) parent : null;
		}
		throw new AssertionError("nothing to tap at " + view);
	}

	/** Touches the view's centre through its window (down, then up), as a finger would. */
	public static void press(View view)
	{
		pressAt(view, 0.5f);
	}

	/** Touches the view at this fraction of its width, halfway down, through its window. */
	public static void pressAt(View view, float across)
	{
		int[] at = new int[2];
		view.getLocationInWindow(at);
		float x = at[0] + view.getWidth() * across;
		float y = at[1] + view.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		View root = view.getRootView();
		root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		root.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		idle(100);
	}

	/**
	 * Holds a finger on `from` until it is picked up, moves it over `to` (a quarter past its
	 * centre, as a hand overshoots), and lets go.
	 */
	public static void drag(View from, View to)
	{
		int[] a = new int[2];
		int[] b = new int[2];
		from.getLocationInWindow(a);
		to.getLocationInWindow(b);
		float x0 = a[0] + from.getWidth() / 2f, y0 = a[1] + from.getHeight() / 2f;
		float x1 = b[0] + to.getWidth() / 2f, y1 = b[1] + to.getHeight() / 2f;
		x1 += Math.signum(x1 - x0) * to.getWidth() / 4f;
		y1 += Math.signum(y1 - y0) * to.getHeight() / 4f;
		View root = from.getRootView();
		long t = SystemClock.uptimeMillis();
		root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
		idle(1000);
		for (int i = 1; i <= 10; i++) {
			float x = x0 + (x1 - x0) * i / 10, y = y0 + (y1 - y0) * i / 10;
			root.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y, 0));
			idle(50);
		}
		root.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x1, y1, 0));
		idle(500);
	}

	/** Touches the shown text. */
	public static void press(View root, String text)
	{
		for (TextView v : textViews(root)) {
			if (text.contentEquals(v.getText())) {
				press(v);
				return;
			}
		}
		throw new AssertionError("no \"" + text + "\" in " + texts(root));
	}

	private static List<TextView> textViews(View root)
	{
		List<TextView> out = new ArrayList<>();
		collect(root, out);
		return out;
	}

	private static void collect(View v, List<TextView> out)
	{
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText() != null && ((TextView) v).getText().length() > 0) {
			out.add((TextView) v);
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), out);
			}
		}
	}
}
