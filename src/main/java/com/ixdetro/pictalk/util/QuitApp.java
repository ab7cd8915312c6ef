/*
 * Implements press-back-twice-to-exit: a press within 1500 ms of the previous one finishes the
 * activity, and any other press shows a notice toast.
 */
package com.ixdetro.pictalk.util;

import android.app.Activity;
import android.widget.Toast;

import com.ixdetro.pictalk.R;

import java.util.Calendar;

public class QuitApp {
	private static Long pressBackTime = 0l;
	private static int quitCount = 0;

	/**
	 * 点击回退按钮被调用。
	 * 
	 * */
	public static void quitApp(Activity ctx, int versionCode) {
		long currentTime = Calendar.getInstance().getTimeInMillis();

		// Example: a press at 0 ms shows the toast and sets quitCount to 1. A press at 1200 ms
		// then quits, while one at 2000 ms resets the count and shows the toast again.
		if ((currentTime - pressBackTime) > 1500) {
			quitCount = 0;
		}
		pressBackTime = Calendar.getInstance().getTimeInMillis();

		if (quitCount == 1) {
			LOG.i(ctx, "quitDialog", "quit");
			quit(ctx);
		} else {
			String quitNotice = ctx.getResources().getString(
					R.string.quit_app_notice);
			Toast.makeText(ctx, quitNotice, Toast.LENGTH_SHORT).show();
		}
		quitCount++;
	}

	public static void quitDialog(Activity ctx, int versionCode) {
	}

	/**
	 * Stops the logcat process before finishing the activity.
	 */
	private static void quit(Activity ctx) {
		LOG.i(ctx, "quit", "quitting");
		LOG.quitLogcat();
		LOG.i(ctx, "quit", "done");
		ctx.finish();
	}
}
