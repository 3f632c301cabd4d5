package com.ak.device;

import android.text.TextUtils;

import com.ak.base.HashUtil;

/**
 * The device fingerprint: a digest of the ids that do not change with the SIM or the user.
 */
public final class DeviceIdStore {
    private static String deviceId;

    public static synchronized void saveDeviceId() {
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = HashUtil.digest(DeviceInfo.getAndroidId() + DeviceInfo.getSerialNo()
                    + DeviceInfo.getBrand() + DeviceInfo.getModel());
        }
    }

    public static synchronized String getDeviceIdentifier() {
        return deviceId;
    }
}
