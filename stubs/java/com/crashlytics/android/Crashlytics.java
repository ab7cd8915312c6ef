// Stand-in for the Crashlytics 1.x crash reporting SDK: starting it installs no crash reporter.
package com.crashlytics.android;

import android.content.Context;

public class Crashlytics {

	/**
	 * Empty here, while the Crashlytics SDK's start sets up its crash reporting.
	 */
	public static void start(Context context) {
	}
}
