/*
 * A horizontal countdown of two minute digits, a separator image and two second digits, built in
 * code by initView. hourView and hourView2 show the minutes, and minView and minView2 show the
 * seconds. setLimtTime or setEndTime store a start instant and a duration in milliseconds and
 * render at once. While the view is attached, each TimeEntity event from the default EventBus
 * renders it again. When the deadline passes, the Finish callback is called and then cleared.
 */
package com.pc.knowledge.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.pc.ioc.event.EventBus;
import com.android.pc.ioc.util.TimeEntity;
import com.pc.knowledge.R;

public class TimeTextView extends LinearLayout {

	public interface ShowText {
		CharSequence show(String time);
	}

	TextView hourView;
	TextView hourView2;
	ImageView imView;
	TextView minView;
	TextView minView2;
	private ShowText showText;

	public ShowText getShowText() {
		return showText;
	}

	public void setShowText(ShowText showText) {
		this.showText = showText;
	}

	public TimeTextView(Context context) {
		super(context);
		initView();
	}

	public TimeTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	public TimeTextView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		// initView already ran inside the delegated constructor, so this runs it a second time.
		initView();
	}

	public void initView() {
		// Clearing first keeps one set of five children when initView is called twice.
		removeAllViews();
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		int textColor = Color.parseColor("#949494");
		hourView = new TextView(getContext());
		hourView.setBackgroundResource(R.drawable.time);
		hourView.setTextColor(textColor);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Layout margins are in raw pixels, not dp.
		lp.leftMargin = 5;
		addView(hourView, lp);
		hourView2 = new TextView(getContext());
		hourView2.setBackgroundResource(R.drawable.time);
		hourView2.setTextColor(textColor);
		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp2.leftMargin = 5;
		addView(hourView2, lp2);

		imView = new ImageView(getContext());
		imView.setImageResource(R.drawable.time_dian);
		LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp3.leftMargin = 5;
		addView(imView, lp3);

		minView = new TextView(getContext());
		minView.setBackgroundResource(R.drawable.time);
		minView.setTextColor(textColor);
		LinearLayout.LayoutParams lp4 = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp4.leftMargin = 5;
		addView(minView, lp4);
		minView2 = new TextView(getContext());
		minView2.setBackgroundResource(R.drawable.time);
		minView2.setTextColor(textColor);
		LinearLayout.LayoutParams lp5 = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp5.leftMargin = 5;
		addView(minView2, lp5);
	}

	EventBus eventBus = EventBus.getDefault();

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		eventBus.register(this);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		eventBus.unregister(this);
	}

	/**
	 * While either value is zero, showTime returns without drawing anything.
	 */
	private long startTime = 0;
	private long limitTime = 0;

	public void setLimtTime(long startTime, long limitTime) {
		this.startTime = startTime;
		this.limitTime = limitTime;
		showTime();
	}

	public void setEndTime(long startTime, long endTime) {
		this.startTime = startTime;
		// The end instant becomes a duration; start 1000 and end 61000 give a limit of 60000 ms.
		this.limitTime = endTime - startTime;
		showTime();
	}

	public void onEventMainThread(TimeEntity timeEntity) {
		showTime();
	}

	private void showTime() {
		if (startTime == 0 || limitTime == 0) {
			return;
		}
		// Example: start 100000, limit 90000, now 115000 gives 75000 ms, shown as 01 and 15.
		long time = startTime + limitTime - System.currentTimeMillis();
		if (time < 0) {
			if (finish != null) {
				finish.finished(this);
			}
			// Clearing finish means the callback runs once; later events still return here because
			// the time stays negative. Exactly zero is not negative and shows 00 00.
			finish = null;
			return;
		}
		String min = minutes(time);
		String sec = seconds(time);
		hourView.setVisibility(View.GONE);
		hourView2.setVisibility(View.GONE);
		minView.setVisibility(View.GONE);
		minView2.setVisibility(View.GONE);
		// The length-1 branch below writes the same 0 and 0 for this case.
		if (min.equals("0")) {
			hourView.setVisibility(View.VISIBLE);
			hourView.setText("0");
			hourView2.setVisibility(View.VISIBLE);
			hourView2.setText("0");
		}
		// With three or more minute digits, all but the last go into hourView; 125 minutes shows
		// 12 and 5.
		if (min.length() >= 2) {
			hourView.setVisibility(View.VISIBLE);
			hourView.setText(min.substring(0, min.length() - 1));
			hourView2.setVisibility(View.VISIBLE);
			hourView2.setText(min.charAt(min.length() - 1) + "");
		}
		if (min.length() == 1) {
			hourView.setVisibility(View.VISIBLE);
			hourView.setText("0");
			hourView2.setVisibility(View.VISIBLE);
			hourView2.setText(min + "");
		}
		// Seconds are always 0 to 59, so one of these two branches applies and pads a single digit
		// with 0.
		if (sec.length() == 2) {
			minView.setVisibility(View.VISIBLE);
			minView.setText(sec.charAt(0) + "");
			minView2.setVisibility(View.VISIBLE);
			minView2.setText(sec.charAt(1) + "");
		}
		if (sec.length() == 1) {
			minView.setVisibility(View.VISIBLE);
			minView.setText("0");
			minView2.setVisibility(View.VISIBLE);
			minView2.setText(sec + "");
		}
	}

	public interface Finish {
		void finished(View view);
	}

	private Finish finish;

	public Finish getFinish() {
		return finish;
	}

	public void setFinish(Finish finish) {
		this.finish = finish;
	}

	/**
	 * 获得分钟
	 */
	public String minutes(long mss) {
		// Whole minutes, not capped at 60; 3725000 ms gives 62.
		long minutes = mss / (1000 * 60);
		return minutes + "";
	}

	/**
	 * 获得秒
	 */
	public String seconds(long mss) {
		// Seconds within the current minute; 3725000 % 60000 is 5000, which gives 5.
		long seconds = (mss % (1000 * 60)) / 1000;
		return seconds + "";
	}

	/**
	 * 根据时间差计算 时间
	 */
	public String formatDuring(long mss) {
		// Builds a day, hour, minute and second string that leaves out zero units. 90061000 ms
		// gives 1天1小时1分1秒, and anything under a second gives an empty string.
		long days = mss / (1000 * 60 * 60 * 24);
		long hours = (mss % (1000 * 60 * 60 * 24)) / (1000 * 60 * 60);
		long minutes = (mss % (1000 * 60 * 60)) / (1000 * 60);
		long seconds = (mss % (1000 * 60)) / 1000;
		String time = "";
		if (seconds != 0) {
			time = seconds + "秒";
		}
		if (minutes != 0) {
			time = minutes + "分" + time;
		}
		if (hours != 0) {
			time = hours + "小时" + time;
		}
		if (days != 0) {
			time = days + "天" + time;
		}
		return time;
	}
}
