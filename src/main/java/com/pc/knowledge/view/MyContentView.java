/*
 * LinearLayout that lets an optional Touch callback decide, on ACTION_DOWN only, whether to take a
 * gesture away from its children; other events, or no callback, use the default interception.
 */
package com.pc.knowledge.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class MyContentView extends LinearLayout {

	private Touch touch;

	public Touch getTouch() {
		return touch;
	}

	public void setTouch(Touch touch) {
		this.touch = touch;
	}

	public interface Touch {
		boolean touch();
	}

	public MyContentView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MyContentView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN && touch != null) {
			// Returning true here makes the layout intercept the whole gesture from its children.
			return touch.touch();
		}
		return super.onInterceptTouchEvent(ev);
	}
	
}
