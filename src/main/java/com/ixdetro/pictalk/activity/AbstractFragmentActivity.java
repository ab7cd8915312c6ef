/*
 * Base screen that fixes the start-up order and shared resources for every fragment activity.
 * onCreate sets the context, then calls splash, initParams and the four abstract init hooks. After
 * that it records a page-analysis entry built from the subclass's id getters and sends it with the
 * activity's HTTP client. Later lifecycle callbacks control the image fetcher: pause makes pending
 * loads exit early and flushes the cache, resume lets them run again, stop clears the memory cache
 * and destroy closes the cache. onActivityResult passes share-login results to the social service.
 */
package com.ixdetro.pictalk.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.widget.Button;
import android.widget.TextView;

import com.ixdetro.pictalk.IxdetroDiyApplication;
import com.ixdetro.pictalk.analysis.AnalysisPageManager;
import com.ixdetro.pictalk.analysis.PageAnalysis;
import com.ixdetro.pictalk.analysis.SendUtil;
import com.ixdetro.pictalk.cache.ImageCacheParams;
import com.ixdetro.pictalk.cache.ImageViewOnlineFetcher;
import com.ixdetro.pictalk.http.AsyncHttpClient;
import com.ixdetro.pictalk.manager.DisplayManager;
import com.ixdetro.pictalk.manager.StorageManager;
import com.ixdetro.pictalk.util.LOG;
import com.ixdetro.pictalk.util.SmartBarUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.UMSsoHandler;

import java.io.File;

public abstract class AbstractFragmentActivity extends FragmentActivity {

	protected Button mainLeft;

	protected Button mainRight;

	protected TextView mainTitle;

	protected Context context;

	protected AsyncHttpClient client;

	protected int displayW = 0;

	protected int displayH = 0;

	protected String cacheDirPath;

	protected DisplayManager dm;

	protected File cacheDir;

	protected ImageViewOnlineFetcher mImageFetcher;
	
	protected PageAnalysis pageAnalysis;
	

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.support.v4.app.FragmentActivity#onCreate(android.os.Bundle)
	 */
	protected void onCreate(Bundle arg0) {
		
		// Context is assigned before initParams, because display sizing and the image fetcher both
		// take it. The subclass init hooks then run after the client and fetcher already exist.
		super.onCreate(arg0);
		context = this;
		splash();
		initParams();
		initUI();
		initHeadView();
		initListener();
		initData();
		
		// Automatic duration tracking is off because onResume and onPause report page start and
		// end themselves, using the class name.
		MobclickAgent.openActivityDurationTrack(false);
		MobclickAgent.updateOnlineConfig(this);
		
		// The entry is built after every init hook has run, stamped with the entry time and stored
		// in preferences; SendUtil then sends it with this activity's client.
		pageAnalysis = new PageAnalysis();
		pageAnalysis.setActiveid(getDid());
		pageAnalysis.setImgid(getImageID());
		pageAnalysis.setPage(getPageName());
		pageAnalysis.setTempid(getTemPlateID());
		pageAnalysis.setEnterTs(System.currentTimeMillis());
		AnalysisPageManager.setStringToPrefs(context, pageAnalysis);
		
		SendUtil.sendPage(context, client);
		
		// Any exception from the smart-bar check or hide is only printed, so onCreate still goes
		// on to start push.
		try {
			if(SmartBarUtils.hasSmartBar()){
				SmartBarUtils.hide(this,getWindow());			
			}		
	        
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
		
		//Umeng
		PushAgent mPushAgent = PushAgent.getInstance(context);
		mPushAgent.onAppStart();

	};

	/**
	 * Empty hook that runs first in onCreate, when only context has been set; subclasses may
	 * override it.
	 */
	protected void splash() {

	}

	/**
	 * 初始化本Activity绑定的网络访问客户端、显示模式、屏幕显示参数、image的缓存对象
	 */
	private void initParams() {
		client = new AsyncHttpClient();
		dm = DisplayManager.getInstance();
		displayW = dm.getDisplayWidth(context);
		displayH = dm.getDisplayHeight(context);

		// cacheDirPath stays null when the storage cache directory is null or does not exist, so
		// callers of getCacheDirPath must allow for null.
		cacheDir = StorageManager.getInstance().getCacheDir();
		if (null != cacheDir && cacheDir.exists()) {
			cacheDirPath = cacheDir.getAbsolutePath();
		}

		initFetCher();
	}

	private void initFetCher() {
		ImageCacheParams cacheParams = new ImageCacheParams();
		// The memory cache is configured with a 0.2 size fraction before it is attached to the
		// fetcher.
		cacheParams.setMemCacheSizePercent(0.2f);
		mImageFetcher = new ImageViewOnlineFetcher(context, 0, 0);
		mImageFetcher.addImageCache(cacheParams);
	}

	public AsyncHttpClient getClient() {

		// Creates a client lazily if none exists, so callers never receive null.
		if (client == null) {
			client = new AsyncHttpClient();
		}

		return client;
	}

	public ImageViewOnlineFetcher getmImageFetcher() {
		return mImageFetcher;
	}

	public int getDisplayW() {
		return displayW;
	}

	public int getDisplayH() {
		return displayH;
	}

	public String getCacheDirPath() {
		return cacheDirPath;
	}

	/**
	 * 初始化所有控件
	 * 
	 */
	protected abstract void initUI();

	protected abstract void initHeadView();

	/**
	 * 添加监听事件
	 * 
	 */
	protected abstract void initListener();

	/**
	 * 初始化数据
	 * 
	 */
	protected abstract void initData();

	public abstract String getDid();
	
	public abstract String getTemPlateID();
	
	public abstract String getImageID();
	
	public abstract String getPageName();

	public IxdetroDiyApplication getApp() {
		// Throws ClassCastException if the manifest's application class is not
		// IxdetroDiyApplication.
		return ((IxdetroDiyApplication) getApplication());
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		// Loads are set to exit early and the cache is flushed while the screen is hidden; any
		// exception is logged so onPause still completes.
		try {
			if (mImageFetcher != null) {
				mImageFetcher.setPauseWork(false);
				mImageFetcher.setExitTasksEarly(true);
				mImageFetcher.flushCache();
			}
			MobclickAgent.onPageEnd(this.getClass().getName());
			MobclickAgent.onPause(context);
		} catch (Exception e) {
			LOG.e(e);
		}
		

	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			if (mImageFetcher != null) {
				// Clears the early-exit flag set in onPause, so image loads run again.
				mImageFetcher.setExitTasksEarly(false);
			}
			MobclickAgent.onPageStart(this.getClass().getName());
			MobclickAgent.onResume(context);
		} catch (Exception e) {
			LOG.e(e);
		}
	}

	@Override
	protected void onStop() {
		if (mImageFetcher != null) {
			// Frees memory-cache entries while the activity is not visible; the cache is closed
			// only in onDestroy.
			mImageFetcher.clearMemoryCache();
		}
		super.onStop();
	}

	@Override
	protected void onDestroy() {

		if (mImageFetcher != null) {
			mImageFetcher.closeCache();
		}

		super.onDestroy();
	}
	

///////////////////////////////////////////////////////
//*****************Umeng Share begin
///////////////////////////////////////////////////////
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		 // Fetches the share service by the same descriptor. If its config has an SSO handler for
		 // this request code, the result is forwarded to that handler.
		 UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share",RequestType.SOCIAL);
		 UMSsoHandler ssoHandler = mController.getConfig()
		 .getSsoHandler(requestCode);
		 if (ssoHandler != null) {
		 ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		
		 }
	}
	
///////////////////////////////////////////////////////
//*****************Umeng Share end
///////////////////////////////////////////////////////
	
	public void removeFragment(Fragment fragment){
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.remove(fragment);
        // Allows the removal to commit even after state is saved; the removal may then be lost if
        // the activity is restored.
        ft.commitAllowingStateLoss();
	}
	
	public void popTopFragment() {
	        // Pops synchronously; when the back stack is empty nothing happens and the false
	        // result is ignored.
	        getSupportFragmentManager().popBackStackImmediate();
	   	}
	

}
