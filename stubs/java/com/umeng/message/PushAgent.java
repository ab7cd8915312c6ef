// Stand-in for the Umeng push SDK's agent: one agent per process that keeps the message handler,
// so a run can deliver a custom message to it through getMessageHandler().
package com.umeng.message;

import android.content.Context;

public class PushAgent {

	private static PushAgent instance;

	private UmengMessageHandler messageHandler;

	public static synchronized PushAgent getInstance(Context context) {
		if (instance == null) {
			instance = new PushAgent();
		}
		return instance;
	}

	public void onAppStart() {
	}

	public void setMessageHandler(UmengMessageHandler handler) {
		messageHandler = handler;
	}

	/** The handler set last, or null. */
	public UmengMessageHandler getMessageHandler() {
		return messageHandler;
	}
}
