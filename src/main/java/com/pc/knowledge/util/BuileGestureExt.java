/*
 * Turns a fling on any view into one of four direction codes for the callback set with setResult.
 * Build creates a GestureDetector whose fling handler reads the callback at fling time, so
 * setResult may be called before or after Build. Touch events must be fed to the returned
 * detector.
 */
package com.pc.knowledge.util;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

public class BuileGestureExt {

	public static final int GESTURE_UP = 0;
	public static final int GESTURE_DOWN = 1;
	public static final int GESTURE_LEFT = 2;
	public static final int GESTURE_RIGHT = 3;

	public interface OnGestureResult {
		void onGestureResult(int direction);
	}

	private Context context;
	private OnGestureResult result;

	public BuileGestureExt(Context context) {
		this.context = context;
	}

	public void setResult(OnGestureResult result) {
		this.result = result;
	}

	public GestureDetector Build() {
		return new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// Without a callback, or when the detector gives no start or end event, the fling
				// is reported as not handled.
				if (result == null || e1 == null || e2 == null) {
					return false;
				}
				float dx = e2.getX() - e1.getX(), dy = e2.getY() - e1.getY();
				// The axis that moved further wins. A tie such as dx=30, dy=-30 goes to the
				// vertical branch, giving GESTURE_UP. Y grows downward on screen, so a positive dy
				// means down.
				if (Math.abs(dx) > Math.abs(dy)) {
					result.onGestureResult(dx > 0 ? GESTURE_RIGHT : GESTURE_LEFT);
				} else {
					result.onGestureResult(dy > 0 ? GESTURE_DOWN : GESTURE_UP);
				}
				return true;
			}
		});
	}
}
