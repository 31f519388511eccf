/*
 * Thin subclass of the photoview library's zoomable image view with both constructors passed
 * straight through; CropImageView finds children of this type.
 */
package com.pc.knowledge.photoview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 可缩放的图片控件(photoview 库的 PhotoView)
 */
public class PhotoView extends uk.co.senab.photoview.PhotoView {

	public PhotoView(Context context) {
		super(context);
	}

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
