/*
 * Base for the app's fragments; it binds each fragment to an activity of type T and ties page
 * analytics to the lifecycle. onCreate reads the context and display size from the activity,
 * stores a PageAnalysis record built from the subclass's ID and page-name getters, and then sends
 * it through the subclass's HTTP client. onCreateView asks the subclass for its root view and runs
 * initView, initData and initListener on it in that order. Umeng page timing starts in onResume
 * and ends in onPause, and onStop stamps the stay time on the record.
 */
package com.ixdetro.pictalk.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixdetro.pictalk.activity.AbstractFragmentActivity;
import com.ixdetro.pictalk.analysis.AnalysisPageManager;
import com.ixdetro.pictalk.analysis.PageAnalysis;
import com.ixdetro.pictalk.analysis.SendUtil;
import com.ixdetro.pictalk.http.AsyncHttpClient;
import com.umeng.analytics.MobclickAgent;

public abstract class AbstractFragment<T extends AbstractFragmentActivity> extends Fragment {
    public static final String ImageDatas = "Image_Datas";
    public static final String ImageIndex = "current_indx";
    public static final String BUNDLE_KEY = "bundle_key";

    protected Context context;
    protected LayoutInflater inflater;
    protected int displayW = 0;
    protected int displayH = 0;
    protected PageAnalysis pageAnalysis;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        // getRootView may return a cached view, and the three init steps run again on every call.
        View rootView = getRootView(inflater, container);
        initView(rootView);
        initData();
        initListener();
        return rootView;
    }

    public abstract View getRootView(LayoutInflater inflater, ViewGroup container);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getMainActivity must already return the attached activity here, because the context and
        // both display sizes are read from it before any view exists.
        context = getMainActivity();
        displayW = getMainActivity().getDisplayW();
        displayH = getMainActivity().getDisplayH();
     
        // The record is stored before the send. Both steps call the subclass getters before its
        // view is built.
        addPageAnalytic();
        sendPageAnalytic();
    }

    public abstract void initView(View rootView);

    public abstract void initData();

    public abstract void initListener();

    protected void addPageAnalytic() {
        pageAnalysis = new PageAnalysis();
        pageAnalysis.setActiveid(getDid());
        pageAnalysis.setImgid(getImageID());
        pageAnalysis.setPage(getPageName());
        pageAnalysis.setTempid(getTemPlateID());
        pageAnalysis.setEnterTs(System.currentTimeMillis());
        AnalysisPageManager.setStringToPrefs(context, pageAnalysis);
    }

    protected void sendPageAnalytic() {
        SendUtil.sendPage(context, getAsyncHttpClient());
    }

    public abstract AsyncHttpClient getAsyncHttpClient();

    public abstract T getMainActivity();

    public abstract String getTemPlateID();

    public abstract String getImageID();

    public abstract String getPageName();

    public abstract String getDid();

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        //友盟统计
        MobclickAgent.onPageStart(getClass().getName());
    }

    @Override
    public void onPause() {

        super.onPause();
        MobclickAgent.onPageEnd(getClass().getName());
    }

    @Override
    public void onStop() {
        // pageAnalysis is only created in onCreate, so a subclass that overrides onCreate must
        // call super, or this line has no record to stamp.
        pageAnalysis.setStayTs(System.currentTimeMillis());
        super.onStop();
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
    }
}
