/*
 * Formats a time with one of two caller-supplied patterns, chosen by the device's 24-hour setting:
 * timeStyle2 when it is on, timeStyle1 otherwise. One overload takes a plain Object and the other
 * a Calendar.
 */
package com.drararo.memo.util;

import android.content.Context;
import android.text.format.DateFormat;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class MemoTimeUtils {

	public static boolean getSystemTimeDisplayStyle(Context context) {
		return DateFormat.is24HourFormat(context);
	}

	public static String get24HoursDisplayTime(Context context, Object mills,
			String timeStyle1, String timeStyle2) {
		String timeStr = null;
		if (getSystemTimeDisplayStyle(context)) {
			// A new formatter is built on each call and uses the default locale and time zone.
			SimpleDateFormat sdf = new SimpleDateFormat(timeStyle2);
			// SimpleDateFormat.format accepts a Date or a Number of epoch milliseconds and throws
			// IllegalArgumentException for other types.
			timeStr = sdf.format(mills);
		} else {
			SimpleDateFormat sdf = new SimpleDateFormat(timeStyle1);
			timeStr = sdf.format(mills);
		}
		return timeStr;
	}

	public static String get24HoursDisplayTime(Context context,
			Calendar mills, String timeStyle1, String timeStyle2) {
		String timeStr = null;
		if (getSystemTimeDisplayStyle(context)) {
			SimpleDateFormat sdf = new SimpleDateFormat(timeStyle2);
			// The Calendar is turned into a Date first, because format(Object) rejects a Calendar.
			timeStr = sdf.format(mills.getTime());
		} else {
			SimpleDateFormat sdf = new SimpleDateFormat(timeStyle1);
			timeStr = sdf.format(mills.getTime());
		}
		return timeStr;
	}
}
