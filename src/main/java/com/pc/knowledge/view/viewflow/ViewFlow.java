/*
 * Builds a horizontal pager where each adapter item becomes a full-width child laid side by side,
 * and the current page is shown by scrolling. Touches drag the scroll, then snapToScreen animates
 * to a page with a Scroller driven by scrollRunnable. currentScreen is the page being settled on.
 * The optional FlowIndicator gets every scroll change and every page switch.
 */
package com.pc.knowledge.view.viewflow;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.Scroller;

/**
 * 横向滑动翻页的控件，页面由Adapter提供
 */
public class ViewFlow extends ViewGroup {

	public interface ViewSwitchListener {
		void onSwitched(View view, int position);
	}

	private Adapter adapter;
	private int currentScreen = 0;
	private FlowIndicator indicator;
	private Scroller scroller;
	private VelocityTracker velocityTracker;
	private float lastMotionX, downX, downY;
	private boolean dragging;
	private int touchSlop, minVelocity;

	/**
	 * Runs once per animation frame, stepping the scroll until the Scroller finishes.
	 */
	private Runnable scrollRunnable = new Runnable() {
		@Override
		public void run() {
			if (scroller.computeScrollOffset()) {
				scrollTo(scroller.getCurrX(), scroller.getCurrY());
				postOnAnimation(this);
			}
		}
	};

	/**
	 * Any adapter data change rebuilds every page view.
	 */
	private DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			resetViews();
		}

		@Override
		public void onInvalidated() {
			resetViews();
		}
	};

	public ViewFlow(Context context) {
		this(context, null);
	}

	public ViewFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		ViewConfiguration configuration = ViewConfiguration.get(context);
		touchSlop = configuration.getScaledTouchSlop();
		// A fling must reach four times the system's minimum speed to count as a page flip.
		minVelocity = configuration.getScaledMinimumFlingVelocity() * 4;
	}

	public void setAdapter(Adapter adapter) {
		if (this.adapter != null) {
			// The old adapter is unregistered so its changes no longer rebuild this view.
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		currentScreen = 0;
		resetViews();
	}

	public void setFlowIndicator(FlowIndicator flowIndicator) {
		indicator = flowIndicator;
		indicator.setViewFlow(this);
	}

	public int getViewsCount() {
		return getChildCount();
	}

	private void resetViews() {
		removeAllViews();
		int count = adapter == null ? 0 : adapter.getCount();
		for (int i = 0; i < count; i++) {
			// Pages are created fresh each time without recycling old views.
			addView(adapter.getView(i, null, this));
		}
		// Keeps the current page in range after the count changes. An empty adapter gives min(n,
		// -1) = -1, which max turns into 0.
		currentScreen = Math.max(0, Math.min(currentScreen, count - 1));
		scrollTo(currentScreen * getWidth(), 0);
		if (indicator != null) {
			// When empty, the indicator is sent page 0 with a null view.
			indicator.onSwitched(getChildAt(currentScreen), currentScreen);
		}
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = 0;
		// Every page gets exactly the flow's width.
		int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		boolean exactHeight = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.measure(childWidthSpec, exactHeight ? heightMeasureSpec
					: getChildMeasureSpec(heightMeasureSpec, 0, child.getLayoutParams().height));
			height = Math.max(height, child.getMeasuredHeight());
		}
		setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(i * width, 0, (i + 1) * width, child.getMeasuredHeight());
		}
		// After a size change, the scroll is re-aligned to the current page unless an animation is
		// still running.
		if (changed && scroller.isFinished()) {
			scrollTo(currentScreen * width, 0);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastMotionX = ev.getX();
			downY = ev.getY();
			// Touching while the page still moves is intercepted at once, so the drag can catch
			// it.
			dragging = !scroller.isFinished();
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = Math.abs(ev.getX() - downX);
			// Takes over only for a mostly horizontal move past touch slop, and stops the parent
			// from intercepting, so vertical scrolling reaches children and outer views.
			if (dx > touchSlop && dx > Math.abs(ev.getY() - downY)) {
				dragging = true;
				lastMotionX = ev.getX();
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			break;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (getChildCount() == 0) {
			return false;
		}
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(ev);
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Touching down stops the snap animation where it is, so the drag continues from the
			// current position.
			if (!scroller.isFinished()) {
				scroller.forceFinished(true);
			}
			lastMotionX = ev.getX();
			break;
		case MotionEvent.ACTION_MOVE:
			int delta = (int) (lastMotionX - ev.getX());
			lastMotionX = ev.getX();
			int max = (getChildCount() - 1) * getWidth();
			// The scroll is clamped between the first and last page, so dragging can't go past
			// either end.
			scrollTo(Math.max(0, Math.min(max, getScrollX() + delta)), 0);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			velocityTracker.computeCurrentVelocity(1000);
			int velocity = (int) velocityTracker.getXVelocity();
			// Without a fast fling, the page nearest the scroll position wins: width 1000 and
			// scrollX 1400 give (1400 + 500) / 1000 = 1. The max with 1 avoids dividing by zero.
			int target = (getScrollX() + getWidth() / 2) / Math.max(1, getWidth());
			// Positive velocity means the finger moved right, so a fast fling goes back one page;
			// a negative one goes forward. This happens only when such a page exists.
			if (velocity > minVelocity && currentScreen > 0) {
				target = currentScreen - 1;
			} else if (velocity < -minVelocity && currentScreen < getChildCount() - 1) {
				target = currentScreen + 1;
			}
			snapToScreen(target);
			velocityTracker.recycle();
			velocityTracker = null;
			dragging = false;
			break;
		}
		return true;
	}

	private void snapToScreen(int screen) {
		screen = Math.max(0, Math.min(screen, getChildCount() - 1));
		int delta = screen * getWidth() - getScrollX();
		// Animation time is 2 ms per pixel, so a 400px move takes 800 ms.
		scroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta) * 2);
		boolean switched = screen != currentScreen;
		currentScreen = screen;
		// Removing the callback first keeps a single frame loop running when snaps overlap.
		removeCallbacks(scrollRunnable);
		postOnAnimation(scrollRunnable);
		if (switched && indicator != null) {
			indicator.onSwitched(getChildAt(screen), screen);
		}
	}

	@Override
	protected void onScrollChanged(int h, int v, int oldh, int oldv) {
		super.onScrollChanged(h, v, oldh, oldv);
		if (indicator != null) {
			// Called for drag, animation and layout scrolls alike, so the indicator follows every
			// movement.
			indicator.onScrolled(h, v, oldh, oldv);
		}
	}
}
