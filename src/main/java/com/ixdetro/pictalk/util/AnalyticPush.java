/*
 * Sends analytics events as a JSON string to a fixed endpoint: analyPush reports a received push
 * message and analyActive reports an activation. Both fill a JSONObject with the same device and
 * app fields. sendAnalytic then posts it through the one AsyncHttpClient held by a lazily created
 * singleton and only logs the reply.
 */
package com.ixdetro.pictalk.util;

import android.content.Context;
import android.os.Build;

import com.ixdetro.pictalk.http.AsyncHttpClient;
import com.ixdetro.pictalk.http.JsonHttpResponseHandler;
import com.ixdetro.pictalk.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推送统计
 * 
 */
public class AnalyticPush {

	private static final String ANALYURL = "http://analytics.example/v2/picasso/push";

	private static String tag = AnalyticPush.class.getSimpleName();

	private AsyncHttpClient client = new AsyncHttpClient();

	public enum PushType {
		UMENG, OBRETOR, GETUI
	};


	/**
	 * The holder class is initialized on the first call, which creates the single instance whose
	 * client every report shares.
	 */
	private static AnalyticPush getInstance() {
		return AnalyticPushHolder.INSTANCE;
	}

	/**
	 * 仅管理AnalyticPush的生命周期，不需要更多的功能
	 *
	 */
	private static class AnalyticPushHolder {
		public static final AnalyticPush INSTANCE = new AnalyticPush();
	}

	private AnalyticPush() {

	}

	/**
	 * A null msgid or msg leaves that key out, since org.json removes a mapping that is put with a
	 * null value; a null or unmatched type is sent as NONE.
	 */
	public static void analyPush(Context context, PushType type, String msgid, String msg) {
		AsyncHttpClient client = getInstance().client;
		JSONObject obj = new JSONObject();
		try {
			obj.put("did", CommonUtil.getUniqueID(context));
			obj.put("ctm", System.currentTimeMillis());
			obj.put("channel", CtxUtil.getUmengChannel(context));
			obj.put("version", CtxUtil.getVersionName(context));
			obj.put("sysversion", Build.VERSION.SDK_INT);
			obj.put("msgid", msgid);
			obj.put("msg", msg);
			String typeStr = "NONE";
			if (type == PushType.UMENG) {
				typeStr = "umeng";
			} else if (type == PushType.OBRETOR) {
				typeStr = "obretor";
			} else if (type == PushType.GETUI) {
				typeStr = "getui";
			}
			obj.put("type", typeStr);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		sendAnalytic(context, client, obj);
	}

	public static void analyActive(Context context) {
		AsyncHttpClient client = getInstance().client;
		JSONObject obj = new JSONObject();
		try {
			obj.put("did", CommonUtil.getUniqueID(context));
			obj.put("ctm", System.currentTimeMillis());
			obj.put("channel", CtxUtil.getUmengChannel(context));
			obj.put("version", CtxUtil.getVersionName(context));
			obj.put("sysversion", Build.VERSION.SDK_INT);
			obj.put("type", "active");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		sendAnalytic(context, client, obj);
	}

	private static void sendAnalytic(Context context, AsyncHttpClient client, JSONObject obj) {
		RequestParams params = new RequestParams();
		// The whole event travels as a single form field named key that holds the serialized JSON.
		params.put("key", obj.toString());
		client.post(context, C.URL.onServer(ANALYURL), params, new JsonHttpResponseHandler<String>() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, String rawResponse, String response) {
				LogUtil.i(tag, "onSuccess rawResponse = " + rawResponse);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable e, String rawData, String response) {
				LogUtil.i(tag, "onFailure rawResponse = " + rawData);
			}

			@Override
			protected String parseResponse(String responseBody) throws Throwable {
				// No parsing is done here; the handlers above log only the raw response text.
				return null;
			}
		});
	}
}
