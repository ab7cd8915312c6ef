/*
 * Thin pass-throughs: the version name comes from ConfManager and the channel from
 * CommonUtil.getAppkey. Any change to those readers therefore changes these results too.
 */
package com.ixdetro.pictalk.util;

import android.content.Context;

import com.ixdetro.pictalk.manager.ConfManager;

/**
 * 应用上下文相关信息
 */
public class CtxUtil {

    /**
     * versionName from the PackageManager, as ConfManager reads it.
     */
    public static String getVersionName(Context context) {
        return ConfManager.getInstance().getVersionName(context);
    }

    /**
     * 渠道号: meta-data UMENG_CHANNEL, read the same way as the "channel" of the other statistics
     * ("" when missing).
     */
    public static String getUmengChannel(Context context) {
        return CommonUtil.getAppkey(context);
    }
}
