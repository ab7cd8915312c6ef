/*
 * Stateless, lazily created singleton that reads the screen size from the context's display
 * metrics and the wallpaper size requested through WallpaperManager.
 */
package com.ixdetro.pictalk.manager;

import android.app.WallpaperManager;
import android.content.Context;

/**
 * 屏幕参数管理器
 * 单例模式
 */
public class DisplayManager {
    private static DisplayManager instance = null;

    private DisplayManager() {
    }

    public static DisplayManager getInstance() {
        // Double-checked creation: the lock is taken only while instance is still null.
        if (instance == null) {
            synchronized (DisplayManager.class) {
                if (instance == null) {
                    instance = new DisplayManager();
                }
            }
        }
        return instance;
    }

    /**
     * 屏幕宽度(px)
     */
    public int getDisplayWidth(Context context) {
        // Read from the context resources' current DisplayMetrics on every call; nothing is
        // cached.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * 屏幕高度(px)
     */
    public int getDisplayHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * 壁纸期望宽度, -1 when the launcher has not set one.
     */
    public int getDesiredWidth(Context context) {
        int width = WallpaperManager.getInstance(context).getDesiredMinimumWidth();
        // getDesiredMinimumWidth returns 0 or less when unset; for example, 0 becomes -1, so
        // callers test for a negative value.
        return width > 0 ? width : -1;
    }

    /**
     * 壁纸期望高度, -1 when the launcher has not set one.
     */
    public int getDesiredHeight(Context context) {
        int height = WallpaperManager.getInstance(context).getDesiredMinimumHeight();
        return height > 0 ? height : -1;
    }
}
