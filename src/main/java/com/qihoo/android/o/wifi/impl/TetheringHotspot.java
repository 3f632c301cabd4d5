package com.qihoo.android.o.wifi.impl;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import beltaza.HotspotController;

/**
 * Starts a local-only hotspot and holds a single reservation, which cancelWifiAp closes.
 */
public class TetheringHotspot implements HotspotController {

    private static final String TAG = "WifiManagerHelper";

    private List<WifiConfiguration> mConfigList = new ArrayList<WifiConfiguration>();
    private WifiManager.LocalOnlyHotspotReservation mReservation;
    private HotspotCallback mLastHotspotCallback;
    public TetheringHotspot() {
    }

    @Override
    public void startWifiAp(Context context, Handler handler, StartCallback callback) {
        // Detach the previous callback, so events from an earlier request no longer reach its
        // caller.
        if (mLastHotspotCallback != null) {
            mLastHotspotCallback.setCallbackProxy(null);
        }
        mLastHotspotCallback = new HotspotCallback();
        mLastHotspotCallback.setCallbackProxy(callback);
        final WifiManager wifiManager = (WifiManager) context.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        // There is no try here, so an exception from startLocalOnlyHotspot propagates to the
        // caller.
        wifiManager.startLocalOnlyHotspot(mLastHotspotCallback, handler);
    }

    @Override
    public WifiConfiguration getApConfig() {
        synchronized (mConfigList) {
            return mConfigList!= null && mConfigList.size() > 0 ? mConfigList.get(0) : null;
        }
    }

    @Override
    @TargetApi(26)
    public void cancelWifiAp(Context context, CancelCallback callback, long closeDelay) {
        if (mLastHotspotCallback != null) {
            mLastHotspotCallback.setCallbackProxy(null);
        }

        // With no reservation, nothing is closed and the callback is never called. Only the config
        // is cleared.
        if (mReservation != null) {

            try {
                mReservation.close();
                // This blocks the calling thread for closeDelay ms before reporting success. A
                // negative delay or an interrupt throws and is reported as -99.
                Thread.sleep(closeDelay);
                if(callback != null) {
                    callback.onSuccess();
                }
            } catch (Throwable tr) {
                tr.printStackTrace();
                if(callback != null) {
                    callback.onFailure(-99);
                }
            }
            // The reservation is dropped even when the close or the wait failed.
            mReservation = null;
        }
        synchronized (mConfigList) {
            mConfigList.clear();
        }
    }

    class HotspotCallback extends WifiManager.LocalOnlyHotspotCallback {
        private WifiConfiguration config;
        private StartCallback callbackProxy;

        private HotspotCallback() {
        }

        public void setCallbackProxy(StartCallback proxy) {
            callbackProxy = proxy;
        }

        @Override
        public void onStarted(WifiManager.LocalOnlyHotspotReservation reservation) {
            super.onStarted(reservation);
            Log.d(TAG, "Wifi Hotspot is on now");
            Log.d(TAG, "Wifi :" + reservation.getWifiConfiguration().SSID);
            mReservation = reservation;
            synchronized (mConfigList) {
                mConfigList.clear();
                mConfigList.add(0, reservation.getWifiConfiguration());

                final boolean proxy = callbackProxy != null;
                if (proxy) {
                    callbackProxy.onSuccess();
                }

                this.config = reservation.getWifiConfiguration();
            }
        }

        @Override
        public void onStopped() {
            super.onStopped();
            Log.d(TAG, "onStopped: ");
            synchronized (mConfigList) {
                // Java locks are reentrant, so a callback that calls getApConfig on this thread
                // still sees the old config.
                if (callbackProxy != null) {
                    callbackProxy.onFailure(-99);
                }
                mConfigList.clear();
            }
        }

        @Override
        public void onFailed(int reason) {
            super.onFailed(reason);
            Log.d(TAG, "onFailed: ");
            synchronized (mConfigList) {
                if (callbackProxy != null) {
                    callbackProxy.onFailure(reason);
                }
                mConfigList.clear();
            }
        }
    }
}
