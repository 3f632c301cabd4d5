package com.qihoo360.transfer.sdk.core.chainton.wifi.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.qihoo360.transfer.sdk.core.chainton.wifi.util.WifiUtil;

/**
 * 热点状态变化：打开发 2，打开失败发 3，关闭发 5
 */
public class WifiApStatusChangeReceiver extends BroadcastReceiver {

    private Handler handler;

    public WifiApStatusChangeReceiver(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        WifiUtil.WifiApStatus status = WifiUtil.apStatusMap.get(intent.getIntExtra("wifi_state", 14));
        if (status == WifiUtil.WifiApStatus.ENABLED) {
            handler.sendEmptyMessage(2);
        } else if (status == WifiUtil.WifiApStatus.FAILED) {
            handler.sendEmptyMessage(3);
        } else if (status == WifiUtil.WifiApStatus.DISABLED) {
            handler.sendEmptyMessage(5);
        }
    }
}
