/*
 * Builds a centered row of a small spinner and a loading label, sized in dp, for use as a list
 * footer.
 */
package com.pc.knowledge.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 列表底部的加载中视图
 */
public class LoadingView extends LinearLayout {

	public LoadingView(Context context) {
		this(context, null);
	}

	public LoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER);
		// 10dp of padding is converted to pixels, so on a density-2 screen it is 20px.
		int padding = (int) (10 * getResources().getDisplayMetrics().density);
		setPadding(padding, padding, padding, padding);
		ProgressBar progress = new ProgressBar(context);
		int size = (int) (20 * getResources().getDisplayMetrics().density);
		addView(progress, new LayoutParams(size, size));
		TextView text = new TextView(context);
		text.setText("加载中...");
		text.setPadding(padding, 0, 0, 0);
		addView(text);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// When hidden with GONE, the view reports 0x0, so a list row holding it shrinks to
		// nothing.
		if (getVisibility() == GONE) {
			setMeasuredDimension(0, 0);
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
}
