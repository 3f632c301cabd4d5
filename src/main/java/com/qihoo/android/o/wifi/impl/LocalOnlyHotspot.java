package com.qihoo.android.o.wifi.impl;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import beltaza.HotspotController;

/**
 * Starts a local-only hotspot and keeps the granted reservation and its configuration for later
 * lookup and closing.
 */
public class LocalOnlyHotspot implements HotspotController {

    private static final String TAG = "WifiManagerHelper";

    private List<WifiManager.LocalOnlyHotspotReservation> mReservationSet = new ArrayList<>();

    private List<WifiConfiguration> mConfigList = new ArrayList<>();

    private LocalOnlyHotspot.HotspotCallback mLastHotspotCallback = new LocalOnlyHotspot.HotspotCallback();

    @Override
    @TargetApi(26)
    public void startWifiAp(Context context, Handler handler, StartCallback callback) {
        // Detach the previous callback first, so late events from an earlier request cannot reach
        // the new caller.
        if (mLastHotspotCallback != null) {
            mLastHotspotCallback.clearCallback();
        }

        try {
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().
                    getSystemService(Context.WIFI_SERVICE);
            // Any pending request is cancelled through a reflected call. A failure here is only
            // printed, and the new start still goes ahead.
            Method method = wifiManager.getClass().getDeclaredMethod("cancelLocalOnlyHotspotRequest");
            method.invoke(wifiManager);
        } catch (Throwable t) {
            t.printStackTrace();
        }

        try {
            mLastHotspotCallback = new HotspotCallback();
            mLastHotspotCallback.setCallback(callback);
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().
                    getSystemService(Context.WIFI_SERVICE);
            wifiManager.startLocalOnlyHotspot(mLastHotspotCallback, handler);
        } catch (Throwable e) {
            e.printStackTrace();
            // A start that throws is reported at once as failure -2, because no hotspot callback
            // will follow.
            if (callback != null) {
                callback.onFailure(-2);
            }
        }
    }

    @Override
    public WifiConfiguration getApConfig() {
        synchronized (mConfigList) {
            // Returns null until onStarted has stored a configuration, and again after a stop,
            // failure or cancel.
            return mConfigList != null && mConfigList.size() > 0 ? mConfigList.get(0) : null;
        }
    }

    @Override
    @TargetApi(26)
    public void cancelWifiAp(Context context, CancelCallback callback, long closeDelay) {
        if (mLastHotspotCallback != null) {
            mLastHotspotCallback.clearCallback();
        }
        try {
            // New reservations go in at index 0, so this closes the most recent one. With no
            // reservation, the pending request is cancelled instead.
            if (mReservationSet != null && mReservationSet.size() > 0) {
                WifiManager.LocalOnlyHotspotReservation reservation = mReservationSet.remove(0);
                if (reservation != null) {
                    reservation.close();
                }
            } else {
                WifiManager wifiManager = (WifiManager) context.getApplicationContext().
                        getSystemService(Context.WIFI_SERVICE);
                Method method = wifiManager.getClass().getDeclaredMethod("cancelLocalOnlyHotspotRequest");
                method.invoke(wifiManager);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        // Success is reported whether or not the close or cancel above threw.
        if (callback != null) {
            callback.onSuccess();
        }
        synchronized (mConfigList) {
            mConfigList.clear();
        }
    }

    /**
     * Forwards hotspot events to at most one StartCallback. clearCallback detaches it, so a
     * superseded request stays silent.
     */
    class HotspotCallback extends WifiManager.LocalOnlyHotspotCallback {
        private StartCallback callbackProxy;

        private HotspotCallback() {
        }

        public void setCallback(StartCallback proxy) {
            callbackProxy = proxy;
        }

        public void clearCallback() {
            callbackProxy = null;
        }

        @Override
        public void onStarted(WifiManager.LocalOnlyHotspotReservation reservation) {
            super.onStarted(reservation);
            Log.d(TAG, "Wifi Hotspot is on now");
            Log.d(TAG, "Wifi :" + reservation.getWifiConfiguration().SSID);
            // mConfigList is the lock for both lists and for the callback call. The old config is
            // replaced, and a repeated reservation is not added twice.
            synchronized (mConfigList) {
                mConfigList.clear();
                mConfigList.add(0, reservation.getWifiConfiguration());
                if (!mReservationSet.contains(reservation)) {
                    mReservationSet.add(0, reservation);
                }
                if (callbackProxy != null) {
                    callbackProxy.onSuccess();
                }
            }
        }

        @Override
        public void onStopped() {
            super.onStopped();
            Log.d(TAG, "onStopped: ");
            synchronized (mConfigList) {
                mConfigList.clear();
                if (callbackProxy != null) {
                    // A stop is reported to the start caller as failure code -99.
                    callbackProxy.onFailure(-99);
                }
            }
        }

        @Override
        public void onFailed(int reason) {
            super.onFailed(reason);
            Log.d(TAG, "onFailed: ");
            synchronized (mConfigList) {
                mConfigList.clear();
                if (callbackProxy != null) {
                    // The platform's reason code is passed on unchanged.
                    callbackProxy.onFailure(reason);
                }
            }
        }
    }
}
