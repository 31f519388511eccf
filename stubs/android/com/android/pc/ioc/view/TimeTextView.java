// Stand-in for the IOC framework's countdown text (com.android.pc.ioc.view.TimeTextView): shows the time left as mm:ss,
// refreshed by the TimeEntity tick.
package com.android.pc.ioc.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.android.pc.ioc.event.EventBus;
import com.android.pc.ioc.util.TimeEntity;

public class TimeTextView extends TextView {

	public interface Finish {
		void finished(View v);
	}

	private long startTime, limitTime;
	private Finish finish;

	public TimeTextView(Context context) {
		super(context);
	}

	public TimeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setLimtTime(long startTime, long limitTime) {
		this.startTime = startTime;
		this.limitTime = limitTime;
		showTime();
	}

	public void setFinish(Finish finish) {
		this.finish = finish;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		EventBus.getDefault().unregister(this);
	}

	public void onEventMainThread(TimeEntity entity) {
		showTime();
	}

	private void showTime() {
		long left = Math.max(0, startTime + limitTime - System.currentTimeMillis());
		setText(String.format("%02d:%02d", left / 60000, left / 1000 % 60));
		if (left == 0 && finish != null) {
			Finish f = finish;
			finish = null;
			f.finished(this);
		}
	}
}
