/*
 * Stateless, lazily created singleton that reads and writes ints in the default SharedPreferences
 * of the given context.
 */
package com.ixdetro.pictalk.manager;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * SharedPreferences管理器 (the application's default preferences)
 * 单例模式
 */
public class PrefManager {
    private static PrefManager instance = null;

    private PrefManager() {
    }

    public static PrefManager getInstance() {
        if (instance == null) {
            synchronized (PrefManager.class) {
                if (instance == null) {
                    instance = new PrefManager();
                }
            }
        }
        return instance;
    }

    public int getIntFromPrefs(Context context, String key, int defValue) {
        // A key stored with a non-int value makes getInt throw ClassCastException; a missing key
        // returns defValue.
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(key, defValue);
    }

    public void setIntToPrefs(Context context, String key, int value) {
        // commit writes synchronously on the calling thread; its boolean result is dropped.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(key, value).commit();
    }
}
