// The start: runs the app under Robolectric against the server stand-in and drives it from stdin, as a phone would.
package com.pc.knowledge.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.pc.ioc.view.PullToRefreshView;
import com.pc.knowledge.server.ApiServer;
import com.pc.knowledge.view.PagerSlidingTabStrip;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the server stand-in on a free loopback port, sets api.server, launches the manifest's LAUNCHER activity and
 * reads commands: click ID | type ID TEXT (a RatingBar: its stars) | enter ID | item LISTID POS | scroll LISTID POS | pull LISTID |
 * tab N | show | back | wait MS | shot FILE.png | photo FILE | push JSON | notice tap|swipe | tap TEXT (a view by its tag) |
 * launch | quit.
 * Robolectric sets up its sandbox only inside its JUnit runner, so main() runs {@link #session()} with JUnitCore.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {

	public static void main(String[] args) throws Exception {
		ApiServer server = ApiServer.start(0);
		System.setProperty("api.server", server.origin());
		System.out.println("server: " + server.origin());
		Result r = new JUnitCore().run(Request.method(AppHost.class, "session"));
		for (Failure f : r.getFailures())
			System.err.println("host failed: " + f.getTrace());
		server.stop();
		System.exit(r.wasSuccessful() ? 0 : 1);
	}

	/** A running activity, and who started it for which request code (-1: not for a result). */
	private static class Entry {
		ActivityController<? extends Activity> c;
		Activity caller;
		Intent intent;
		int requestCode;
	}

	private final List<Entry> stack = new ArrayList<>();
	private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
	private final PrintStream out = System.out;
	private Application app;
	private Intent launch;
	private Bitmap screen;
	private Resources res;
	private int toastsSeen, startId;

	@Test
	public void session() throws Exception {
		app = RuntimeEnvironment.getApplication();
		res = app.getResources();
		launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		out.println("app: " + app.getClass().getName() + "  launcher: " + launch.getComponent().getClassName());
		start(launch, -1);
		settle();
		out.println("ready");

		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while ((line = in.readLine()) != null) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#"))
				continue;
			out.println("> " + line);
			String[] p = line.split("\\s+", 3);
			try {
				switch (p[0]) {
				case "quit":
					finishAll();
					out.println("bye");
					return;
				case "show":
					show();
					break;
				case "click":
					if (!view(p[1]).performClick())
						out.println("(no click listener)");
					break;
				case "type":
					if (view(p[1]) instanceof RatingBar)
						((RatingBar) view(p[1])).setRating(Float.parseFloat(p[2]));
					else
						((EditText) view(p[1])).setText(p.length > 2 ? p[2] : "");
					break;
				case "enter": // the Enter key on a field
					view(p[1]).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
					view(p[1]).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
					break;
				case "scroll": // scrolls the list until row POS shows (at the end, a paging list loads more)
					((AbsListView) view(p[1])).setSelection(Integer.parseInt(p[2]));
					break;
				case "pull": // drags the list down and lets go
					pull(view(p[1]));
					break;
				case "tab": // tab N of the shown tab strip (its tabs have no id)
					((ViewGroup) ((ViewGroup) find(top().getWindow().getDecorView(), v -> v instanceof PagerSlidingTabStrip, null))
							.getChildAt(0)).getChildAt(Integer.parseInt(p[1])).performClick();
					break;
				case "launch": // the launcher icon again: every screen closed, the app's storage kept
					finishAll();
					start(launch, -1);
					break;
				case "item":
					if (view(p[1]) instanceof it.sephiroth.android.library.widget.HListView) // its rows sit in one LinearLayout
						((ViewGroup) ((ViewGroup) view(p[1])).getChildAt(0)).getChildAt(Integer.parseInt(p[2])).performClick();
					else
						item((AdapterView<?>) view(p[1]), Integer.parseInt(p[2]));
					break;
				case "back":
					Dialog d = dialog();
					if (d != null)
						d.onBackPressed();
					else
						top().onBackPressed();
					break;
				case "wait":
					waitMs(Long.parseLong(p[1]));
					break;
				case "shot":
					shot(p[1]);
					break;
				case "photo":
					photo(new File(p[1]));
					break;
				case "tap": // tap TEXT: the first shown view whose tag holds TEXT (photos in rows carry their URL as tag)
					if (!tagged(dialog() != null ? dialog().getWindow().getDecorView() : top().getWindow().getDecorView(), p[1]).performClick())
						out.println("(no click listener)");
					break;
				case "push": // push JSON: the push service delivers a payload; then "notice tap|swipe" acts on the newest notice
					out.println(com.igexin.sdk.PushManager.getInstance().deliver(app, "host" + System.nanoTime(), line.substring(5).trim().getBytes("UTF-8")) ? "delivered" : "push is off");
					settle();
					for (android.app.Notification n : shadowOf((android.app.NotificationManager) app.getSystemService("notification")).getAllNotifications())
						out.println("notice: " + n.extras.getCharSequence("android.title") + " / " + n.extras.getCharSequence("android.text"));
					break;
				case "notice":
					List<android.app.Notification> ns = shadowOf((android.app.NotificationManager) app.getSystemService("notification")).getAllNotifications();
					android.app.Notification n = java.util.Collections.max(ns, (a, b) -> Long.compare(a.when, b.when));
					("swipe".equals(p[1]) ? n.deleteIntent : n.contentIntent).send();
					break;
				default:
					out.println("unknown command: " + p[0]);
				}
				settle();
			} catch (Exception | Error e) {
				out.println("error: " + e);
				StackTraceElement[] st = (e.getCause() != null ? e.getCause() : e).getStackTrace();
				for (int i = 0; i < Math.min(6, st.length); i++)
					out.println("    at " + st[i]);
			}
		}
		finishAll();
	}

	// ---- activities and services -----------------------------------------------------------------

	private Activity top() {
		if (stack.isEmpty())
			throw new IllegalStateException("no activity running");
		return stack.get(stack.size() - 1).c.get();
	}

	@SuppressWarnings("unchecked")
	private void start(Intent intent, int requestCode) throws Exception {
		ComponentName cn = intent.getComponent();
		if (cn == null) {
			ResolveInfo ri = app.getPackageManager().resolveActivity(intent, 0);
			if (ri == null) {
				out.println("no activity for " + intent);
				return;
			}
			cn = new ComponentName(ri.activityInfo.packageName, ri.activityInfo.name);
		}
		ActivityInfo info = app.getPackageManager().getActivityInfo(cn, 0);
		boolean single = info.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK
				|| (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0;
		for (int i = 0; single && i < stack.size(); i++)
			if (stack.get(i).c.get().getClass().getName().equals(cn.getClassName())) {
				Entry e = stack.get(i);
				if (i == stack.size() - 1) {
					e.c.newIntent(intent);
					return;
				}
				stack.remove(stack.size() - 1).c.pause().stop().destroy();
				while (stack.size() > i + 1)
					stack.remove(stack.size() - 1).c.destroy();
				e.c.restart().newIntent(intent).resume();
				return;
			}
		Entry e = new Entry();
		e.caller = stack.isEmpty() ? null : top();
		e.intent = intent;
		e.requestCode = requestCode;
		if (!stack.isEmpty())
			stack.get(stack.size() - 1).c.pause().stop();
		e.c = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(cn.getClassName()), intent).setup().visible();
		stack.add(e);
	}

	/** Removes a finished activity; delivers its result to the caller; the new top comes back. */
	private void finish(Entry e) {
		boolean wasTop = stack.get(stack.size() - 1) == e;
		stack.remove(e);
		if (wasTop)
			e.c.pause().stop();
		e.c.destroy();
		ShadowActivity done = shadowOf(e.c.get());
		boolean deliver = e.requestCode >= 0 && e.caller != null && !e.caller.isDestroyed();
		if (wasTop && !stack.isEmpty())
			stack.get(stack.size() - 1).c.restart();
		if (deliver)
			shadowOf(e.caller).receiveResult(e.intent, done.getResultCode(), done.getResultIntent());
		if (wasTop && !stack.isEmpty())
			stack.get(stack.size() - 1).c.resume();
		if (stack.isEmpty())
			out.println("(last activity finished)");
	}

	@SuppressWarnings("unchecked")
	private void startService(Intent intent) throws Exception {
		String name = intent.getComponent().getClassName();
		ServiceController<? extends Service> c = services.get(name);
		if (c == null) {
			c = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
			services.put(name, c);
		}
		c.withIntent(intent).startCommand(0, ++startId);
	}

	/** After each command: run the main looper, follow started/finished activities and started services, print toasts. */
	private void settle() throws Exception {
		Activity before = stack.isEmpty() ? null : top();
		for (int guard = 0; guard < 50; guard++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (!stack.isEmpty())
				frame();
			ShadowActivity.IntentForResult f = stack.isEmpty() ? null : shadowOf(top()).getNextStartedActivityForResult();
			Intent next = shadowOf(app).getNextStartedActivity();
			if (next != null) {
				start(next, f == null ? -1 : f.requestCode);
				continue;
			}
			Intent service = shadowOf(app).getNextStartedService();
			if (service != null) {
				startService(service);
				continue;
			}
			Entry finished = null;
			for (Entry e : stack)
				if (e.c.get().isFinishing())
					finished = e;
			if (finished != null) {
				finish(finished);
				continue;
			}
			break;
		}
		List<Toast> toasts = shadowOf(app).getShownToasts();
		for (; toastsSeen < toasts.size(); toastsSeen++)
			out.println("toast: " + toastText(toasts.get(toastsSeen)));
		if (!stack.isEmpty() && top() != before)
			out.println("activity: " + top().getClass().getName());
	}

	private void finishAll() {
		if (!stack.isEmpty())
			stack.remove(stack.size() - 1).c.pause().stop().destroy();
		while (!stack.isEmpty())
			stack.remove(stack.size() - 1).c.destroy();
	}

	/** Real-time wait (background threads, HTTP) while idling the main looper. */
	private void waitMs(long ms) throws Exception {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			settle(); // screens open and close while time passes
			Thread.sleep(50);
		}
	}

	// ---- views ------------------------------------------------------------------------------------

	private Dialog dialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d != null && d.isShowing() ? d : null;
	}

	/** The view with that id name: in the showing dialog first, then in the top activity. */
	private View view(String idName) {
		int id = res.getIdentifier(idName, "id", app.getPackageName());
		if (id == 0)
			id = res.getIdentifier(idName, "id", "android");
		if (id == 0)
			throw new IllegalArgumentException("no id named " + idName);
		Dialog d = dialog();
		int wanted = id;
		Predicate<View> withId = c -> c.getId() == wanted;
		View v = d == null ? null : find(d.getWindow().getDecorView(), withId, null);
		if (v == null)
			v = find(top().getWindow().getDecorView(), withId, null);
		if (v == null)
			throw new IllegalArgumentException("no view " + idName + " in " + top().getClass().getSimpleName());
		return v;
	}

	/** The first shown view that matches, on a pager's current page (pages repeat ids), else the first one. */
	private View find(View root, Predicate<View> match, java.util.List<View> all) {
		if (all == null)
			all = new java.util.ArrayList<>();
		if (match.test(root))
			all.add(root);
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
				find(((ViewGroup) root).getChildAt(i), match, all);
		for (View v : all)
			if (v.isShown() && !offPage(v))
				return v;
		return all.isEmpty() ? null : all.get(0);
	}

	private View tagged(View v, String text) {
		if (v.isShown() && v.getTag() != null && String.valueOf(v.getTag()).contains(text))
			return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			if (tagged(((ViewGroup) v).getChildAt(i), text) != null)
				return tagged(((ViewGroup) v).getChildAt(i), text);
		return null;
	}

	private void item(AdapterView<?> list, int pos) {
		View row = list.getChildAt(pos - list.getFirstVisiblePosition());
		if (row == null)
			row = list.getAdapter().getView(pos, null, list);
		if (!list.performItemClick(row, pos, list.getItemIdAtPosition(pos)))
			out.println("(no item click listener)");
	}

	private void show() {
		out.println("activity: " + top().getClass().getName());
		dump(top().getWindow().getDecorView());
		Dialog d = dialog();
		if (d != null) {
			out.println("dialog: " + d.getClass().getName());
			dump(d.getWindow().getDecorView());
		}
	}

	/** Whether v sits on a page of a ViewPager other than its current one. */
	private static boolean offPage(View v) {
		for (View c = v; c.getParent() instanceof View; c = (View) c.getParent())
			if (c.getParent() instanceof android.support.v4.view.ViewPager)
				try {
					Field f = android.support.v4.view.ViewPager.LayoutParams.class.getDeclaredField("position");
					f.setAccessible(true);
					if (f.getInt(c.getLayoutParams()) != ((android.support.v4.view.ViewPager) c.getParent()).getCurrentItem())
						return true;
				} catch (ReflectiveOperationException e) {
					throw new IllegalStateException(e);
				}
		return false;
	}

	private void dump(View v) {
		if (!v.isShown() || offPage(v))
			return;
		String name = v.getId() == View.NO_ID ? "-" : idName(v.getId());
		if (v instanceof TextView)
			out.println("  " + name + " [" + v.getClass().getSimpleName() + "] = \""
					+ ((TextView) v).getText().toString().replace("\n", "\\n") + "\"");
		else if (v instanceof AdapterView && ((AdapterView<?>) v).getAdapter() != null)
			out.println("  " + name + " [" + v.getClass().getSimpleName() + "] rows=" + ((AdapterView<?>) v).getCount());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				dump(((ViewGroup) v).getChildAt(i));
	}

	private String idName(int id) {
		try {
			return res.getResourceEntryName(id);
		} catch (Resources.NotFoundException e) {
			return "0x" + Integer.toHexString(id);
		}
	}

	private String toastText(Toast t) throws Exception {
		Field f = ShadowToast.class.getDeclaredField("text");
		f.setAccessible(true);
		Object text = f.get(Shadow.extract(t));
		if (text == null && t.getView() instanceof TextView)
			text = ((TextView) t.getView()).getText();
		else if (text == null && t.getView() instanceof ViewGroup)
			text = ((TextView) ((ViewGroup) t.getView()).findViewById(android.R.id.message)).getText();
		return String.valueOf(text);
	}

	/** Draws the screen, as a phone does every frame: scrolls and slides (a drawer opening) move on only then. */
	private Bitmap frame() {
		View root = top().getWindow().getDecorView();
		if (root.getWidth() == 0 || root.getHeight() == 0)
			return null;
		if (screen == null || screen.getWidth() != root.getWidth() || screen.getHeight() != root.getHeight())
			screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(screen));
		return screen;
	}

	private void shot(String file) throws Exception {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); // let a frame lay out
		try (OutputStream os = new FileOutputStream(file)) {
			frame().compress(Bitmap.CompressFormat.PNG, 100, os);
		}
		out.println("wrote " + file + " " + screen.getWidth() + "x" + screen.getHeight());
	}

	/** A finger drags the list down from its top and lets go. */
	private void pull(View list) {
		long t = SystemClock.uptimeMillis();
		int x = list.getWidth() / 2;
		View p = list;
		while (!(p instanceof PullToRefreshView))
			p = (View) p.getParent();
		for (int[] e : new int[][] { { MotionEvent.ACTION_DOWN, 10 }, { MotionEvent.ACTION_MOVE, 40 }, { MotionEvent.ACTION_MOVE, 1000 },
				{ MotionEvent.ACTION_UP, 1000 } })
			p.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], x, e[1], 0));
	}

	/** Copies an image into the phone's Pictures folder, where a gallery finds it. */
	private void photo(File src) throws Exception {
		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		dir.mkdirs();
		File dst = new File(dir, src.getName());
		Files.copy(src.toPath(), dst.toPath(), StandardCopyOption.REPLACE_EXISTING);
		MediaScannerConnection.scanFile(app, new String[] { dst.getPath() }, null, null);
		out.println("photo: " + dst.getPath());
	}
}
