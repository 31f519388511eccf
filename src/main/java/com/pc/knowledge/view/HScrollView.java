/*
 * A ScrollView whose height follows its first child but is capped at one third of the screen
 * height, which is read once at construction; a child measuring zero still gets the full third.
 */
package com.pc.knowledge.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

import com.android.pc.util.Handler_System;

public class HScrollView extends ScrollView {

	public HScrollView(Context context) {
		super(context);
		getH();
	}

	public HScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getH();
	}

	public HScrollView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		getH();
	}
	int maxHeight =0;
	public void getH() {
		maxHeight = Handler_System.getDisplayMetrics().get("height");
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		View child = getChildAt(0);
		// The plain height size has zero mode bits, so it acts as an UNSPECIFIED spec and the
		// child reports its natural height before clamping.
		child.measure(widthMeasureSpec, height);
		int child_height = child.getMeasuredHeight();
		if (child_height == 0) {
			// Example: with a 1920 screen height the cap is 640, so a child of 0 or 900 becomes
			// 640, while 400 stays 400.
			child_height = maxHeight / 3;
		} else {
			if (child_height > maxHeight / 3) {
				child_height = maxHeight / 3;
			}
		}
		setMeasuredDimension(width, child_height);
	}

	
}
