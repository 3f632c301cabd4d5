package com.qihoo360.transfer.sdk.core.chainton.wifi.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;

import com.qihoo360.transfer.sdk.core.chainton.wifi.util.WifiUtil;

/**
 * 信号变化时检查是否已连上指定热点并取得地址，连上发 259
 */
public class WifiRSSIChangeReceiver extends BroadcastReceiver {

    private Handler handler;
    private String ssid;

    public WifiRSSIChangeReceiver(Handler handler, String ssid) {
        this.handler = handler;
        this.ssid = ssid;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiManager.getConnectionInfo();
        if (info != null && info.getIpAddress() != 0 && WifiUtil.ssidEquals(info.getSSID(), ssid)) {
            handler.sendEmptyMessage(259);
        }
    }
}
