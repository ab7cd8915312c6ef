/*
 * Receives push broadcasts whose extras carry an integer "action" code and branches on it. Code
 * 10001 delivers a payload message, which is forwarded to AnalyticPush under the GETUI type. Code
 * 10002 reports the client id, which is only logged. Any other code is ignored, including 0 when
 * the key is absent.
 */
package com.ixdetro.pictalk.receive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ixdetro.pictalk.util.AnalyticPush;
import com.ixdetro.pictalk.util.LogUtil;

public class PushGetuiReceive extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		Bundle bundle = intent.getExtras();
		LogUtil.d("PushGetuiReceive","onReceive() action=" + bundle.getInt("action"));

		switch (bundle.getInt("action")) {
		case 10001:
			// 获取透传（payload）数据
			byte[] payload = bundle.getByteArray("payload");

			String data = "";
			if (payload != null) {
				// Decoded with the platform default charset; when there is no payload, data stays
				// the empty string and is still passed on.
				data = new String(payload);

				LogUtil.d("PushGetuiReceive","Got Payload:" + data);
			}

			// 获取消息的id
			String msgID = bundle.getString("messageid");
			LogUtil.d("PushGetuiReceive","Got Payload bundle :" + bundle + " msgid = "+msgID);

			AnalyticPush.analyPush(context,AnalyticPush.PushType.GETUI,msgID,data);
			break;

		case 10002:
			// 获取ClientID(CID)
			String cid = bundle.getString("clientid");
			LogUtil.d("PushGetuiReceive","Got ClientID:" + cid);
			break;

		default:
			break;
		}

	}
}
