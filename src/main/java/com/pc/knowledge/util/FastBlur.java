/*
 * Blurs a bitmap with two box-blur passes over an ARGB pixel array: first along rows, then along
 * columns. Each pass reads from its input array and writes into a new one, so pixels already
 * averaged never feed the same pass.
 */
package com.pc.knowledge.util;

import android.graphics.Bitmap;

public class FastBlur {

	public static Bitmap doBlur(Bitmap sentBitmap, int radius, boolean canReuseInBitmap) {
		// The caller's bitmap is changed in place only when reuse is allowed and it is mutable;
		// otherwise an ARGB_8888 copy is blurred.
		Bitmap bitmap = canReuseInBitmap && sentBitmap.isMutable() ? sentBitmap : sentBitmap.copy(Bitmap.Config.ARGB_8888, true);
		// A radius below 1 returns the bitmap untouched, although it may be the copy.
		if (radius < 1) {
			return bitmap;
		}
		int w = bitmap.getWidth(), h = bitmap.getHeight();
		int[] pix = new int[w * h];
		bitmap.getPixels(pix, 0, w, 0, 0, w, h);
		pix = blur(pix, w, h, radius, 1, w);
		// Running the pass again with the roles swapped (step w, lineStep 1) walks down columns,
		// which turns the two 1-D blurs into a 2-D box blur.
		pix = blur(pix, h, w, radius, w, 1);
		bitmap.setPixels(pix, 0, w, 0, 0, w, h);
		return bitmap;
	}

	private static int[] blur(int[] src, int len, int lines, int radius, int step, int lineStep) {
		int[] dst = new int[src.length];
		for (int line = 0; line < lines; line++) {
			int start = line * lineStep;
			for (int i = 0; i < len; i++) {
				int a = 0, r = 0, g = 0, b = 0, n = 0;
				// The window is clipped at the edges, and n counts only the pixels really summed.
				// With radius 2 at i=0, only k=0..2 are read, so n=3.
				for (int k = Math.max(0, i - radius); k <= Math.min(len - 1, i + radius); k++) {
					int p = src[start + k * step];
					a += p >>> 24;
					r += (p >> 16) & 0xff;
					g += (p >> 8) & 0xff;
					b += p & 0xff;
					n++;
				}
				dst[start + i * step] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | b / n;
			}
		}
		return dst;
	}
}
