// Stand-in for the obretor push SDK: registering and resuming start no push service.
package com.obretor.pushsdk;

import android.content.Context;

public class PushSdkApi {

	public static void register(Context context, int appId, String appKey, String versionName) {
	}

	public static void resumePush(Context context) {
	}
}
