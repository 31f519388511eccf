/*
 * Crop widget that stacks a zoomable PhotoView under a CropOverlayView, taking them from inflated
 * children or creating them. Every matrix change of the photo passes the image's on-screen
 * rectangle to the overlay as its bounds, so the crop frame stays on the picture. getCroppedImage
 * maps the overlay's rectangle from screen coordinates back into bitmap pixels.
 */
package com.pc.knowledge.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.pc.knowledge.photoview.PhotoView;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * 切图控件: 子控件 PhotoView 显示图片, 其上的 CropOverlayView 是可移动、可缩放的裁剪框;
 * 布局里可以把这两个子控件写在它里面, 没有写时自己创建
 */
public class CropImageView extends FrameLayout {

	private PhotoView photoView;
	private CropOverlayView overlay;
	private Bitmap bitmap;

	public CropImageView(Context context) {
		super(context);
	}

	public CropImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		parts();
	}

	/**
	 * Runs its body once: when photoView is already set it returns at once, so every public method
	 * can call it even before inflation finishes. A created PhotoView goes in at index 0 so it
	 * lies under the overlay.
	 */
	private void parts() {
		if (photoView != null) {
			return;
		}
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child instanceof PhotoView) {
				photoView = (PhotoView) child;
			} else if (child instanceof CropOverlayView) {
				overlay = (CropOverlayView) child;
			}
		}
		if (photoView == null) {
			photoView = new PhotoView(getContext());
			addView(photoView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}
		if (overlay == null) {
			overlay = new CropOverlayView(getContext());
			addView(overlay, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}
		photoView.setOnMatrixChangeListener(new PhotoViewAttacher.OnMatrixChangedListener() {
			@Override
			public void onMatrixChanged(RectF rect) {
				overlay.setBounds(rect);
			}
		});
	}

	public void setImageBitmap(Bitmap bitmap) {
		parts();
		this.bitmap = bitmap;
		photoView.setImageBitmap(bitmap);
		// The old frame is dropped for a new picture, and the overlay bounds are refreshed from
		// the display rect when one exists yet.
		overlay.reset();
		RectF rect = photoView.getDisplayRect();
		if (rect != null) {
			overlay.setBounds(rect);
		}
	}

	public void setAspectRatio(int aspectX, int aspectY) {
		parts();
		overlay.setAspectRatio(aspectX, aspectY);
	}

	public void setFixedAspectRatio(boolean fixed) {
		parts();
		overlay.setFixedAspectRatio(fixed);
	}

	/**
	 * 裁剪框下的那部分图片
	 */
	public Bitmap getCroppedImage() {
		parts();
		RectF shown = photoView.getDisplayRect();
		// Without a displayed rectangle the whole bitmap is returned as an immutable copy.
		if (shown == null || shown.isEmpty()) {
			return bitmap.copy(bitmap.getConfig(), false);
		}
		RectF crop = overlay.getCropRect();
		// A frame wholly outside the shown image falls back to the whole image; otherwise crop is
		// cut down to the overlap.
		if (!crop.intersect(shown)) {
			crop.set(shown);
		}
		// Screen pixels become bitmap pixels, e.g. a 1000 px wide bitmap shown 500 px wide gives
		// scaleX 2, so a crop starting 50 px right of the image's left edge starts at x 100. x and
		// y are clamped into the bitmap and w and h to between 1 and what remains, so createBitmap
		// gets a region inside it.
		float scaleX = bitmap.getWidth() / shown.width();
		float scaleY = bitmap.getHeight() / shown.height();
		int x = Math.max(0, Math.min(bitmap.getWidth() - 1, Math.round((crop.left - shown.left) * scaleX)));
		int y = Math.max(0, Math.min(bitmap.getHeight() - 1, Math.round((crop.top - shown.top) * scaleY)));
		int w = Math.max(1, Math.min(bitmap.getWidth() - x, Math.round(crop.width() * scaleX)));
		int h = Math.max(1, Math.min(bitmap.getHeight() - y, Math.round(crop.height() * scaleY)));
		return Bitmap.createBitmap(bitmap, x, y, w, h);
	}
}
