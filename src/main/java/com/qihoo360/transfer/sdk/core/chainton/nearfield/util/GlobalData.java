package com.qihoo360.transfer.sdk.core.chainton.nearfield.util;

import android.os.Build;

import com.qihoo360.transfer.sdk.core.chainton.nearfield.dao.AppInfo;
import com.qihoo360.transfer.sdk.core.chainton.wifi.util.WifiUtil;

import beltaza.AppContext;

public final class GlobalData {
    /** 当前App的信息 **/
    public static AppInfo currentAppInfo;
    /**
     * Starts as defaultCode; initAppInfo switches it to alternateCode when both contexts share one
     * ClassLoader.
     */
    public static int sdkCode = 1137;
    public static int defaultCode = 1137;
    public static int alternateCode = 1167;
    /** 传输服务监听的端口，服务端在此端口监听，客户端连接此端口 **/
    public static int serverPort = 8899;
    /**
     * The port this phone listens on. The old phone listens too (the new phone opens the file
     * channel to it), so on one machine it takes its own port from the transfer.listenPort setting.
     */
    public static int defaultListenPort = Integer.getInteger("transfer.listenPort", serverPort);

    /**
     * 初始化App信息
     *
     * @param appKey 应用标识
     * @param appName 应用名称
     * @param appVersion 应用版本号
     */
    public static void initAppInfo(String appKey, String appName, String appVersion) {
        // 两个Context的ClassLoader相同时使用另一代码
        sdkCode = AppContext.getContext().getClassLoader() == AppContext.getAppContext().getClassLoader()?alternateCode:defaultCode;
        AppInfo info = new AppInfo();
        info.appKey = appKey;
        info.phoneType = 1;
        info.name = appName;
        info.version = appVersion;
        GlobalData.currentAppInfo = info;

        // Overrides the 1 set above: HTC below Android 6.0 (M) gets 2, HTC on 6.0 or later gets 3,
        // all other devices 1.
        if (WifiUtil.isHtcDevice() && (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)) {
            GlobalData.currentAppInfo.phoneType = 2;
        } else if (WifiUtil.isHtcDevice() && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)) {
            GlobalData.currentAppInfo.phoneType = 3;
        } else {
            GlobalData.currentAppInfo.phoneType = 1;
        }

    }

}
