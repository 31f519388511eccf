// Stand-in for the IOC framework's screen helper (com.android.pc.util.Handler_System); the ratios compare the screen
// with a 480x800 design.
package com.android.pc.util;

import java.util.HashMap;

import android.util.DisplayMetrics;

public class Handler_System {

	private static DisplayMetrics metrics() {
		return Handler_Inject.app.getResources().getDisplayMetrics();
	}

	public static HashMap<String, Integer> getDisplayMetrics() {
		HashMap<String, Integer> map = new HashMap<String, Integer>();
		map.put("width", metrics().widthPixels);
		map.put("height", metrics().heightPixels);
		return map;
	}

	public static float getWidthRoate() {
		return metrics().widthPixels / 480f;
	}

	public static float getHeightRoate() {
		return metrics().heightPixels / 800f;
	}

	public static int dip2px(float dip) {
		return (int) (dip * metrics().density + 0.5f);
	}
}
