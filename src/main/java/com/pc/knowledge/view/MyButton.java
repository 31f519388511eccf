/*
 * A button that counts down on each TimeEntity event from the default EventBus, showing its
 * original label plus the remaining seconds in parentheses, and calls the Finish callback when the
 * count runs out. It listens only while attached.
 */
package com.pc.knowledge.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.android.pc.ioc.event.EventBus;
import com.android.pc.ioc.util.TimeEntity;

public class MyButton extends Button {
	EventBus eventBus = EventBus.getDefault();

	public MyButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MyButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Both the attach text and the first event show 60; the last number shown is 1.
	 */
	private int limit = 60;
	private String title = "";

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		eventBus.register(this);
		title = getText().toString();
		setText(title+"("+limit+"s)");
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		eventBus.unregister(this);
	}

	public void onEventMainThread(TimeEntity timeEntity) {
		// At 0 the next event drops limit to -1 and fires the callback; later events keep
		// decreasing it, so it fires once.
		if (limit <= 0) {
			limit--;
			if (limit == -1 && finish != null) {
				finish.finished(null);
			}
			return;
		}
		setText(title+"("+(limit)+"s)");
		limit--;
	}

	private com.android.pc.ioc.view.TimeTextView.Finish finish;

	public com.android.pc.ioc.view.TimeTextView.Finish getFinish() {
		return finish;
	}

	public void setFinish(com.android.pc.ioc.view.TimeTextView.Finish finish) {
		this.finish = finish;
	}
}
