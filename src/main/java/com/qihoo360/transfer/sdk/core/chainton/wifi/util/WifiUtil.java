package com.qihoo360.transfer.sdk.core.chainton.wifi.util;

import android.net.wifi.WifiConfiguration;
import android.os.Build;
import android.text.TextUtils;

import com.qihoo360.transfer.sdk.core.chainton.nearfield.util.SDKLog;

import java.lang.reflect.Field;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Wifi及热点工具类
 */
public final class WifiUtil {

    public enum WifiApStatus {
        DISABLING, DISABLED, ENABLING, ENABLED, FAILED
    }

    /**
     * getWifiApState 的返回值到热点状态：旧系统为 0~4，4.0 以后为 10~14
     */
    public static Map<Integer, WifiApStatus> apStatusMap = new HashMap<Integer, WifiApStatus>();

    static {
        WifiApStatus[] values = WifiApStatus.values();
        for (int i = 0; i < values.length; i++) {
            apStatusMap.put(i, values[i]);
            apStatusMap.put(i + 10, values[i]);
        }
    }

    public static boolean isHtcDevice() {
        return Build.MANUFACTURER != null && Build.MANUFACTURER.toLowerCase().contains("htc");
    }

    /**
     * 创建Wifi配置
     *
     * @param securityLevel 17：无密码，18：WEP，19/20：WPA
     * @param type "ap" 为热点配置，其他为连接热点的配置（SSID带引号）
     */
    public static WifiConfiguration createWifiConfiguration(String ssid, String password, int securityLevel, String type) {
        boolean ap = "ap".equals(type);
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = ap ? ssid : "\"" + ssid + "\"";
        if (TextUtils.isEmpty(password) || securityLevel == 17) {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        } else if (securityLevel == 18) {
            config.wepKeys[0] = ap ? password : "\"" + password + "\"";
            config.wepTxKeyIndex = 0;
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
        } else {
            config.preSharedKey = ap ? password : "\"" + password + "\"";
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        }
        return config;
    }

    /**
     * HTC 的热点使用 mWifiApProfile 中的设置，开热点前把配置写入其中
     */
    public static void applyHtcOpenApProfile(WifiConfiguration config) {
        if (!isHtcDevice() || config == null) {
            return;
        }
        try {
            Field profileField = WifiConfiguration.class.getDeclaredField("mWifiApProfile");
            profileField.setAccessible(true);
            Object profile = profileField.get(config);
            if (profile == null) {
                return;
            }
            setField(profile, "SSID", config.SSID);
            setField(profile, "BSSID", config.BSSID);
            boolean open = TextUtils.isEmpty(config.preSharedKey);
            setField(profile, "secureType", open ? "open" : "wpa2-psk");
            setField(profile, "key", config.preSharedKey);
            setField(profile, "dhcpEnable", 1);
        } catch (Exception e) {
            SDKLog.debug("applyHtcOpenApProfile: " + e);
        }
    }

    private static void setField(Object target, String name, Object value) throws Exception {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    public static boolean ssidEquals(String ssid1, String ssid2) {
        if (ssid1 == null || ssid2 == null) {
            return false;
        }
        return ssid1.replace("\"", "").equals(ssid2.replace("\"", ""));
    }

    /**
     * 由小端序的IP整数取网段前缀，如 "192.168.43."
     */
    public static String getApIpPrefix(int ipAddress) {
        return (ipAddress & 0xFF) + "." + ((ipAddress >> 8) & 0xFF) + "." + ((ipAddress >> 16) & 0xFF) + ".";
    }

    /**
     * 本机第一个非回环的IPv4地址，没有时返回null
     */
    public static String getLocalIpAddress() {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            SDKLog.debug("getLocalIpAddress: " + e);
        }
        return null;
    }
}
