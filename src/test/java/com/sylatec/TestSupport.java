package com.sylatec;

import static org.robolectric.Shadows.shadowOf;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.time.Duration;

import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * AsyncTask and the screens' own threads run on real threads under Robolectric: these wait for
 * them, then run what they posted to the main looper.
 */
public class TestSupport {

	/** Waits for every AsyncTask started so far, then delivers their results. */
	public static void finishTasks() throws Exception {
		FutureTask<Void> marker = new FutureTask<Void>(new Runnable() {
			public void run() {
			}
		}, null);
		// The serial executor runs tasks one at a time in order, so the marker runs only after
		// every AsyncTask queued before it. Waiting longer than 30 seconds throws
		// TimeoutException.
		AsyncTask.SERIAL_EXECUTOR.execute(marker);
		marker.get(30, TimeUnit.SECONDS);
		idle();
	}

	/** Waits for a screen's own thread (null when none runs), then delivers what it posted. */
	public static void join(Thread thread) throws Exception {
		if (thread != null) {
			// A join that times out does not throw; the test goes on with whatever was posted so
			// far.
			thread.join(30000);
		}
		idle();
	}

	public static void idle() {
		// Runs what has been posted to the main looper, such as task results and runOnUiThread
		// work.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Holds a finger on the view at (x, y) past the long-press time, then lifts it. */
	public static void longPress(View view, float x, float y) {
		long down = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		// The long-press check is posted on ACTION_DOWN; idling for twice the timeout lets it fire
		// before ACTION_UP.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2 * ViewConfiguration.getLongPressTimeout()));
		view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		idle();
	}

	/** Starts the screen that from started last, after checking it is the one expected. */
	public static <T extends Activity> T open(Activity from, Class<T> screen) {
		// The started intent is taken off the queue, so each started screen can be opened only
		// once. If nothing was started the intent is null and this throws.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** The message of the latest alert dialog. */
	public static String message() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}
}
