/*
 * Fades in an image only the first time its URI finishes loading in this process; later loads of
 * the same URI appear without animation. The set is static and synchronized, so every listener
 * instance shares it.
 */
package com.pc.knowledge.util;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

	private static final Set<String> displayedImages = Collections.synchronizedSet(new HashSet<String>());

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		// add returns false for a URI already seen, which skips the 500 ms fade.
		if (loadedImage != null && displayedImages.add(imageUri)) {
			FadeInBitmapDisplayer.animate((ImageView) view, 500);
		}
	}
}
