// Stand-in for the IOC framework's view helper (com.android.pc.util.Handler_Ui).
package com.android.pc.util;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class Handler_Ui {

	public static void hideSoftKeyboard(View view) {
		InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	public static void showSoftkeyboard(View view) {
		view.requestFocus();
		InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
	}

	/** sets the animation-list as the background and starts it */
	public static void startAnim(ImageView view, int animation) {
		view.setBackgroundResource(animation);
		((AnimationDrawable) view.getBackground()).start();
	}

	public static void imageLLViewReset(View view, int w, int h, boolean full) {
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		view.setLayoutParams(size(lp instanceof LinearLayout.LayoutParams ? lp
				: lp == null ? new LinearLayout.LayoutParams(w, h) : new LinearLayout.LayoutParams(lp), w, h, full));
	}

	public static void imageRLViewReset(View view, int w, int h, boolean full) {
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		view.setLayoutParams(size(lp instanceof RelativeLayout.LayoutParams ? lp
				: lp == null ? new RelativeLayout.LayoutParams(w, h) : new RelativeLayout.LayoutParams(lp), w, h, full));
	}

	/** full: fit the screen; otherwise the size itself, shrunk to the screen width if wider */
	private static ViewGroup.LayoutParams size(ViewGroup.LayoutParams lp, int w, int h, boolean full) {
		int width = Handler_System.getDisplayMetrics().get("width");
		int height = Handler_System.getDisplayMetrics().get("height");
		if (full && width > height) {
			lp.width = (int) (w * 1.0f / h * height);
			lp.height = height;
		} else if (full || w > width) {
			lp.width = width;
			lp.height = (int) (h * 1.0f / w * width);
		} else {
			lp.width = w;
			lp.height = h;
		}
		return lp;
	}

	/** scales the fixed sizes of views (in a FrameLayout) from the 480x800 design to the screen */
	public static void resetFLBack(View... views) {
		for (View view : views) {
			ViewGroup.LayoutParams lp = view.getLayoutParams();
			lp.width = lp.width > 0 ? (int) (lp.width * Handler_System.getWidthRoate()) : lp.width;
			lp.height = lp.height > 0 ? (int) (lp.height * Handler_System.getHeightRoate()) : lp.height;
			view.setLayoutParams(lp);
		}
	}

	/** the same for views in a RelativeLayout */
	public static void resetRLBack(View... views) {
		resetFLBack(views);
	}
}
