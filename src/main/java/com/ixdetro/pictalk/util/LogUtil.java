/*
 * Forwards to android.util.Log at info or debug level. The three-argument form builds the tag from
 * the object passed in.
 */
package com.ixdetro.pictalk.util;

import android.util.Log;

/**
 * 调试日志 with a caller-given tag (LOG writes everything under one fixed tag).
 */
public class LogUtil {

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}

	/**
	 * A String is used as the tag itself; any other object (a Context) by its class simple name.
	 * The message reads "<mtd> msg", like LOG's.
	 */
	public static void i(Object obj, String mtd, String msg) {
		// For example, i(activity, "onCreate", "x") logs under the activity's simple class name as
		// "<onCreate> x".
		String tag = obj instanceof String ? (String) obj : obj.getClass().getSimpleName();
		Log.i(tag, "<" + mtd + "> " + msg);
	}

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}
}
