/*
 * Draws one dot per ViewFlow page and a highlighted dot that slides with the flow's horizontal
 * scroll. ViewFlow feeds it scroll positions through onScrolled and page changes through
 * onSwitched; both redraw it.
 */
package com.pc.knowledge.view.viewflow;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * ViewFlow的圆点指示器，当前页的圆点随滑动移动
 */
public class CircleFlowIndicator extends View implements FlowIndicator {

	private ViewFlow viewFlow;
	private float radius;
	private int currentScroll = 0;
	private Paint activePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint inactivePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CircleFlowIndicator(Context context) {
		this(context, null);
	}

	public CircleFlowIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		// A 3dp radius; the spacing between dot centers is four radii.
		radius = 3 * getResources().getDisplayMetrics().density;
		activePaint.setColor(0xffffffff);
		inactivePaint.setColor(0x66ffffff);
	}

	@Override
	public void setViewFlow(ViewFlow view) {
		viewFlow = view;
		currentScroll = view.getScrollX();
		requestLayout();
		invalidate();
	}

	@Override
	public void onScrolled(int h, int v, int oldh, int oldv) {
		currentScroll = h;
		invalidate();
	}

	@Override
	public void onSwitched(View view, int position) {
		if (viewFlow != null && viewFlow.getWidth() > 0) {
			// Snaps straight to the page's scroll position, since the animated scroll only reports
			// positions as it runs.
			currentScroll = position * viewFlow.getWidth();
		}
		requestLayout();
		invalidate();
	}

	private int count() {
		return viewFlow == null ? 0 : viewFlow.getViewsCount();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = count();
		if (count == 0) {
			return;
		}
		float step = radius * 4;
		// Centers the row of dots. With a 6px radius (24px step), 3 pages and a width of 200, left
		// = (200 - 48) / 2 = 76, so the dots sit at 76, 100 and 124.
		float left = (getWidth() - (count - 1) * step) / 2;
		float y = getHeight() / 2f;
		for (int i = 0; i < count; i++) {
			canvas.drawCircle(left + i * step, y, radius, inactivePaint);
		}
		// The scroll is turned into a page fraction. Halfway between pages 0 and 1, the offset is
		// 0.5, so the active dot is drawn at 88.
		float offset = viewFlow.getWidth() == 0 ? 0 : (float) currentScroll / viewFlow.getWidth();
		canvas.drawCircle(left + offset * step, y, radius, activePaint);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int count = count();
		int width = (int) (count * radius * 4) + getPaddingLeft() + getPaddingRight();
		// Height is one diameter plus padding plus 1px.
		int height = (int) (radius * 2) + getPaddingTop() + getPaddingBottom() + 1;
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}
}
