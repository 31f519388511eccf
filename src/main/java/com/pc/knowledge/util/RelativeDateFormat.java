/*
 * Formats a millisecond timestamp as text relative to now, stepping from minutes up through hours
 * and days, and falling back to an absolute yyyy-MM-dd date once it is a year or more old.
 */
package com.pc.knowledge.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class RelativeDateFormat {

	private static final long MINUTE = 60 * 1000L;
	private static final long HOUR = 60 * MINUTE;
	private static final long DAY = 24 * HOUR;

	public static String format(long time) {
		long delta = System.currentTimeMillis() - time;
		// A timestamp in the future gives a negative delta, so it also lands here.
		if (delta < MINUTE) {
			return "刚刚";
		}
		if (delta < HOUR) {
			return delta / MINUTE + "分钟前";
		}
		if (delta < DAY) {
			return delta / HOUR + "小时前";
		}
		if (delta < 2 * DAY) {
			return "昨天";
		}
		if (delta < 30 * DAY) {
			return delta / DAY + "天前";
		}
		if (delta < 365 * DAY) {
			// Months are whole 30-day blocks: 45 days gives 1 and 300 days gives 10.
			return delta / (30 * DAY) + "个月前";
		}
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(time));
	}
}
