/*
 * Static helpers: a network connectivity check, recursive copying of bundled assets into the
 * external image cache folder, and three ways of rendering a view into a bitmap.
 */
package com.pc.knowledge.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import com.android.pc.ioc.image.ImageCache;
import com.pc.knowledge.app.App;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Util {

	public static boolean isNetworkConnected() {
		ConnectivityManager manager = (ConnectivityManager) App.app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// No active network counts as not connected.
		return info != null && info.isConnected();
	}

	public static void copyFileOrDir(String path) {
		try {
			String[] assets = App.app.getAssets().list(path);
			// A path with no listed children is copied as a file; otherwise its folder is created
			// under the cache directory before recursing into each child.
			if (assets == null || assets.length == 0) {
				copyFile(path);
				return;
			}
			new File(ImageCache.getExternalCacheDir(App.app), path).mkdirs();
			for (String asset : assets) {
				// Children are joined with a slash, the separator asset paths use.
				copyFileOrDir(path + "/" + asset);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private static void copyFile(String path) throws IOException {
		InputStream in = App.app.getAssets().open(path);
		try {
			OutputStream out = new FileOutputStream(new File(ImageCache.getExternalCacheDir(App.app), path));
			try {
				// Copies in 4 KB chunks; both streams are closed even when copying fails.
				byte[] buffer = new byte[4096];
				int read;
				while ((read = in.read(buffer)) != -1) {
					out.write(buffer, 0, read);
				}
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}

	public static Bitmap convertViewToBitmap(View view) {
		// Measuring with unspecified specs and laying out at the origin sizes the view to its
		// content even before it has been laid out; each side is at least 1 pixel.
		view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getMeasuredWidth()), Math.max(1, view.getMeasuredHeight()),
				Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	public static Bitmap convertViewToBitmap2(View view) {
		// Uses the current laid-out size, so the view needs a layout first; a zero size gives a 1
		// by 1 bitmap.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	public static Bitmap convertViewToBitmap3(View view, int type) {
		String from;
		// Type picks the caption word: 0 question, 1 paper, 3 circle, and anything else (including
		// 2) task.
		switch (type) {
		case 0:
			from = "问题";
			break;
		case 1:
			from = "套题";
			break;
		case 3:
			from = "圈子";
			break;
		default:
			from = "任务";
			break;
		}
		// A 60 px footer is added below the view, and the caption is drawn 40 px into it at 24 px
		// text size, 20 px from the left.
		int width = Math.max(1, view.getWidth()), height = Math.max(1, view.getHeight()), foot = 60;
		Bitmap bitmap = Bitmap.createBitmap(width, height + foot, Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(bitmap);
		// RGB_565 has no alpha, so the canvas is filled white first to give the view and footer a
		// white background.
		canvas.drawColor(Color.WHITE);
		view.draw(canvas);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.GRAY);
		paint.setTextSize(24);
		canvas.drawText("来自面吧的" + from + "分享", 20, height + 40, paint);
		return bitmap;
	}
}
