/*
 * Detects a SmartBar by reflection and hides it by asking the window to hide the navigation bar.
 */
package com.ixdetro.pictalk.util;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.Window;

/**
 * 魅族SmartBar. Only Flyme builds have the static Build.hasSmartBar(), so it is found by
 * reflection.
 */
public class SmartBarUtils {

	public static boolean hasSmartBar() {
		try {
			// Any failure counts as no SmartBar: an absent method, a call that throws, or a null
			// result that cannot unbox.
			return (Boolean) Build.class.getMethod("hasSmartBar").invoke(null);
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Flyme hides the SmartBar together with the navigation bar.
	 */
	public static void hide(Activity activity, Window window) {
		window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
	}
}
