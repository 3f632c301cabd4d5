/*
 * Controls the device's Wi-Fi hotspot through hidden WifiManager methods called by reflection, and
 * puts the earlier network state back afterwards. A main-looper Handler runs checkRunnable to poll
 * whether the hotspot came up. The outcome goes through reportResult to dispatchResult, which
 * records the state, notifies and clears the registered listeners, and calls restore on error.
 * closeWifiAp stops the polling, switches the hotspot off with the saved configuration, then
 * restores and reports the closed code. restore is guarded by two atomic flags so that only one
 * pass runs at a time.
 */
package com.qihoo360.transfer.sdk.core.wifi.wifihotspot.wifiap;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.concurrent.atomic.AtomicBoolean;

import beltaza.NetworkAddressHelper;
import beltaza.NetworkHelper;
import beltaza.SdkVersion;
import beltaza.StatusListener;
import beltaza.TransferLog;
import beltaza.WifiHelper2;
import beltaza.WifiEntry;

public class WifiAP {
	/**
	 * Upper bound on polling runs. With runs one second apart, a hotspot that never comes up is
	 * reported as an error on the 16th run, about 15 seconds after the first.
	 */
	private static int checkRetryLimit = 16;
	private Context context;
	private NetworkAddressHelper ipHelper;
	private String targetSsid;
	private boolean restoreEnabled;
	private boolean needsRecover;
	private int checkCount = 0;
	/**
	 * restore does work only while restorePending is set; restoring is claimed with getAndSet, so
	 * a second caller arriving mid-restore returns at once.
	 */
	private AtomicBoolean restorePending = new AtomicBoolean();
	private AtomicBoolean restoring = new AtomicBoolean();
	/**
	 * Hotspot configuration reapplied before the hotspot is switched off, and set to null once the
	 * off call has been made.
	 */
	private WifiConfiguration savedConfig;
	private CurrentState state = CurrentState.DEFAULT;
	private Handler handler;
	private HashSet<StatusListener> callbacks;
	private WifiEntry wifiEntry;
	private String macAddress;
	private WifiManager wifiManager;

	private Runnable checkRunnable = new Runnable() {
		public void run() {
			// Counts runs toward checkRetryLimit; each run that neither succeeds nor hits the
			// limit schedules itself again one second later.
			checkCount++;
			
			boolean result = false;
			String ipString = NetworkAddressHelper.getLocalIpAddress();

            // At or above the SDK level held in SdkVersion.sdkNougatMr1, success is reported on
            // the first run without checking the address or the AP state.
            if (Build.VERSION.SDK_INT >= SdkVersion.sdkNougatMr1) {
            	result = true;
                reportResult(result);
            } else {
                // Below that level, success needs a local IP plus either the hidden query
                // reporting the AP enabled, or the IP matching the fixed address in the next
                // branch.
                if (ipString != null && isApEnabled()) {
                	TransferLog.logInfo("WifiAp", "[mCheckWifiAPRunnable]ok >>>>> first ");
                	result = true;
                    reportResult(result);
                }
                else if (ipString != null && ipString.equals("192.168.43.1")) {
                	TransferLog.logInfo("WifiAp", "[mCheckWifiAPRunnable]ok >>>>> second");
                    result = true;
                    reportResult(result);
                } else if (checkCount >= checkRetryLimit) {
                	TransferLog.logInfo("WifiAp", "[mCheckWifiAPRunnable]mTimeOut >>>>> ");
                	reportResult(result);
                } else {
                    // Turns station Wi-Fi off before retrying, then polls again after 1000 ms on
                    // the main looper.
                    new WifiHelper2(null).disableWifi();
                    handler.postDelayed(this, 1000);
                }
            }
		}
	};
	
	public WifiAP(Context context) {
		this.context = context;
		this.ipHelper = new NetworkAddressHelper(context);
		handler = new Handler(Looper.getMainLooper());
		wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
		macAddress = wifiManager.getConnectionInfo().getMacAddress();
		callbacks = new HashSet<StatusListener>();
		wifiEntry = new WifiEntry();
	}
	
	public void restore() {
        TransferLog.logError("wifi", "wifi want restore!");
		if (restorePending.get() && !restoring.getAndSet(true)) {
            TransferLog.logError("wifi", "wifi start restore!");
			try {
                // A saved configuration with an SSID is patched for HTC devices and written back
                // as the AP configuration; otherwise a null configuration is written.
                if (savedConfig != null && savedConfig.SSID != null) {
                    applyHtcProfile(savedConfig);
                    setApConfiguration(savedConfig);
                } else {
                    setApConfiguration(null);
                }

				// Switches the hotspot off through setWifiApEnabled twice, first with a null
				// configuration and then with the saved one.
				Method setWifiApMethod = wifiManager.getClass().getMethod("setWifiApEnabled", new Class[]{WifiConfiguration.class, boolean.class});
				setWifiApMethod.invoke(wifiManager, new Object[] {null, false});
				
				boolean enableflag = (Boolean) setWifiApMethod.invoke(wifiManager, new Object[] {savedConfig, false});
				savedConfig = null;
			} catch (Exception e2) {
			}

			try {
				NetworkHelper nwHelper = new NetworkHelper(context);
                // Mobile data is switched back on only when needsRecover is set and data is
                // currently off; isWifiApSupported returns true, so it does not narrow this.
                if (isWifiApSupported() && needsRecover && !nwHelper.isMobileDataEnabled()) {
                    nwHelper.enableMobileData();
				}
				if (restoreEnabled) {
					// Up to three attempts to enable Wi-Fi, sleeping 100 ms after each failure and
					// 1 s after the first success.
					for (int i = 0; i < 3; i++) {
                        TransferLog.logError("wifi", "wifi want enable!");
						if (nwHelper.enableWifi()) {
							try {Thread.sleep(1000);} catch (Exception e1) {}
                            TransferLog.logError("wifi", "wifi enable succeed!");
							break;
						} else {
							try {Thread.sleep(100);} catch (Exception e) {}
						}
					}

					// Reconnects to targetSsid only when it is set and the current SSID is missing
					// or different, again with up to three tries.
					if (!TextUtils.isEmpty(targetSsid) && (nwHelper.getSsid() == null || !nwHelper.getSsid().equals(targetSsid))) {
						for (int i = 0; i < 3; i++) {
							if (nwHelper.connectWifi(targetSsid)) {
								try {Thread.sleep(1000);} catch (Exception e1) {}
								break;
							} else {
								try {Thread.sleep(100);} catch (Exception e) {}
							}
						}
					}
				}
			} catch (Throwable ex) {
			} finally {
				// Cleared in finally so that a failure part-way through still lets a later restore
				// call run.
				restoring.set(false);
			}
		}
	}
	
	private Boolean isWifiApSupported() {
        return true;
	}
	
	public void dispatchResult(int result) {
        // Any code other than ResultCodeOK, including ResultCodeClosed, leaves the state CLOSED.
        if (result == CHEnum.WifiAPResult.ResultCodeOK.GetValue()) {
            state = CurrentState.OPENED;
        } else {
            state = CurrentState.CLOSED;
        }
        // Listeners are one-shot: each is notified once and the set is emptied under its own lock,
        // so a later result reaches only listeners added after this call.
        synchronized (callbacks) {
            for (StatusListener listener : callbacks) {
                listener.onStatusChanged(result);
            }
            callbacks.clear();
        }
        // Only the error code triggers restore here; closeWifiAp runs restore itself before it
        // dispatches the closed code.
        if (result == CHEnum.WifiAPResult.ResultCodeError.GetValue()) {
            restore();
        }
	}

    public boolean disableWifiAp() {
        return closeWifiAp();
    }

	private void reportResult(boolean succeeded) {
		if (succeeded) {
			dispatchResult(CHEnum.WifiAPResult.ResultCodeOK.GetValue());
		} else {
			dispatchResult(CHEnum.WifiAPResult.ResultCodeError.GetValue());
		}
	}

	/**
	 * Calls the hidden isWifiApEnabled; any failure to find or invoke the method yields false.
	 */
	public boolean isApEnabled() {
		try {
			Method method = wifiManager.getClass().getMethod("isWifiApEnabled");
			method.setAccessible(true);
			return (Boolean) method.invoke(wifiManager);
		} catch (Exception ex) {
		}

		return false;
	}

	/**
	 * On HTC models, copies the SSID and BSSID into the vendor hotspot profile kept in a hidden
	 * field, whose name depends on SDK level 23, and sets DHCP on and open security; a missing
	 * field is ignored.
	 */
	private void applyHtcProfile(WifiConfiguration config) {
		if (Build.MODEL.contains("HTC")) {
			try {
				Field htcApField = null;
				if (Build.VERSION.SDK_INT >= 23) {
					htcApField = WifiConfiguration.class.getDeclaredField("mHtcHotspotProfile");
				} else {
					htcApField = WifiConfiguration.class.getDeclaredField("mWifiApProfile");
				}
				htcApField.setAccessible(true);
				Object wifiApProfileObj = htcApField.get(config);
				htcApField.setAccessible(false);

				if (wifiApProfileObj != null) {
					Field profileField = wifiApProfileObj.getClass().getDeclaredField("SSID");
					profileField.setAccessible(true);
					profileField.set(wifiApProfileObj, config.SSID);
					profileField.setAccessible(false);

					profileField = wifiApProfileObj.getClass().getDeclaredField("BSSID");
					profileField.setAccessible(true);
					profileField.set(wifiApProfileObj, config.BSSID);
					profileField.setAccessible(false);

					profileField = wifiApProfileObj.getClass().getDeclaredField("dhcpEnable");
					profileField.setAccessible(true);
					profileField.setInt(wifiApProfileObj, 1);
					profileField.setAccessible(false);

					profileField = wifiApProfileObj.getClass().getDeclaredField("secureType");
					profileField.setAccessible(true);
					profileField.set(wifiApProfileObj, "open");
					profileField.setAccessible(false);
				}
			} catch (Exception e) {
				// Ignore
			}
		}
	}

	enum CurrentState {
		DEFAULT, OPENNING, OPENED, CLOSING, CLOSED
	}
	
	private boolean closeWifiAp() {
		boolean enableflag = true;
		handler.removeCallbacks(checkRunnable);
		// When already CLOSED, skips the off calls but still restores and reports
		// ResultCodeClosed, returning true.
		if (state == CurrentState.CLOSED) {
			restore();
			dispatchResult(CHEnum.WifiAPResult.ResultCodeClosed.GetValue());
			return enableflag;
		}
		
		try {	
			state = CurrentState.CLOSING;
			if (savedConfig != null && savedConfig.SSID != null) {
				applyHtcProfile(savedConfig);
				setApConfiguration(savedConfig);
			} else {
                setApConfiguration(null);
            }

			Method setWifiApMethod = wifiManager.getClass().getMethod("setWifiApEnabled", new Class[]{WifiConfiguration.class, boolean.class});
			setWifiApMethod.invoke(wifiManager, new Object[] {null, false});

			enableflag = (Boolean) setWifiApMethod.invoke(wifiManager, new Object[] {savedConfig, false});
			savedConfig = null;

		} catch (Exception e2) {
			// Any reflection failure makes the method return false; the finally block still
			// restores and reports closed.
			enableflag = false;
		} finally {
			// Runs after both success and failure, so listeners receive ResultCodeClosed after
			// every close attempt that reaches this block.
			restore();
			dispatchResult(CHEnum.WifiAPResult.ResultCodeClosed.GetValue());
		}
	    return enableflag;
	}

    /**
     * Sets the hotspot configuration through the hidden WifiManager API.
     */
    private boolean setApConfiguration(WifiConfiguration wifiConfig) {
        boolean enabled = false;
        try {
            // Returns the result of the hidden setWifiApConfiguration, or false when the method is
            // missing or the call throws.
            Method method = wifiManager.getClass().getMethod("setWifiApConfiguration", WifiConfiguration.class);
            enabled = (Boolean) method.invoke(wifiManager, wifiConfig);
        } catch (Exception e) {
        }
        return enabled;
    }
}
