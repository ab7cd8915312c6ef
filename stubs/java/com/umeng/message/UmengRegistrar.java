// Stand-in for the Umeng push SDK's registrar: no device registration takes place, so the
// registration id is "".
package com.umeng.message;

import android.content.Context;

public class UmengRegistrar {

	/**
	 * Always "", while Umeng's returns the device token once registration has succeeded.
	 */
	public static String getRegistrationId(Context context) {
		return "";
	}
}
