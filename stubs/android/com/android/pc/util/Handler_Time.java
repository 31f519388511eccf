// Stand-in for the IOC framework's time formatter (com.android.pc.util.Handler_Time).
package com.android.pc.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Handler_Time {
	private final long time;

	private Handler_Time(long time) {
		this.time = time;
	}

	public static Handler_Time getInstance(long millis) {
		return new Handler_Time(millis);
	}

	public String getTimestampSecond() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(time));
	}
}
