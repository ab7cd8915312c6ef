/*
 * Reports an app update once per version code. run compares the given version with the one stored
 * under "UPDATE_S". When they differ and the network is up, it posts the device id, OS release,
 * channel, version name and a timestamp. Only a successful response stores the new version, so a
 * failed or skipped post is tried again on a later run.
 */
package com.ixdetro.pictalk.analysis;

import android.content.Context;
import android.os.Build;

import com.ixdetro.pictalk.http.AsyncHttpClient;
import com.ixdetro.pictalk.http.AsyncHttpResponseHandler;
import com.ixdetro.pictalk.http.RequestParams;
import com.ixdetro.pictalk.manager.ConfManager;
import com.ixdetro.pictalk.manager.NetworkManager;
import com.ixdetro.pictalk.manager.PrefManager;
import com.ixdetro.pictalk.util.C;
import com.ixdetro.pictalk.util.CommonUtil;
import com.ixdetro.pictalk.util.LOG;

import org.json.JSONObject;

public class UpdateStatistic {
    
    public static void run(final Context ctx, AsyncHttpClient client, int versionCode){
        // 2次更新统计
        try {
            // Defaults to 0 when nothing is stored, so any non-zero version code counts as
            // different.
            int up_s_version = PrefManager.getInstance().getIntFromPrefs(ctx, "UPDATE_S", 0);
            
            //网络可用,若更新过则不再发送
            if(versionCode != up_s_version && NetworkManager.getInstance().isNetworkAvailable(ctx)){
                updateStatistics(ctx, client, versionCode);
            }
             
        }catch (Exception e) {
            LOG.e(e);
        }
    }
    
    private static void updateStatistics(final Context ctx, AsyncHttpClient client, final int versionCode){
        try {
            String DID = CommonUtil.getUniqueID(ctx); // 设备ID

            JSONObject eventJsonObject = new JSONObject();
            // Prefixing "" turns a null id into the text "null" instead of dropping the key.
            eventJsonObject.put("did" , "" + DID);
            eventJsonObject.put("platform" , "" + Build.VERSION.RELEASE);
            eventJsonObject.put("channel", "" + CommonUtil.getAppkey(ctx));
            eventJsonObject.put("version", ConfManager.getInstance().getVersionName(ctx));
            eventJsonObject.put("ts", System.currentTimeMillis());
            
            RequestParams send = new RequestParams();
            send.put("key", eventJsonObject.toString());

            // This handler acts only on success. Writing UPDATE_S here is what stops the next run
            // with the same versionCode from posting again.
            client.post(ctx, C.URL.ANA_UPDATE(), send, new AsyncHttpResponseHandler(){
                @Override
                public void onSuccess(String response) {
                    PrefManager.getInstance().setIntToPrefs(ctx, "UPDATE_S", versionCode);
                    super.onSuccess(response);
                }
            });                
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
