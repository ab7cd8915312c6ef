/*
 * Checks that the app posts one push record to /v2/picasso/push for its start and one for each
 * push channel. The channels are a Umeng custom message given to the handler the app set on
 * PushAgent, a Getui broadcast to PushGetuiReceive, and an obretor message broadcast. push() reads
 * those records back from the stats() log, where each line is a path, a tab and a JSON body, and
 * fails when a type was posted more than once.
 */
package com.ixdetro.pictalk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.ixdetro.pictalk.AppTest;
import com.ixdetro.pictalk.activity.MainActivity;
import com.ixdetro.pictalk.receive.PushGetuiReceive;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class AnalyticPushTest extends AppTest {

	/** App start and the three push channels each post their push record. */
	@Test
	public void startAndEachPushChannelPostPushRecord() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		Robolectric.buildActivity(MainActivity.class).setup();
		waitFor(() -> push("active") != null);
		JSONObject active = push("active");
		assertEquals("pictalk", active.getString("channel"));
		assertEquals("1.0", active.getString("version"));
		// The start record has no msgid key at all, while the obretor record below carries an
		// empty one.
		assertFalse(active.has("msgid"));

		UMessage message = new UMessage();
		message.msg_id = "um1";
		message.custom = "节日快乐";
		PushAgent.getInstance(ctx).getMessageHandler().dealWithCustomMessage(ctx, message);

		Intent getui = new Intent().setClass(ctx, PushGetuiReceive.class);
		getui.putExtra("action", 10001);
		getui.putExtra("payload", "gt-payload".getBytes(StandardCharsets.UTF_8));
		getui.putExtra("messageid", "gt1");
		ctx.sendBroadcast(getui);

		ctx.sendBroadcast(new Intent("com.obretor.action.MESSAGE").putExtra("com.obretor.MESSAGE", "ob-msg"));
		// Broadcasts are delivered on the main looper, so it is run until idle before waiting on
		// the server.
		shadowOf(Looper.getMainLooper()).idle();

		waitFor(() -> push("umeng") != null && push("getui") != null && push("obretor") != null);
		assertEquals("um1", push("umeng").getString("msgid"));
		assertEquals("节日快乐", push("umeng").getString("msg"));
		assertEquals("gt1", push("getui").getString("msgid"));
		assertEquals("gt-payload", push("getui").getString("msg"));
		assertEquals("", push("obretor").getString("msgid"));
		assertEquals("ob-msg", push("obretor").getString("msg"));
	}

	/** The push record of that type the server received, or null. */
	private JSONObject push(String type) throws Exception {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (String line : stats().split("\n")) {
			// Splitting at the first tab only keeps any tabs inside the JSON body intact.
			String[] parts = line.split("\t", 2);
			if (parts.length == 2 && parts[0].equals("/v2/picasso/push")) {
				JSONObject record = new JSONObject(parts[1]);
				if (type.equals(record.optString("type"))) {
					found.add(record);
				}
			}
		}
		// A type found twice fails here instead of returning the first match, so a doubled post is
		// caught.
		assertFalse("more than one " + type + " record", found.size() > 1);
		return found.isEmpty() ? null : found.get(0);
	}
}
