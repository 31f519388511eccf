/*
 * Static view helpers: hiding the soft keyboard, and resizing a view's layout params so it fills a
 * width while keeping the aspect ratio of a known size.
 */
package com.pc.knowledge.util;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

public class Handler_Ui {

	public static void hideSoftKeyboard(View view) {
		InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	public static void resetRLBack(View view) {
		ViewGroup.LayoutParams params = view.getLayoutParams();
		// Only fixed pixel sizes are scaled. MATCH_PARENT and WRAP_CONTENT are negative constants,
		// so they fail the check and the view is left alone.
		if (params != null && params.width > 0 && params.height > 0) {
			int screen = view.getResources().getDisplayMetrics().widthPixels;
			// The height is scaled before the width is overwritten. For example, 200x100 on a
			// 1080-pixel-wide screen becomes 1080x540.
			params.height = params.height * screen / params.width;
			params.width = screen;
			view.setLayoutParams(params);
		}
	}

	public static void imageLLViewReset(View view, int width, int height, boolean full) {
		imageLLViewReset(view, width, height, view.getResources().getDisplayMetrics().widthPixels, full);
	}

	public static void imageLLViewReset(View view, int width, int height, int max_w, boolean full) {
		// The view's existing LinearLayout params are kept when present; otherwise new ones are
		// made.
		LinearLayout.LayoutParams params = view.getLayoutParams() instanceof LinearLayout.LayoutParams ? (LinearLayout.LayoutParams) view
				.getLayoutParams() : new LinearLayout.LayoutParams(width, height);
		// When full is false, or width is 0, the given size is applied as is; the check on width
		// also avoids dividing by zero.
		if (full && width > 0) {
			if (max_w <= 0) {
				max_w = view.getResources().getDisplayMetrics().widthPixels;
			}
			// For example, 400x300 with max_w 800 becomes 800x600.
			height = height * max_w / width;
			width = max_w;
		}
		params.width = width;
		params.height = height;
		view.setLayoutParams(params);
	}
}
