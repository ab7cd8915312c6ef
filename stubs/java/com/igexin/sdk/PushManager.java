// Stand-in for the Getui push SDK: one manager per process; initializing starts no push service.
package com.igexin.sdk;

import android.content.Context;

public class PushManager {

	private static PushManager instance;

	public static synchronized PushManager getInstance() {
		if (instance == null) {
			instance = new PushManager();
		}
		return instance;
	}

	/**
	 * Empty here; Getui's initialize starts its push service.
	 */
	public void initialize(Context context) {
	}
}
