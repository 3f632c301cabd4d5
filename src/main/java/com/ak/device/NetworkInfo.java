package com.ak.device;

import android.content.Context;
import android.net.ConnectivityManager;

import com.ak.base.AppContext;

/**
 * The active network: 0 none, 1 Wi-Fi, 2 mobile, 3 other.
 */
public final class NetworkInfo {

    public static int getNetworkType() {
        try {
            ConnectivityManager cm = (ConnectivityManager) AppContext.getAppContext()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            android.net.NetworkInfo info = cm.getActiveNetworkInfo();
            if (info == null || !info.isConnected()) {
                return 0;
            }
            switch (info.getType()) {
                case ConnectivityManager.TYPE_WIFI:
                    return 1;
                case ConnectivityManager.TYPE_MOBILE:
                    return 2;
                default:
                    return 3;
            }
        } catch (Throwable e) {
            return 0;
        }
    }
}
