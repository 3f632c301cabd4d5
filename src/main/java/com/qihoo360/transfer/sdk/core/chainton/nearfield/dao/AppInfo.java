/*
 * Serializable description of an app whose equality and hash depend only on phoneType, so the key,
 * name, version and extra info never affect comparison. GlobalData.initAppInfo builds the current
 * one and sets phoneType from the device make and Android level.
 */
package com.qihoo360.transfer.sdk.core.chainton.nearfield.dao;

import java.io.Serializable;

public class AppInfo implements Serializable {

    private static final long serialVersionUID = -1515757171947300547L;
    /**
     * 应用标识
     */
    public String appKey;
    /**
     * 手机类型1-普通Android设备，2HTC机型(Android6.0以下)，3 HTC机型(Android6.0及以上版本)
     */
    public int phoneType = 1;
    /**
     * 应用名称
     */
    public String name;
    /**
     * 应用版本号
     */
    public String version;
    
    /**
     * 扩展信息
     */
    public String extraInfo;

    public AppInfo() {
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if ((o == null) || !(o instanceof AppInfo)) {
            return false;
        }

        // For example, two instances with phoneType 2 are equal even if their appKey and name
        // differ, while a phoneType of 0 on either side makes them unequal.
        AppInfo appInfo = (AppInfo) o;
        // 任一方手机类型为0时视为不相等
        return (this.phoneType != 0) && (appInfo.phoneType != 0) && (this.phoneType == appInfo.phoneType);

    }

    @Override
    public int hashCode() {
        // Returning phoneType keeps equal objects on equal hashes; for example, every instance
        // with type 3 hashes to 3.
        return phoneType;
    }
}
