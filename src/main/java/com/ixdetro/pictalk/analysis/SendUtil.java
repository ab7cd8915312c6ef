/*
 * Uploads the buffered page and event records. Each send method drains the matching manager's
 * buffer, wraps the array together with the device id in a JSON object, and posts that text as the
 * "key" request parameter with no response handler.
 */
package com.ixdetro.pictalk.analysis;

import android.content.Context;

import com.ixdetro.pictalk.http.AsyncHttpClient;
import com.ixdetro.pictalk.http.RequestParams;
import com.ixdetro.pictalk.util.C;
import com.ixdetro.pictalk.util.CommonUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 统计数据发送
 */
public class SendUtil {

    public static void sendPage(Context mContext, AsyncHttpClient client) {
        
    	if(client == null) return;
    	
    	try {
			// Reading the array also empties the page buffer; a null array means nothing was
			// buffered, and nothing is sent.
			JSONArray pageJsonArray = AnalysisPageManager.getJson(mContext);

			if(pageJsonArray != null){
			    JSONObject eventJsonObject = new JSONObject();
			    // The posted body has the form {"page":[...],"did":...}.
			    eventJsonObject.put("page", pageJsonArray);
			    eventJsonObject.put("did", CommonUtil.getUniqueID(mContext));
			    
			    RequestParams send = new RequestParams("key", eventJsonObject.toString());		    
			    client.post(mContext, C.URL.ANA_PAGE(), send, null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
    	
    }
    public static void sendEvent(Context mContext, AsyncHttpClient client) {
    	// As in sendPage, no client leaves the buffered events in place.
    	if(client == null) return;
    	
        try {
			JSONArray eventJsonArray = AnalysisEventManager.getJson(mContext);

			// Same shape as sendPage, but under the key "event" and posted to the behaviour URL.
			if(eventJsonArray != null){
			    JSONObject eventJsonObject = new JSONObject();
			    eventJsonObject.put("event", eventJsonArray);
			    eventJsonObject.put("did", CommonUtil.getUniqueID(mContext));

			    RequestParams send = new RequestParams("key", eventJsonObject.toString());		    
			    client.post(mContext, C.URL.ANA_BEHAVIOR(), send, null );
			}    
		} catch (Exception e) {
			e.printStackTrace();
		}

        
    }
}
