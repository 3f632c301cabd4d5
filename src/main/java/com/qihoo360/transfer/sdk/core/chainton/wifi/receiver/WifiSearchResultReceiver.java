package com.qihoo360.transfer.sdk.core.chainton.wifi.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

/**
 * 扫描结果已更新，发 769 让搜索方读取结果
 */
public class WifiSearchResultReceiver extends BroadcastReceiver {

    private Handler handler;

    public WifiSearchResultReceiver(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        handler.sendEmptyMessage(769);
    }
}
