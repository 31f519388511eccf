// Stand-in for com.filippudak's ProgressPieView: a circle filled like a pie up to the progress, with a text in the middle.
package com.filippudak.ProgressPieView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class ProgressPieView extends View {

	private int progress;
	private String text;
	private Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF oval = new RectF();

	public ProgressPieView(Context context) {
		this(context, null);
	}

	/**
	 * The attributes are passed to View but not read, unlike the library, which takes its colors
	 * and sizes from XML; here they stay fixed until the setters change them.
	 */
	public ProgressPieView(Context context, AttributeSet attrs) {
		super(context, attrs);
		progressPaint.setColor(Color.GRAY);
		strokePaint.setColor(Color.LTGRAY);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeWidth(3);
		textPaint.setColor(Color.WHITE);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(24);
	}

	public void setProgress(int progress) {
		this.progress = Math.max(0, Math.min(100, progress));
		invalidate();
	}

	public void setText(String text) {
		this.text = text;
		invalidate();
	}

	public void setProgressColor(int color) {
		progressPaint.setColor(color);
		invalidate();
	}

	public void setStrokeColor(int color) {
		strokePaint.setColor(color);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float size = Math.min(getWidth(), getHeight()) - strokePaint.getStrokeWidth();
		float left = (getWidth() - size) / 2, top = (getHeight() - size) / 2;
		oval.set(left, top, left + size, top + size);
		canvas.drawArc(oval, -90, progress * 360 / 100f, true, progressPaint);
		canvas.drawOval(oval, strokePaint);
		if (text != null) {
			canvas.drawText(text, getWidth() / 2f, getHeight() / 2f - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
		}
	}
}
