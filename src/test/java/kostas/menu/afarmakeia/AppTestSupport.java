package kostas.menu.afarmakeia;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.robolectric.Robolectric;

/** Starts the app as Android does and waits for its background work, for the tests. */
public class AppTestSupport {

	/** Launches splash, touches it, and follows the intent it sends into MainActivity. */
	public static MainActivity start() {
		// The splash moves on only after a touch, so one ACTION_DOWN is sent.
		Activity splashActivity = Robolectric.buildActivity(splash.class).setup().get();
		splashActivity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		Intent[] next = new Intent[1];
		// Polled, since the next activity may start from background work.
		waitFor(() -> (next[0] = shadowOf(splashActivity).getNextStartedActivity()) != null);
		// Built with the splash's own intent so its extras, such as openSettings, reach
		// MainActivity.
		return Robolectric.buildActivity(MainActivity.class, next[0]).setup().get();
	}

	/** Runs the main looper until the condition holds, letting background threads work. */
	public static void waitFor(BooleanSupplier condition) {
		// Gives up after 20 s with the message "timed out".
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			// Runs queued main-thread work; the sleep gives background threads time to finish.
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		// Runs what was posted by the step that made the condition true.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The user leaves the app for a moment and comes back. */
	public static void pauseAndResume(Activity activity) {
		Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
		instrumentation.callActivityOnPause(activity);
		instrumentation.callActivityOnResume(activity);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The screen on top leaves for another one kept on a back stack and comes back: a new view, no new onCreate. */
	public static void backStackReturn(FragmentActivity activity) {
		FragmentManager fm = activity.getSupportFragmentManager();
		// addToBackStack lets popBackStack bring the replaced fragment back.
		fm.beginTransaction().replace(android.R.id.content, new Fragment()).addToBackStack(null).commit();
		shadowOf(Looper.getMainLooper()).idle();
		fm.popBackStack();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A finger pulls the view down and lets go: a small first move, then a long one. */
	public static void pullDown(View view) {
		long t = SystemClock.uptimeMillis();
		// Y moves 100→130→140, then jumps to 1500; the last event is the release at the same spot.
		// Events are 10 ms apart.
		int[] ys = { 100, 130, 140, 1500, 1500 };
		for (int i = 0; i < ys.length; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i < 4 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP;
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, action, 100, ys[i], 0));
		}
	}

	/** The texts of the shown TextViews under a view, in layout order. */
	public static List<String> texts(View view) {
		List<String> out = new ArrayList<String>();
		// Hidden views and everything under them are skipped; empty TextViews are left out.
		if (!view.isShown()) {
			return out;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				out.addAll(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return out;
	}
}
