/*
 * Sends install statistics once, then hands later runs to the update report. run checks the
 * "USER_S" preference: 0 means no install report has succeeded yet. In that case it marks the
 * current version as already reported for updates and, if online, gathers device details on a
 * background task and posts them. Once a post succeeds, USER_S holds the version code and later
 * runs go to UpdateStatistic instead.
 */
package com.ixdetro.pictalk.analysis;

import android.content.Context;
import android.os.Build;

import com.ixdetro.pictalk.http.AsyncHttpClient;
import com.ixdetro.pictalk.http.AsyncHttpResponseHandler;
import com.ixdetro.pictalk.http.RequestParams;
import com.ixdetro.pictalk.manager.ConfManager;
import com.ixdetro.pictalk.manager.DisplayManager;
import com.ixdetro.pictalk.manager.NetworkManager;
import com.ixdetro.pictalk.manager.PrefManager;
import com.ixdetro.pictalk.task.AsyncTaskNew;
import com.ixdetro.pictalk.util.C;
import com.ixdetro.pictalk.util.CommonUtil;
import com.ixdetro.pictalk.util.LOG;
import com.ixdetro.pictalk.util.PublicIp;

import java.util.Locale;

import org.json.JSONObject;

public class UserStatisticsTask {
    
    
    /**
     * 发送用户安装基础信息
     *
     * */
    public static void run(Context ctx, AsyncHttpClient client, int versionCode){
        try {
            int user_s_ver = PrefManager.getInstance().getIntFromPrefs(ctx, "USER_S", 0);
            if(user_s_ver == 0){
                
                // Writing UPDATE_S now means the first installed version is never also reported as
                // an update; UpdateStatistic posts only after versionCode changes.
                PrefManager.getInstance().setIntToPrefs(ctx, "UPDATE_S", versionCode);
               if(NetworkManager.getInstance().isNetworkAvailable(ctx)){
                   userStatistics(ctx, client, versionCode);
               }
            }else{
                //2次更新统计
                UpdateStatistic.run(ctx, client, versionCode);
                
            }
        }catch (Exception e) {
            LOG.e(e);
        }
    }
    
    private static void userStatistics(final Context ctx, final AsyncHttpClient client, final int versionCode){
        new AsyncTaskNew<Void, Void, RequestParams>(){
 
            // Builds the request off the calling thread, including the public-IP lookup. Any
            // exception yields null, so nothing is posted.
            protected RequestParams doInBackground(Void... params) {
                RequestParams send = null;
                try {
                    String DID = CommonUtil.getUniqueID(ctx); // 设备ID

                    // 分辨率
                    DisplayManager displayManager = DisplayManager.getInstance();
                    // Height comes first: a display 1920 high and 1080 wide gives "1920*1080".
                    String PIX = displayManager.getDisplayHeight(ctx) + "*" + displayManager.getDisplayWidth(ctx);//分辨率

                    JSONObject eventJsonObject = new JSONObject();

                    eventJsonObject.put("did", "" + DID);
                    eventJsonObject.put("ip", new PublicIp(ctx).getIP());
                    eventJsonObject.put("version", ConfManager.getInstance().getVersionName(ctx));
                    eventJsonObject.put("channel", CommonUtil.getAppkey(ctx));
                    eventJsonObject.put("brand", "" + Build.BRAND);
                    eventJsonObject.put("model" , "" + Build.MODEL);
                    eventJsonObject.put("pix", PIX);
                    eventJsonObject.put("platform", "Android" );
                    eventJsonObject.put("lang", Locale.getDefault().getLanguage());
                    eventJsonObject.put("ts", System.currentTimeMillis());

                    send = new RequestParams();
                    send.put("key", eventJsonObject.toString());
                    
                } catch (Exception e) {
                    e.printStackTrace();
                    send = null;
                }
                 
                return send;
            }
            protected void onPostExecute(RequestParams result) {
                // A null result means building the request failed, so the post is skipped. USER_S
                // then stays 0 and the next run tries again.
                if(result != null){
                    // Only a successful response stores versionCode under USER_S, which switches
                    // later runs to the update path.
                    client.post(ctx, C.URL.ANA_USER(), result, new AsyncHttpResponseHandler(){
                        @Override
                        public void onSuccess(String response) {
                            PrefManager.getInstance().setIntToPrefs(ctx, "USER_S", versionCode);
                            super.onSuccess(response);
                        }
                    });
                    super.onPostExecute(result);
                }
            }
        }.execute();
    }
    
}
