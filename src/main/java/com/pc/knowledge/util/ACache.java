/*
 * Stores byte arrays as files in an ACache folder under the app's cache directory, keeping one
 * instance per folder path. Each key becomes a file named by the decimal hashCode of the key; for
 * example, key "a" is stored in a file named 97. put overwrites that file and getAsBinary reads it
 * back whole.
 */
package com.pc.knowledge.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

public class ACache {

	private static HashMap<String, ACache> instances = new HashMap<String, ACache>();
	private File dir;

	private ACache(File dir) {
		this.dir = dir;
		dir.mkdirs();
	}

	/**
	 * Synchronized so concurrent callers share one instance per path instead of creating two.
	 */
	public static synchronized ACache get(Context context) {
		File dir = new File(context.getCacheDir(), "ACache");
		ACache cache = instances.get(dir.getAbsolutePath());
		if (cache == null) {
			cache = new ACache(dir);
			instances.put(dir.getAbsolutePath(), cache);
		}
		return cache;
	}

	private File file(String key) {
		return new File(dir, String.valueOf(key.hashCode()));
	}

	public void put(String key, byte[] value) {
		try {
			FileOutputStream out = new FileOutputStream(file(key));
			try {
				out.write(value);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			// Write errors are printed and otherwise ignored.
			e.printStackTrace();
		}
	}

	public byte[] getAsBinary(String key) {
		File file = file(key);
		if (!file.exists()) {
			return null;
		}
		try {
			FileInputStream in = new FileInputStream(file);
			// The buffer is sized from the file length, and the loop reads until it is full or the
			// stream ends; a missing file or read error gives null.
			byte[] data = new byte[(int) file.length()];
			int read = 0;
			try {
				while (read < data.length) {
					int n = in.read(data, read, data.length - read);
					if (n < 0) {
						break;
					}
					read += n;
				}
			} finally {
				in.close();
			}
			return data;
		} catch (IOException e) {
			return null;
		}
	}
}
