/*
 * Singleton that reads the locale, the install channel and the package version whenever asked.
 * Each getter reads its value again on every call and stores it in a field. If an exception
 * occurs, the getter logs it and returns the stored value instead. A failed read therefore yields
 * the last successful value, or the field's starting value if none succeeded: null for the
 * strings, 0 for versionCode and "0" for versionName.
 */
package com.ixdetro.pictalk.manager;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.ixdetro.pictalk.util.LOG;

import java.util.Locale;

/**
 * 项目配置管理器
 * 单例模式
 */
public class ConfManager {
    private static ConfManager instance = null;

    private String language;
    private String country;

    private String channel;
    private int versionCode = 0;
    private String versionName = "0";

    private ConfManager() {
    }

    /**
     * Creates the single instance lazily. The second null check inside the lock stops two threads
     * that both saw null from each creating an instance.
     */
    public static ConfManager getInstance() {
        if (instance == null) {
            synchronized (ConfManager.class) {
                if (instance == null) {
                    instance = new ConfManager();
                }
            }
        }
        return instance;
    }

    public String getLanguage() {
        try {
            language = Locale.getDefault().getLanguage();
        } catch (Exception e) {
            LOG.e(e);
        }
        return language;
    }

    public String getCountry() {
        try {
            country = Locale.getDefault().getCountry();
        } catch (Exception e) {
            LOG.e(e);
        }
        return country;
    }

    public String getChannel(Context context) {
        try {
            // The channel comes from the manifest meta-data. See getMetaData for what a missing
            // key returns.
            channel = getMetaData(context, "UMENG_CHANNEL");
        } catch (Exception e) {
            LOG.e(e);
        }
        return channel;
    }

    public int getVersionCode(Context context) {
        try {
            // A lookup failure, such as a missing package name, is caught below, and the method
            // returns the previous versionCode.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getApplicationContext().getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        } catch (Exception e) {
            LOG.e(e);
        }
        return versionCode;
    }

    public String getVersionName(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getApplicationContext().getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (Exception e) {
            LOG.e(e);
        }
        return versionName;
    }

    public String getMetaData(Context context, String key) {
        String data = null;
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // Bundle.get returns an Object, so a key that is absent comes back as the text "null",
            // not as null. If the application has no meta-data bundle at all, the call throws; the
            // exception is caught and the method returns null.
            data = String.valueOf(appInfo.metaData.get(key));
        } catch (Exception e) {
            LOG.e(e);
        }
        return data;
    }
}
