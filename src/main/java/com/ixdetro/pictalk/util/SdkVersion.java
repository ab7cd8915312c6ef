/*
 * Compares the running device's API level with the given one; an equal level counts as not lower.
 */
package com.ixdetro.pictalk.util;

import android.os.Build;

public class SdkVersion {

	/**
	 * 系统版本是否不低于api
	 */
	public static boolean isNotLowerThan(int api) {
		return Build.VERSION.SDK_INT >= api;
	}
}
