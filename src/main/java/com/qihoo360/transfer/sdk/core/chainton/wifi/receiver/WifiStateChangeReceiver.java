package com.qihoo360.transfer.sdk.core.chainton.wifi.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;

/**
 * 网络连接状态变化：连上发 259，断开发 260
 */
public class WifiStateChangeReceiver extends BroadcastReceiver {

    private Handler handler;

    public WifiStateChangeReceiver(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
        if (info == null) {
            return;
        }
        if (info.getDetailedState() == NetworkInfo.DetailedState.CONNECTED) {
            handler.sendEmptyMessage(259);
        } else if (info.getDetailedState() == NetworkInfo.DetailedState.DISCONNECTED) {
            handler.sendEmptyMessage(260);
        }
    }
}
