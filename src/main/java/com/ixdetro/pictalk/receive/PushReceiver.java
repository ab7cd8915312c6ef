/*
 * Handles broadcasts from the obretor push channel, branching on the intent action string. Message
 * broadcasts are logged and their text handed to AnalyticPush under the OBRETOR type. Command
 * results and notification clicks are only logged.
 */
package com.ixdetro.pictalk.receive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixdetro.pictalk.util.AnalyticPush;
import com.ixdetro.pictalk.util.LogUtil;

public class PushReceiver extends BroadcastReceiver {
	private static final String TAG = PushReceiver.class.getSimpleName();

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Only the three obretor actions are handled; any other action is ignored.
		if (action.equals("com.obretor.action.MESSAGE")) {
			String msg = intent.getStringExtra("com.obretor.MESSAGE");
			String extra = intent.getStringExtra("com.obretor.ADDITION");
			LogUtil.d(TAG, "message received, msg is: " + msg
					+ "extra: " + extra);

			LogUtil.d(TAG, "message received, bound = " + intent);
			LogUtil.d(TAG, "message received, bound = " + intent.getExtras());

			// No message id is read for this channel, so an empty id is passed; the ADDITION extra
			// is only logged.
			AnalyticPush.analyPush(context,AnalyticPush.PushType.OBRETOR,"",msg);
		} else if (action.equals("com.obretor.action.RESULT")) {
			String cmd = intent.getStringExtra("com.obretor.COMMAND");
			// A missing CODE extra defaults to 0, which counts as success; only a non-zero code
			// makes the receiver read the ERROR extra.
			int code = intent.getIntExtra("com.obretor.CODE", 0);
			if (code != 0) {
				String error = intent.getStringExtra("com.obretor.ERROR");
				LogUtil.d(TAG, "command is: " + cmd + " result error: " + error);
			} else {
				LogUtil.d(TAG, "command is: " + cmd + "result OK");
			}

			String extra = intent.getStringExtra("com.obretor.ADDITION");
			if (extra != null) {
				LogUtil.d(TAG, "result extra: " + extra);
			}
		} else if (action.equals("com.obretor.action.notification.CLICK")) {
			String msg = intent
					.getStringExtra("com.obretor.MESSAGE");
			LogUtil.d(TAG, "notification click received, msg is: " + msg);
		}
	}
}
