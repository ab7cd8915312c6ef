// Stand-in for the Umeng analytics SDK: page/session tracking records nothing; online
// parameters are the ones held with setConfigParam (no online service is reached).
package com.umeng.analytics;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MobclickAgent {

	/** Online parameters by key. */
	private static final Map<String, String> CONFIG_PARAMS = new ConcurrentHashMap<String, String>();

	/** Holds an online parameter, as if the online config had delivered it. */
	public static void setConfigParam(String key, String value) {
		CONFIG_PARAMS.put(key, value);
	}

	/** The online parameter held for key, "" when none. */
	public static String getConfigParams(Context context, String key) {
		String value = CONFIG_PARAMS.get(key);
		return value == null ? "" : value;
	}

	/**
	 * Empty here; Umeng's updateOnlineConfig fetches the online parameters from its server.
	 */
	public static void updateOnlineConfig(Context context) {
	}

	public static void openActivityDurationTrack(boolean track) {
	}

	public static void onPageStart(String page) {
	}

	public static void onPageEnd(String page) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void reportError(Context context, String error) {
	}
}
