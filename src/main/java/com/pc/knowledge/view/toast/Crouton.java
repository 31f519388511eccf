/*
 * Shows a view inside an activity's ViewGroup and removes it after the configured time. The static
 * showing list is the single record of which croutons are displayed; show and hide keep it in step
 * with the view's attachment. All timed removals go through one main-looper Handler.
 */
package com.pc.knowledge.view.toast;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * 显示在Activity中指定ViewGroup里的提示视图，有时长的到时自动移除，-1的一直显示到被隐藏
 */
public class Crouton {

	/**
	 * Shared across all croutons so cancelAllCroutons can reach every displayed one.
	 */
	private static final ArrayList<Crouton> showing = new ArrayList<Crouton>();
	private static final Handler handler = new Handler(Looper.getMainLooper());

	private final Activity activity;
	private final View view;
	private final int viewGroupResId;
	private final Configuration configuration;
	private final int height;
	private LifecycleCallback lifecycleCallback;

	private final Runnable removeRunnable = new Runnable() {
		@Override
		public void run() {
			hide();
		}
	};

	private Crouton(Activity activity, View view, int viewGroupResId, Configuration configuration, int height) {
		this.activity = activity;
		this.view = view;
		this.viewGroupResId = viewGroupResId;
		this.configuration = configuration;
		this.height = height;
	}

	public static Crouton make(Activity activity, View customView, int viewGroupResId, Configuration configuration) {
		// Custom views fill the container's height, while text croutons built by makeText only
		// wrap their content.
		return new Crouton(activity, customView, viewGroupResId, configuration, ViewGroup.LayoutParams.MATCH_PARENT);
	}

	public static Crouton makeText(Activity activity, CharSequence text, Style style, int viewGroupResId) {
		TextView tv = new TextView(activity);
		int padding = (int) (10 * activity.getResources().getDisplayMetrics().density);
		tv.setPadding(padding, padding, padding, padding);
		tv.setGravity(Gravity.CENTER);
		tv.setTextColor(0xffffffff);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		tv.setBackgroundColor(style.backgroundColor);
		tv.setText(text);
		return new Crouton(activity, tv, viewGroupResId, style.configuration, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	public static Crouton makeText(Activity activity, int textResourceId, Style style, int viewGroupResId) {
		return makeText(activity, activity.getString(textResourceId), style, viewGroupResId);
	}

	public void setLifecycleCallback(LifecycleCallback lifecycleCallback) {
		this.lifecycleCallback = lifecycleCallback;
	}

	public void show() {
		if (isShowing()) {
			return;
		}
		// The view is detached first because a view can have only one parent.
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
		View group = activity.findViewById(viewGroupResId);
		// If the id doesn't resolve to a ViewGroup, the view is added over the activity's content
		// instead.
		if (group instanceof ViewGroup) {
			((ViewGroup) group).addView(view, params);
		} else {
			activity.addContentView(view, params);
		}
		showing.add(this);
		if (lifecycleCallback != null) {
			lifecycleCallback.onDisplayed();
		}
		if (configuration.durationInMilliseconds > 0) {
			handler.postDelayed(removeRunnable, configuration.durationInMilliseconds);
		}
	}

	public boolean isShowing() {
		return showing.contains(this);
	}

	public void hide() {
		// The pending timed removal is cancelled before the check, so a manual hide can't be
		// followed by a second run. A crouton that isn't showing returns early, so onRemoved fires
		// once per show.
		handler.removeCallbacks(removeRunnable);
		if (!showing.remove(this)) {
			return;
		}
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		if (lifecycleCallback != null) {
			lifecycleCallback.onRemoved();
		}
	}

	public void cancel() {
		hide();
	}

	public static void hide(Crouton crouton) {
		crouton.hide();
	}

	public static void cancelAllCroutons() {
		// The loop runs over a copy because each hide removes entries from showing.
		for (Crouton crouton : new ArrayList<Crouton>(showing)) {
			crouton.hide();
		}
	}
}
