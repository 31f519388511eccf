/*
 * Crop frame view that dims everything outside rect and draws a white border around it. rect is
 * built lazily by ensure as 80% of the allowed area, centred, and shrunk to aspectX:aspectY when
 * fixed; the allowed area is the view intersected with bounds, the image rectangle given by
 * CropImageView. A touch-down picks a mode from where it lands, and later moves either shift the
 * frame or move its edges, undoing any step that leaves the area or drops below the minimum size.
 */
package com.pc.knowledge.cropper;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 裁剪框: 拖动框内移动, 拖动边或角改变大小, 不超出图片显示的范围
 */
public class CropOverlayView extends View {

	/**
	 * Edge flags are bits so a corner touch combines two, e.g. LEFT | TOP = 6; MOVE is used only
	 * when no edge is hit.
	 */
	private static final int MOVE = 1, LEFT = 2, TOP = 4, RIGHT = 8, BOTTOM = 16;

	private RectF rect = new RectF();
	private RectF bounds = new RectF();
	private int aspectX = 1, aspectY = 1;
	private boolean fixed = false;
	private int mode = 0;
	private float lastX, lastY;
	/**
	 * touch is the 24 dp grab distance around each edge and minSize the 40 dp smallest side, both
	 * in pixels after the density conversion in the constructor.
	 */
	private float touch, minSize;
	private Paint dim = new Paint();
	private Paint border = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CropOverlayView(Context context) {
		this(context, null);
	}

	public CropOverlayView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		touch = 24 * density;
		minSize = 40 * density;
		dim.setColor(Color.argb(150, 0, 0, 0));
		border.setColor(Color.WHITE);
		border.setStyle(Paint.Style.STROKE);
		border.setStrokeWidth(2 * density);
	}

	/**
	 * A frame larger than the new area is dropped so ensure rebuilds it; a smaller one is only
	 * shifted back inside.
	 */
	void setBounds(RectF shown) {
		bounds.set(shown);
		if (rect.isEmpty()) {
			invalidate();
			return;
		}
		RectF area = area();
		if (rect.width() > area.width() || rect.height() > area.height()) {
			rect.setEmpty();
		} else {
			keepInside(area);
		}
		invalidate();
	}

	void reset() {
		rect.setEmpty();
		invalidate();
	}

	/**
	 * Non-positive values are ignored, which keeps the ratio divisions in ensure and drag from
	 * dividing by zero.
	 */
	void setAspectRatio(int aspectX, int aspectY) {
		if (aspectX > 0 && aspectY > 0) {
			this.aspectX = aspectX;
			this.aspectY = aspectY;
			reset();
		}
	}

	void setFixedAspectRatio(boolean fixed) {
		this.fixed = fixed;
		reset();
	}

	/**
	 * Returns a copy, so CropImageView can intersect it without changing the frame; it is empty
	 * while the view has no area.
	 */
	RectF getCropRect() {
		ensure();
		return new RectF(rect);
	}

	private RectF area() {
		RectF area = new RectF(0, 0, getWidth(), getHeight());
		// With no bounds the whole view is allowed; bounds that miss the view give an empty area,
		// and ensure then builds no frame.
		if (!bounds.isEmpty() && !area.intersect(bounds)) {
			area.setEmpty();
		}
		return area;
	}

	private void ensure() {
		RectF area = area();
		if (!rect.isEmpty() || area.isEmpty()) {
			return;
		}
		// Example: an 800 x 600 area with fixed 1:1 gives w 640 and h 480; 640 / 1 is more than
		// 480, so w becomes 480 and the frame is a 480 x 480 square centred in the area.
		float w = area.width() * 0.8f, h = area.height() * 0.8f;
		if (fixed) {
			float ratio = (float) aspectX / aspectY;
			if (w / ratio <= h) {
				h = w / ratio;
			} else {
				w = h * ratio;
			}
		}
		rect.set(area.centerX() - w / 2, area.centerY() - h / 2, area.centerX() + w / 2, area.centerY() + h / 2);
	}

	private void keepInside(RectF area) {
		// The first offset pushes the frame right or down when it sticks out on the left or top,
		// the second pulls it left or up when it sticks out on the right or bottom.
		rect.offset(Math.max(0, area.left - rect.left), Math.max(0, area.top - rect.top));
		rect.offset(Math.min(0, area.right - rect.right), Math.min(0, area.bottom - rect.bottom));
	}

	private int hit(float x, float y) {
		int m = 0;
		boolean inX = x > rect.left - touch && x < rect.right + touch;
		boolean inY = y > rect.top - touch && y < rect.bottom + touch;
		// Left is checked before right and top before bottom, so a touch near both edges of a
		// small frame takes the left or top one.
		if (inY && Math.abs(x - rect.left) < touch) {
			m |= LEFT;
		} else if (inY && Math.abs(x - rect.right) < touch) {
			m |= RIGHT;
		}
		if (inX && Math.abs(y - rect.top) < touch) {
			m |= TOP;
		} else if (inX && Math.abs(y - rect.bottom) < touch) {
			m |= BOTTOM;
		}
		if (m == 0 && rect.contains(x, y)) {
			m = MOVE;
		}
		return m;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX(), y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			ensure();
			mode = hit(x, y);
			lastX = x;
			lastY = y;
			if (mode != 0 && getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			// A touch that hits nothing returns false so the PhotoView beneath gets the gesture
			// for zoom and pan; a hit asks the parent not to intercept the rest of it.
			return mode != 0;
		case MotionEvent.ACTION_MOVE:
			if (mode == 0) {
				return false;
			}
			drag(x - lastX, y - lastY);
			lastX = x;
			lastY = y;
			invalidate();
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mode = 0;
			return true;
		}
		return false;
	}

	private void drag(float dx, float dy) {
		RectF area = area();
		if (mode == MOVE) {
			rect.offset(dx, dy);
			keepInside(area);
			return;
		}
		RectF old = new RectF(rect);
		if ((mode & LEFT) != 0) {
			rect.left += dx;
		}
		if ((mode & RIGHT) != 0) {
			rect.right += dx;
		}
		if ((mode & TOP) != 0) {
			rect.top += dy;
		}
		if ((mode & BOTTOM) != 0) {
			rect.bottom += dy;
		}
		// With a fixed ratio a horizontal edge drag sets the height from the new width, moving the
		// top when TOP is held and otherwise the bottom; a purely vertical drag sets the width
		// from the height, e.g. ratio 2 and a 100 px high frame give 200 px.
		if (fixed) {
			float ratio = (float) aspectX / aspectY;
			if ((mode & (LEFT | RIGHT)) != 0) {
				float h = rect.width() / ratio;
				if ((mode & TOP) != 0) {
					rect.top = rect.bottom - h;
				} else {
					rect.bottom = rect.top + h;
				}
			} else {
				rect.right = rect.left + rect.height() * ratio;
			}
		}
		// The minimum side is minSize capped by the area's smaller side so a small image still
		// allows a frame; the area gets a 1 px tolerance so a frame lying on its edge still
		// passes, and a step breaking either rule is undone from old.
		float min = Math.min(minSize, Math.min(area.width(), area.height()));
		area.inset(-1, -1);
		if (rect.width() < min || rect.height() < min || !area.contains(rect)) {
			rect.set(old);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		ensure();
		if (rect.isEmpty()) {
			return;
		}
		// Four bands cover the parts above, below, left and right of the frame.
		canvas.drawRect(0, 0, getWidth(), rect.top, dim);
		canvas.drawRect(0, rect.bottom, getWidth(), getHeight(), dim);
		canvas.drawRect(0, rect.top, rect.left, rect.bottom, dim);
		canvas.drawRect(rect.right, rect.top, getWidth(), rect.bottom, dim);
		canvas.drawRect(rect, border);
	}
}
