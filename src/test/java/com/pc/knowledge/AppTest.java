// Base of the job tests: the server stand-in on a free loopback port for the test class (api.server points at it), and real-time waits.
package com.pc.knowledge;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.pc.ioc.view.PullToRefreshView;

import com.pc.knowledge.app.App;
import com.pc.knowledge.server.ApiServer;
import com.pc.knowledge.server.Store;
import com.pc.knowledge.service.UploadService;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;

public abstract class AppTest {

	protected static ApiServer server;

	@BeforeClass
	public static void startServer() throws IOException {
		// Port 0 lets the system pick a free port; origin() is the address the app reads from
		// api.server.
		server = ApiServer.start(0);
		System.setProperty("api.server", server.origin());
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
		// Cleared so later classes do not reach a stopped server.
		System.clearProperty("api.server");
	}

	/** Lets what a test's screens started in the background (delayed loads) end within that test, not in the next. */
	@After
	public void settle() {
		waitMs(700);
	}

	static UploadService uploads;

	/** Starts the upload service as the app does, and keeps it as Android keeps a running service (its queue listener is held weakly). */
	public static void startUploads() {
		// startCommand(0, 1): no flags, start id 1. The static field keeps the service reachable
		// for the whole run.
		uploads = Robolectric.buildService(UploadService.class).create().startCommand(0, 1).get();
	}

	/** Logs the seed account in through LoginActivity, as a user does, and waits for the saved user. */
	public static LoginActivity login() {
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		a.input_number.setText("13800000000");
		a.input_password.setText("12345678");
		a.findViewById(R.id.login_bt).performClick();
		if (!waitFor(() -> App.app.getSetting() != null, 10000))
			throw new AssertionError("log in failed");
		return a;
	}

	/** Idles the main looper in real time until cond holds (true) or ms have passed (false). */
	public static boolean waitFor(BooleanSupplier cond, long ms) {
		// Wall-clock time, not looper time, because HTTP answers come from real threads.
		long end = System.currentTimeMillis() + ms;
		while (!cond.getAsBoolean()) {
			// cond is checked before the deadline, so a condition that already holds returns true
			// even when ms is 0.
			if (System.currentTimeMillis() > end)
				return false;
			waitMs(50);
		}
		return true;
	}

	/** Idles the main looper for ms of real time (background threads and HTTP answers get handled). */
	public static void waitMs(long ms) {
		long end = System.currentTimeMillis() + ms;
		do {
			// Each step advances the looper's clock by 50 ms, so posted delays run as real time
			// passes.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try {
				// The sleep is clamped at zero so the last step does not overshoot. The do-while
				// idles at least once, even for ms of 0.
				Thread.sleep(Math.min(50, Math.max(0, end - System.currentTimeMillis())));
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		} while (System.currentTimeMillis() < end);
	}

	/** Runs r while the server cannot be reached (api.server points at a closed port), then points it back. */
	public static void unreachable(Runnable r) {
		// Nothing listens on port 1 of loopback. The finally restores the address even when r
		// throws.
		System.setProperty("api.server", "http://127.0.0.1:1");
		try {
			r.run();
		} finally {
			System.setProperty("api.server", server.origin());
		}
	}

	public static <T extends Activity> T open(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** The screen that a started last, taken off the list. */
	public static Intent next(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	public static void tap(AdapterView<?> list, int pos) {
		// A real row view is passed so click handlers that read the view get one.
		list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
	}

	/** Pulls the list down far enough to refresh it. */
	public static void pull(View list) {
		PullToRefreshView p = (PullToRefreshView) list.getParent();
		long t = SystemClock.uptimeMillis();
		p.onInterceptTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
		p.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 2000, 0));
	}

	/** The texts shown under v (croutons included), joined by "|". */
	public static String texts(View v) {
		// A hidden subtree adds nothing, so only shown text is joined.
		if (v.getVisibility() != View.VISIBLE)
			return "";
		StringBuilder b = new StringBuilder(v instanceof TextView ? ((TextView) v).getText() + "|" : "");
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			b.append(texts(((ViewGroup) v).getChildAt(i)));
		return b.toString();
	}

	/** The texts of the list's rows (header included), as its adapter builds them. */
	public static String rows(ListView lv) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			b.append(texts(lv.getAdapter().getView(i, null, lv)));
		return b.toString();
	}

	/** The text of the newest message (crouton) in the screen's ll_center, or "". */
	public static String crouton(Activity a) {
		ViewGroup g = a.findViewById(R.id.ll_center);
		// Newest croutons are added last, so the search runs from the end.
		for (int i = g.getChildCount() - 1; i >= 0; i--)
			if (g.getChildAt(i) instanceof TextView)
				return ((TextView) g.getChildAt(i)).getText().toString();
		return "";
	}

	public static long gold(long userId) {
		return Store.num(server.store.user(userId).get("userGold"));
	}
}
