/*
 * Helpers for bitmaps: two ways to choose a decode sample size from measured bounds, and JPEG
 * compression to a file under a size target.
 */
package com.pc.knowledge.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapCache {

	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		int inSampleSize = 1;
		// Uses the smaller rounded ratio, e.g. 2000 wide by 1000 high for 500 by 500 gives height
		// ratio 2 and width ratio 4, so 2.
		if (options.outHeight > reqHeight || options.outWidth > reqWidth) {
			int heightRatio = Math.round((float) options.outHeight / reqHeight);
			int widthRatio = Math.round((float) options.outWidth / reqWidth);
			inSampleSize = Math.max(1, Math.min(heightRatio, widthRatio));
		}
		return inSampleSize;
	}

	public static int computeSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
		double w = options.outWidth, h = options.outHeight;
		// -1 means no limit; with a pixel cap, e.g. 4000 by 3000 and 1,000,000 pixels, sqrt(12) is
		// about 3.46, so lower is 4.
		int lower = maxNumOfPixels == -1 ? 1 : (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
		int upper = minSideLength == -1 ? 128 : (int) Math.min(Math.floor(w / minSideLength), Math.floor(h / minSideLength));
		int initial = upper < lower ? lower : upper;
		if (maxNumOfPixels == -1 && minSideLength == -1) {
			initial = 1;
		} else if (minSideLength == -1) {
			initial = lower;
		}
		// Results up to 8 round up to a power of two, larger ones to a multiple of 8: initial 5
		// gives 8, initial 10 gives 16.
		if (initial <= 8) {
			int size = 1;
			while (size < initial) {
				size <<= 1;
			}
			return size;
		}
		return (initial + 7) / 8 * 8;
	}

	public static void compressBmpToFile(Bitmap bmp, File file) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int quality = 80;
		bmp.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		// Lowers quality by 10 from 80 while the output is over 200 KB, stopping at 10; e.g. a 300
		// KB result at 80 is retried at 70, then 60 and so on.
		while (baos.size() / 1024 > 200 && quality > 10) {
			baos.reset();
			quality -= 10;
			bmp.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		}
		try {
			FileOutputStream fos = new FileOutputStream(file);
			try {
				fos.write(baos.toByteArray());
				fos.flush();
			} finally {
				fos.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
