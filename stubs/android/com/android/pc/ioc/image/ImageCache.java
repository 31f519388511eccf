// Stand-in for the IOC framework's ImageCache (com.android.pc.ioc.image).
package com.android.pc.ioc.image;

import java.io.File;

import android.content.Context;

public class ImageCache {

	public static File getExternalCacheDir(Context context) {
		File dir = context.getExternalCacheDir();
		if (dir == null) {
			dir = context.getCacheDir();
		}
		dir.mkdirs();
		return dir;
	}
}
