/*
 * Answers connectivity questions from ConnectivityManager's active network on each call. It keeps
 * no state and needs the ACCESS_NETWORK_STATE permission.
 */
package com.ixdetro.pictalk.manager;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态管理器
 * 单例模式
 */
public class NetworkManager {
    private static NetworkManager instance = null;

    private NetworkManager() {
    }

    public static NetworkManager getInstance() {
        if (instance == null) {
            synchronized (NetworkManager.class) {
                if (instance == null) {
                    instance = new NetworkManager();
                }
            }
        }
        return instance;
    }

    /**
     * 是否有可用网络
     */
    public boolean isNetworkAvailable(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        // null means there is no active network. A network that is still connecting also gives
        // false.
        return info != null && info.isConnected();
    }

    /**
     * 当前是否wifi连接
     */
    public boolean isWifiConnected(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        // Mobile data, or any other type, gives false even when connected.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    private NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Queried fresh every time, so the result reflects the moment of the call.
        return cm.getActiveNetworkInfo();
    }
}
