/*
 * Sets up the process-wide application object, starts push message handling on newer platform
 * levels and keeps a few values shared between screens. onCreate stores the application context,
 * logs start-up, then installs a push handler when the platform is at least FROYO. Screens reach
 * the same instance through getApplication and use the getters and setters to pass image bytes,
 * the active feast day and a refresh flag among themselves.
 */
package com.ixdetro.pictalk;

import android.app.Application;
import android.content.Context;
import android.os.Build;

import com.ixdetro.pictalk.manager.StorageManager;
import com.ixdetro.pictalk.model.FeastDay;
import com.ixdetro.pictalk.util.AnalyticPush;
import com.ixdetro.pictalk.util.LOG;
import com.ixdetro.pictalk.util.LogUtil;
import com.ixdetro.pictalk.util.SdkVersion;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.entity.UMessage;

import java.io.File;

public class IxdetroDiyApplication extends Application {

	private Context ctx;

	private byte[] getPicTalkImageByte;
	
	private FeastDay activeFeastDay;
	
	//精选的推荐有更新
	private volatile boolean feastDayFRefresh=false;

	@Override
	public void onCreate() {
		super.onCreate();
		ctx = getApplicationContext();
		try {
			// Logging is wrapped so a failure there cannot stop the push setup that follows.
			LOG.i(this, "onCreate","start");	
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Below FROYO the push agent gets no handler.
		if (SdkVersion.isNotLowerThan(Build.VERSION_CODES.FROYO)) {
			initUmengPush();
		}
	}

	private void initUmengPush() {
		PushAgent mPushAgent = PushAgent.getInstance(this);
		
		// The super call runs first so the push library's default custom-message handling is kept;
		// the message id and custom payload are then reported for analytics before the fields are
		// logged.
		UmengMessageHandler messageHandler = new UmengMessageHandler() {
			@Override
			public void dealWithCustomMessage(final Context context,
					final UMessage msg) {
				super.dealWithCustomMessage(context, msg);
				AnalyticPush.analyPush(context, AnalyticPush.PushType.UMENG,msg.msg_id, msg.custom);
				LogUtil.i("MainActivity", "dealWithCustomMessage",
						"custom = " + msg.custom + " title = " + msg.title
								+ " text = " + msg.text + " alias = "
								+ msg.alias + " msg_id = " + msg.msg_id
								+ " message = " + msg);
			}
		};
		mPushAgent.setMessageHandler(messageHandler);
	}
	
	private void enableHttpResponseCache() {  
        try {  
            if (SdkVersion.isNotLowerThan(Build.VERSION_CODES.ICE_CREAM_SANDWICH)) {  
                long httpCacheSize = 10 * 1024 * 1024; // 10 MiB  
              
                File httpCacheDir = new File( StorageManager.getInstance().getHttpCache(), "http");  
                Class.forName("android.net.http.HttpResponseCache")  
                     .getMethod("install", File.class, long.class)  
                     .invoke(null, httpCacheDir, httpCacheSize);  
            }  
        } catch (Exception httpResponseCacheNotAvailable) {  
        	httpResponseCacheNotAvailable.printStackTrace();
        }  
    }  
	
	@Override  
    public void onLowMemory() {  
        super.onLowMemory();  
        // Asks the VM to collect when the system reports low memory; the collection is not
        // guaranteed.
        System.gc();  
    }  
	
	public Context getAppContext() {
		return ctx;
	}

	public byte[] getGetPicTalkImageByte() {
		return getPicTalkImageByte;
	}
	
	public void setGetPicTalkImageByte(byte[] getPicTalkImageByte){
		this.getPicTalkImageByte=getPicTalkImageByte;
	}

	public FeastDay getActiveFeastDay() {
		return activeFeastDay;
	}

	public void setActiveFeastDay(FeastDay activeFeastDay) {
		this.activeFeastDay = activeFeastDay;
	}

	public boolean isFeastDayFRefresh() {
		return feastDayFRefresh;
	}

	public void setFeastDayFRefresh(boolean feastDayFRefresh) {
		this.feastDayFRefresh = feastDayFRefresh;
	}
}
