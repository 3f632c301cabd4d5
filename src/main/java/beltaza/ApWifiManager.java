/*
 * Drives the device's hotspot and Wi-Fi client for a device-to-device sharing flow: it opens and
 * closes an AP, joins another device's network, turns scan results into a list of share networks,
 * and saves and restores the earlier radio state. Outcomes reach callers as Messages with integer
 * what codes on the Handler they pass, often from pool threads after polling loops. AP work goes
 * through LocalHotspotManager on Oreo and above, and through HotspotController2 with polling below
 * that; client work goes through WifiHelper2. connectToNetwork runs an RSSI receiver and a polling
 * thread side by side, and the shared connecting flag lets only one of them report. resetWifi
 * cycles Wi-Fi, clears share configs and calls refreshShareCircles, which fills foundCircles and
 * schedules the next scan.
 */
package beltaza;

import android.content.Context;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.qihoo360.transfer.sdk.core.chainton.nearfield.util.GlobalData;
import com.qihoo360.transfer.sdk.core.chainton.nearfield.util.GlobalThread;
import com.qihoo360.transfer.sdk.core.chainton.nearfield.util.SDKLog;
import com.qihoo360.transfer.sdk.core.chainton.wifi.dao.ApShareCircleInfo;
import com.qihoo360.transfer.sdk.core.chainton.wifi.receiver.WifiApStatusChangeReceiver;
import com.qihoo360.transfer.sdk.core.chainton.wifi.receiver.WifiRSSIChangeReceiver;
import com.qihoo360.transfer.sdk.core.chainton.wifi.receiver.WifiSearchResultReceiver;
import com.qihoo360.transfer.sdk.core.chainton.wifi.receiver.WifiStateChangeReceiver;
import com.qihoo360.transfer.sdk.core.chainton.wifi.util.WifiUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ApWifiManager
{
    /**
     * Set by whichever path first claims the result of connectToNetwork. It is volatile so the
     * polling thread sees a write made by the RSSI handler on the main thread and stops.
     */
    private volatile boolean connecting = false;
    /**
     * Each flag records whether its receiver or receivers are registered now, so an unregister
     * call made twice, or before any register, does nothing.
     */
    private boolean apReceiverRegistered = false;
    private boolean rssiReceiverRegistered = false;
    private boolean connectReceiverRegistered = false;
    private boolean searchReceiversRegistered = false;
    private WifiApStatusChangeReceiver apStatusReceiver;
    private WifiStateChangeReceiver connectStateReceiver;
    private WifiStateChangeReceiver searchStateReceiver;
    private WifiSearchResultReceiver scanResultReceiver;
    private WifiRSSIChangeReceiver rssiReceiver;
    private Context context;
    private HotspotController2 apController;
    /**
     * Share networks from the latest non-empty scan, keyed by raw SSID. It is a concurrent map
     * because refreshShareCircles fills it from the main thread or from a caller's worker thread.
     */
    private Map<String, ApShareCircleInfo> foundCircles;
    /**
     * Target SSID with quotes stripped; the polling thread in connectToNetwork compares it with
     * the connected SSID.
     */
    private String connectingSsid;
    private WifiHelper2 connectionHelper;
    /**
     * The pending resetWifiAsync task. Each new reset and cancelReset cancel it first.
     */
    private AsyncTask<Void, Void, Integer> searchTask;
    /**
     * Created lazily by saveWifiState and then reused. While it is null, restoreWifiState does
     * nothing.
     */
    private WifiStateSnapshot savedWifiState;


    /**
     * Captures hotspot and Wi-Fi state before the sharing flow and later restores it, reporting
     * the outcome through an ApStateCallback.
     */
    class WifiStateSnapshot
    {
        boolean apWasEnabled;
        boolean wifiWasEnabled;
        WifiConfiguration apConfig;
        boolean wasConnected;
        int networkId;
        private ApStateCallback callback;

        /**
         * Bound to the main looper, so the callback calls driven by its messages run on the main
         * thread whatever thread called restoreState.
         */
        private RestoreHandler restoreHandler = new RestoreHandler(Looper.getMainLooper());

        private WifiStateSnapshot()
        {
        }

        /**
         * Overwrites every field on each call. networkId is -1 whenever Wi-Fi is off or not
         * connected, so only a connected network's id is kept.
         */
        void saveState()
        {
            SDKLog.debug("----- save the phone state. -----");
            wifiWasEnabled = apController.isMobileDataEnabled();
            apWasEnabled = apController.isApEnabled();
            apConfig = apController.getApConfiguration();
            wasConnected = connectionHelper.isWifiEnabled();
            if (wasConnected && connectionHelper.isWifiConnected())
            {
                networkId = connectionHelper.getNetworkId();
            }
            else
            {
                networkId = -1;
            }
        }

        /**
         * Writes back the saved AP configuration, queues message 5 to restoreHandler, then enables
         * Wi-Fi. When called on the main thread, the queued message is handled only after this
         * method returns, so enableWifi runs first and the handler then turns Wi-Fi off again if
         * it was off at save time.
         */
        void restoreState(ApStateCallback apStateCallback)
        {
            SDKLog.debug("----- Restore the phone state. -----");
            this.callback = apStateCallback;
            // A failure to write the AP configuration is only logged; the Wi-Fi part of the
            // restore still runs.
            try
            {
                apController.setApConfiguration(apConfig);
            }
            catch (Exception e)
            {
                SDKLog.debug(Log.getStackTraceString(e));
            }


            try
            {
                notifyApRestored(restoreHandler);
                TransferLog.logInfo("Result", "result ++++" + connectionHelper.enableWifi());

            }
            catch (Exception e1)
            {
                SDKLog.debug(Log.getStackTraceString(e1));
                // callback may be null when the caller passed none, so every use of it is guarded.
                if (callback != null)
                {
                    callback.onFailure();
                }
            }
        }

        /**
         * Maps the result codes used elsewhere in this class to callback outcomes. 5 (AP closed,
         * or restore notified) and 2 (AP opened) count as success; 3 (open failed) and 7 (close
         * failed) count as failure; other codes are ignored.
         */
        class RestoreHandler extends Handler
        {

            public RestoreHandler(Looper myLooper)
            {
                super(myLooper);
            }

            @Override
            public void handleMessage(Message msg)
            {
                switch (msg.what)
                {
                    case 5:
                        // wasConnected holds whether Wi-Fi was enabled at save time. restoreState
                        // has just enabled it, so it is switched off again to match the saved
                        // state.
                        if (!wasConnected)
                        {
                            connectionHelper.disableWifi();
                        }
                        if (callback != null)
                        {
                            callback.onSuccess();
                        }
                        break;
                    case 2:
                        if (callback != null)
                        {
                            callback.onSuccess();
                        }
                        break;
                    case 3:
                        if (callback != null)
                        {
                            callback.onFailure();
                        }
                        break;
                    case 7://关闭Ap失败
                        if (callback != null)
                        {
                            SDKLog.debug("恢复Ap为关闭状态失败");
                            callback.onFailure();
                        }
                        break;
                    default:
                        break;
                }

            }
        }
    }

    /**
     * Only builds the helpers and the empty circle map; receivers are registered later through the
     * register methods.
     */
    public ApWifiManager(Context context)
    {
        this.context = context;
        connectionHelper = new WifiHelper2(this.context);
        apController = new HotspotController2(this.context);
        foundCircles = new ConcurrentHashMap<String, ApShareCircleInfo>();
        SDKLog.debug("------ Clear FoundShareCircles.");
    }

    /**
     * Builds an AP configuration from the name, key and encryption type. It takes the local
     * hotspot path on Oreo and above and the direct AP path below that; handler receives 2 on
     * success and 3 on failure.
     */
    public void openAp(String shareCircleName, String shareKey, int shareKeyEnc, boolean closeMobile, final Handler handler)
    {
        SDKLog.debug("Open ap ssid: " + shareCircleName);
        final WifiConfiguration configuration = WifiUtil.createWifiConfiguration(shareCircleName, shareKey, shareKeyEnc, "ap");
        if (Build.VERSION.SDK_INT >= SdkVersion.sdkOreo)
        {
            openApAsync(configuration, closeMobile, handler);
        }
        else
        {
            enableAp(configuration, closeMobile, handler);
        }
    }

    /**
     * If an AP with the same SSID is already running, reports 2 at once without touching it. If an
     * AP with another SSID is running, it is closed first, and the open starts only after the
     * close reports 5.
     */
    public void enableAp(final WifiConfiguration configuration, boolean closeMobile, final Handler handler)
    {
        // Mobile data is switched off only when the caller asks for it and it is currently on.
        if (closeMobile && apController.isMobileDataEnabled())
        {
            apController.setMobileDataEnabled(false);
        }

        WifiConfiguration currentConfig = apController.getApConfiguration();
        if (apController.getApStatus() == WifiUtil.WifiApStatus.ENABLED)
        {
            // A null currentConfig counts as a different SSID, so the running AP is closed and
            // reopened.
            if (currentConfig != null && WifiUtil.ssidEquals(configuration.SSID, currentConfig.SSID))
            {
                SDKLog.debug("Same ssid Ap is already opened.");
                handler.sendEmptyMessage(2);
            }
            else
            {
                // Close the running AP with another SSID first, then open the requested one
                closeAp(new Handler(context.getMainLooper())
                {
                    @Override
                    public void handleMessage(Message msg)
                    {
                        // Only codes 5 and 7 from closeAp are acted on. A close failure reaches
                        // the caller as an open failure (3).
                        switch (msg.what)
                        {
                            case 5:
                                enableApAndWait(configuration, handler);
                                break;
                            case 7:
                                handler.sendEmptyMessage(3);
                                break;
                        }

                    }
                });
            }
        }
        else
        {
            enableApAndWait(configuration, handler);
        }
    }

    /**
     * Asks for the AP to be enabled and, if the request is accepted, polls on a pool thread. A
     * rejected request reports 3 at once on the calling thread.
     */
    private void enableApAndWait(final WifiConfiguration configuration, final Handler handler)
    {

        if (apController.setApEnabled(configuration, true))
        {
            GlobalThread.getExecutor().execute(new Runnable()
            {
                @Override
                public void run()
                {
                    long timeout = 15000;
                    boolean result = false;
                    // Checks once per second for 15 checks (time 0 to 14000), so an AP that never
                    // comes up is reported after about 15 s.
                    for (int time = 0; time < timeout; time += 1000)
                    {
                        if (apController.isApEnabled())
                        {
                            SDKLog.info("Enable wifi Ap succeed.");
                            result = true;
                            break;
                        }

                        try
                        {
                            Thread.sleep(1000);
                        }
                        catch (Exception e)
                        {
                            SDKLog.debug(Log.getStackTraceString(e));
                        }
                    }

                    if (SdkVersion.isAtLeastNougatMr1())
                    {
                        // Reported as opened regardless of the polled state
                        SDKLog.debug("Open ap successfully");
                        handler.sendEmptyMessage(2);
                    }
                    else
                    {
                        // Below that version the polled result decides: 3 after all 15 checks
                        // fail, otherwise 2.
                        if (!result)
                        {
                            SDKLog.debug("Open ap failed. Time out!");
                            handler.sendEmptyMessage(3);
                        }
                        else
                        {
                            SDKLog.debug("Open ap successfully");
                            handler.sendEmptyMessage(2);
                        }
                    }
                }
            });
        }
        else
        {
            SDKLog.debug("Open ap failed. direct failed after setwifiapenable");
            handler.sendEmptyMessage(3);
        }
    }

    /**
     * Turns Wi-Fi off, waiting up to 5000 ms, before the hotspot starts. handler is also passed to
     * startHotspot itself, and the callback adds 2 on success and 3 on failure.
     */
    public void openApAsync(WifiConfiguration configuration, boolean closeMobile, final Handler handler)
    {
        if (closeMobile && apController.isMobileDataEnabled())
        {
            apController.setMobileDataEnabled(false);
        }
        connectionHelper.disableWifiAndWait(5000);
        LocalHotspotManager.getInstance().startHotspot(AppContext.get(), handler, new HotspotController.StartCallback()
        {
            @Override
            public void onSuccess()
            {
                handler.sendEmptyMessage(2);
            }

            @Override
            public void onFailure(int i)
            {
                handler.sendEmptyMessage(3);
            }
        });
    }

    /**
     * Returns the AP configuration the controller reports now, which need not be the one last
     * passed to openAp.
     */
    public WifiConfiguration getApConfig()
    {

        return apController.getApConfiguration();
    }

    /**
     * Replies 5 when the AP is closed and 7 when closing fails. On Oreo and above, Wi-Fi is
     * re-enabled with a 1000 ms wait before the local hotspot is cancelled with a 3000 ms limit;
     * below that, the AP is switched off and polled.
     */
    public void closeAp(final Handler handler)
    {
        SDKLog.debug("closeWifiAp");
        if (Build.VERSION.SDK_INT >= SdkVersion.sdkOreo)
        {
            connectionHelper.enableWifiAndWait(1000);
            LocalHotspotManager.getInstance().cancelHotspot(AppContext.get(), new HotspotController.CancelCallback()
            {
                @Override
                public void onSuccess()
                {
                    handler.sendEmptyMessage(5);
                }

                @Override
                public void onFailure(int i)
                {
                    handler.sendEmptyMessage(7);
                }
            }, 3000);
        }
        else
        {
            closeApAndWait(handler);
        }
    }

    /**
     * If the AP is already off, 5 is sent synchronously on the caller's thread. Otherwise the AP
     * is switched off and a pool thread reports 5 or 7.
     */
    public void closeApAndWait(final Handler handler)
    {
        if (apController.isApEnabled())
        {
            apController.setApEnabled(null, false);
            GlobalThread.getExecutor().execute(new Runnable()
            {
                @Override
                public void run()
                {
                    long timeout = 5000;
                    boolean result = false;
                    // Polls every 100 ms for 50 checks, about 5 s. An AP state with no entry in
                    // apStatusMap gives null and counts as not yet disabled.
                    for (int time = 0; time < timeout; time += 100)
                    {
                        SDKLog.debug("等待Ap停止");
                        int apState = apController.getApState();
                        WifiUtil.WifiApStatus status = WifiUtil.apStatusMap.get(apState);
                        if (status == WifiUtil.WifiApStatus.DISABLED)
                        {
                            result = true;
                            break;
                        }

                        try
                        {
                            Thread.sleep(100);
                        }
                        catch (Exception e)
                        {
                            SDKLog.debug(Log.getStackTraceString(e));
                        }
                    }
                    if (result)
                    {
                        SDKLog.debug("成功停止Ap");
                        handler.sendEmptyMessage(5);
                    }
                    else
                    {
                        SDKLog.debug("停止Ap失败");
                        handler.sendEmptyMessage(7);
                    }
                }
            });
        }
        else
        {
            SDKLog.debug("Ap已经是关闭状态，返回成功");
            handler.sendEmptyMessage(5);
        }
    }

    /**
     * Sends the same code 5 that a successful closeAp sends, so RestoreHandler treats the restore
     * like a completed close.
     */
    public void notifyApRestored(final Handler handler)
    {
        SDKLog.debug("通知上层已经恢复");
        handler.sendEmptyMessage(5);
    }

    /**
     * Adds and joins the given network, then lets two watchers race for the result: an RSSI
     * receiver and a polling thread. Whichever first wins tryBeginConnect may send 259 (connected)
     * or 260 (failed) to handler, and the other sends nothing. A negative networkId from
     * connectWifi fails at once with 260.
     */
    public void connectToNetwork(String shareCircleName, final String shareKey, int shareKeyEnc, final Handler handler, boolean disableOther)
    {
        SDKLog.debug("Start connect to " + shareCircleName);
        // With disableOther set, this method itself only enables Wi-Fi before connecting.
        if (disableOther)
        {
            connectionHelper.enableWifi();
        }

        // Quotes are stripped so the later comparison with the reported SSID works whether or not
        // each side is quoted.
        connectingSsid = shareCircleName.replace("\"", "");

        final int networkId = connectionHelper.connectWifi(shareCircleName, shareKey, shareKeyEnc, "wt");
        if (networkId >= 0)
        {
            SDKLog.debug("true addNetwork: ssid: " + shareCircleName);
            // Reset before the watchers start, so a claim left over from an earlier connection
            // does not block this one.
            connecting = false;
            // The RSSI handler runs on the main looper and unregisters its receiver on the first
            // message it gets. If it then wins tryBeginConnect, it forwards only codes 259 and
            // 260.
            registerRssiReceiver(new Handler(context.getMainLooper())
            {
                @Override
                public void handleMessage(Message msg)
                {
                    unregisterRssiReceiver();
                    if (tryBeginConnect())
                    {
                        switch (msg.what)
                        {
                            case 259:
                                SDKLog.debug("RSSI --- Connect OK!");
                                handler.sendEmptyMessage(259);
                                break;

                            case 260:
                                SDKLog.debug("RSSI --- Connect Failed!");
                                handler.sendEmptyMessage(260);
                                break;

                            default:
                                break;
                        }
                    }
                }
            }, shareCircleName);

            // Polls the detailed state every 500 ms for up to 30000 ms, about 60 rounds. It stops
            // early once either watcher sets connecting.
            GlobalThread.getExecutor().execute(new Runnable()
            {
                @Override
                public void run()
                {
                    long timeout = 30000;
                    long timeUsed = 0;
                    NetworkInfo.DetailedState state = null;
                    while (timeUsed < timeout && !connecting)
                    {
                        state = connectionHelper.getDetailedState(context);
                        if (state != null && state == NetworkInfo.DetailedState.CONNECTED)
                        {
                            String ssid = connectionHelper.getSsid();
                            // A CONNECTED state with no IP address, or on another SSID, counts as
                            // the wrong link. The thread disconnects, re-enables the target
                            // network id and checks again; for example, being connected to "Home"
                            // while connectingSsid is "X" takes this branch.
                            if (connectionHelper.getIpAddress() == 0 || ssid == null || !ssid.replace("\"", "").equals(connectingSsid))
                            {
                                connectionHelper.disconnect();
                                connectionHelper.enableNetwork(networkId);
                                // Waits 500 ms before the next check, and the wait is counted in
                                // timeUsed.
                                try
                                {
                                    Thread.sleep(500);
                                }
                                catch (InterruptedException e)
                                {
                                    SDKLog.debug(Log.getStackTraceString(e));
                                }
                                timeUsed += 500;
                                continue;
                            }
                            // Win or lose, tryBeginConnect leaves connecting true, so the loop
                            // ends after this pass without sleeping again.
                            if (tryBeginConnect())
                            {
                                unregisterRssiReceiver();
                                SDKLog.debug("In Thread connect to ok.");
                                handler.sendEmptyMessage(259);
                                SDKLog.debug(("In Thread - dhcp ip: " + connectionHelper.getIpAddress()));
                                SDKLog.debug(("In Thread - dhcp ip: " + WifiUtil.getApIpPrefix(connectionHelper.getIpAddress())) + " -- ssid" + ssid);
                            }
                        }
                        else
                        {
                            try
                            {
                                // timeUsed grows only when the sleep is not interrupted, so each
                                // interrupt stretches the loop past 30000 ms.
                                Thread.sleep(500);
                                timeUsed += 500;
                            }
                            catch (InterruptedException e)
                            {
                                SDKLog.debug(Log.getStackTraceString(e));
                            }
                            // A DISCONNECTED, FAILED or IDLE state triggers a reconnect request;
                            // other transitional states are simply waited out.
                            if (state != null && (state == NetworkInfo.DetailedState.DISCONNECTED || state == NetworkInfo.DetailedState.FAILED || state == NetworkInfo.DetailedState.IDLE))
                            {
                                connectionHelper.reconnectWifi();
                            }
                        }

                    }
                    // Reached either on timeout or after a watcher has claimed; only the timeout
                    // case can still win here. Before reporting 260, Wi-Fi is cycled off and on if
                    // it is enabled.
                    if (tryBeginConnect())
                    {
                        SDKLog.debug("in thread - fail to connect server, timeout!");
                        if (connectionHelper.isWifiEnabled())
                        {
                            connectionHelper.disableWifi();
                            connectionHelper.enableWifi();
                        }

                        handler.sendEmptyMessage(260);
                    }
                }
            });
        }
        else
        {
            handler.sendEmptyMessage(260);
            SDKLog.debug("false addNetwork: " + shareCircleName);
        }
    }

    // Returns true only for the first caller that claims the connection result
    private synchronized boolean tryBeginConnect()
    {
        // synchronized makes the check and the set one step, so the RSSI handler and the polling
        // thread cannot both get true.
        if (connecting)
        {
            return false;
        }
        connecting = true;
        return true;
    }

    public boolean disconnect()
    {
        return connectionHelper.disconnect();
    }

    /**
     * With removeConfig, the current network is forgotten and the saved list written back only
     * when its SSID parses via SsidUtil or, unquoted, starts with "AndroidShare_". Either way the
     * return value is the disconnect result.
     */
    public boolean disconnectWifi(boolean removeConfig)
    {
        if (removeConfig)
        {
            // The info is read before disconnecting, so the SSID and network id are still those of
            // the network being left. With no info, it falls back to a plain disconnect.
            WifiInfo info = connectionHelper.getConnectionInfo();
            if (info == null)
            {
                return disconnect();
            }

            SsidUtil.SsidInfo nameInfo = SsidUtil.parseSsid(info.getSSID());
            boolean success = disconnect();
            String tmpSsid = QuotedStringSet.stripQuotes(info.getSSID());

            if (nameInfo != null || (!TextUtils.isEmpty(tmpSsid) && tmpSsid.startsWith("AndroidShare_")))
            {
                connectionHelper.removeNetwork(info.getNetworkId());
                connectionHelper.saveConfiguration();
            }
            return success;
        }
        else
        {
            return (connectionHelper.disconnect());
        }
    }

    /**
     * Forgets every saved network whose unquoted SSID parses via SsidUtil, then saves the list
     * once. Any exception ends the loop and is only logged, so some networks may already be gone.
     */
    public void clearUnusedConfigs()
    {
        try
        {
            List<WifiConfiguration> configuredNetworks = connectionHelper.getConfiguredNetworks();
            if (configuredNetworks != null)
            {
                for (WifiConfiguration configuration : configuredNetworks)
                {
                    SsidUtil.SsidInfo nameInfo = SsidUtil.parseSsid(configuration.SSID.replace("\"", ""));
                    if (nameInfo != null)
                    {
                        SDKLog.debug("need to forget config: " + configuration.SSID + " --- shareCircleName: " + nameInfo.shareCircleName);
                        TransferLog.logInfo("REMOVE", "[clearNouseConfiguration]" + configuration.SSID);
                        TransferLog.logInfo("REMOVE", "[clearNouseConfiguration]" + connectionHelper.removeNetwork(configuration.networkId));
                    }
                }
                TransferLog.logInfo("REMOVE", "[clearNouseConfiguration]" + connectionHelper.saveConfiguration());
            }
        }
        catch (Exception e)
        {
            TransferLog.logInfo("REMOVE", "[clearNouseConfiguration][error]  " + e);
            SDKLog.debug(Log.getStackTraceString(e));
        }

    }

    /**
     * Chooses by thread: on the main thread the work runs as an AsyncTask, elsewhere it runs
     * inline and blocks the caller for up to about 5 s of polling.
     */
    public void resetWifi(final Handler handler, final boolean disableWifi)
    {
        if (ThreadUtils.isMainThread())
        {
            resetWifiAsync(handler, disableWifi);
        }
        else
            resetWifiSync(handler, disableWifi);
    }

    /**
     * Cancels a pending async reset and optionally cycles Wi-Fi off and on. It replies 772 if
     * Wi-Fi is not ready; otherwise it clears share configs, drops the RSSI receiver, refreshes
     * circles and replies 770. Because refreshShareCircles sends 771 first, a ready reset delivers
     * 771 before 770.
     */
    private void resetWifiSync(final Handler handler, final boolean disableWifi)
    {
        if (searchTask != null)
            searchTask.cancel(true);
        if (disableWifi)
        {
            connectionHelper.disableWifi();
            long startTime = System.currentTimeMillis();
            // Polls every 300 ms and gives up after more than 5000 ms, so Wi-Fi is re-enabled even
            // if it never reports disabled.
            while (connectionHelper.isWifiEnabled())
            {
                try
                {
                    Thread.sleep(300);
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
                long endTime = System.currentTimeMillis();
                if (endTime - startTime > 5000) break;
            }
            connectionHelper.enableWifi();
        }
        if (!connectionHelper.isWifiReady())
        {
            handler.sendEmptyMessage(772);
        }
        else
        {
            clearUnusedConfigs();
            unregisterRssiReceiver();
            refreshShareCircles(handler);
            handler.sendEmptyMessage(770);
        }
    }

    /**
     * Runs the same steps as resetWifiSync, but the waiting runs on the GlobalThread executor and
     * the follow-up runs in onPostExecute on the main thread. Result codes: 0 means not ready, 1
     * means ready, and 2 means cancelled during the wait.
     */
    private void resetWifiAsync(final Handler handler, final boolean disableWifi)
    {
        if (searchTask != null)
            searchTask.cancel(true);
        searchTask = new AsyncTask<Void, Void, Integer>()
        {
            @Override
            protected void onPostExecute(Integer result)
            {

                super.onPostExecute(result);
                handleResult(result);
            }

            protected Integer runInBackground(Void... params)
            {
                if (disableWifi)
                {
                    connectionHelper.disableWifi();
                    long startTime = System.currentTimeMillis();
                    while (connectionHelper.isWifiEnabled())
                    {
                        try
                        {
                            Thread.sleep(300);
                        }
                        catch (InterruptedException e)
                        {
                            e.printStackTrace();
                        }
                        long endTime = System.currentTimeMillis();
                        if (endTime - startTime > 5000) break;
                        // Cancellation is checked only inside the wait loop, after each 300 ms
                        // sleep. AsyncTask does not call onPostExecute for a cancelled task, and
                        // handleResult ignores 2 anyway.
                        if (isCancelled())
                        {
                            return 2;
                        }
                    }
                    connectionHelper.enableWifi();
                }
                if (!connectionHelper.isWifiReady())
                {
                    return 0;
                }
                else
                {
                    return 1;
                }
            }

            @Override
            protected Integer doInBackground(Void... params)
            {
                return runInBackground(params);
            }

            protected void handleResult(Integer result)
            {
                if (result == 0)
                {
                    handler.sendEmptyMessage(772);
                }
                else if (result == 1)
                {
                    clearUnusedConfigs();
                    unregisterRssiReceiver();
                    refreshShareCircles(handler);
                    handler.sendEmptyMessage(770);
                }
            }

        };
        searchTask.executeOnExecutor(GlobalThread.getExecutor());
    }

    /**
     * The handler argument is not used; only the pending async reset is cancelled, with
     * interruption.
     */
    public void cancelReset(Handler hadnler)
    {
        if (searchTask != null)
            searchTask.cancel(true);
    }

    /**
     * The snapshot object is created once and each call overwrites its contents, so a restore
     * brings back the latest save.
     */
    public void saveWifiState()
    {
        if (savedWifiState == null)
        {
            SDKLog.debug("saveWifiState");
            savedWifiState = new WifiStateSnapshot();
        }
        savedWifiState.saveState();
    }

    /**
     * Without a prior saveWifiState, nothing happens and apStateCallback is never called.
     */
    public void restoreWifiState(ApStateCallback apStateCallback)
    {
        if (savedWifiState != null)
        {
            SDKLog.debug("restoreWifiState  .");
            savedWifiState.restoreState(apStateCallback);
        }
    }

    /**
     * Registered on the application context, which unregisterApStateReceiver also uses; the two
     * must match. Each call replaces apStatusReceiver with a new instance.
     */
    public synchronized void registerApStateReceiver(Handler handler)
    {
        String INTENT_SHARP_SERVICE_AP = "android.net.wifi.WIFI_AP_STATE_CHANGED";
        apStatusReceiver = new WifiApStatusChangeReceiver(handler);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(INTENT_SHARP_SERVICE_AP);
        context.getApplicationContext().registerReceiver(apStatusReceiver, intentFilter);
        apReceiverRegistered = true;
        SDKLog.debug("Registe Create Ap Service.");
    }

    /**
     * The flag is cleared before unregistering, so later calls skip this even if
     * unregisterReceiver throws; exceptions are only logged. synchronized with the register
     * methods so the flag and the receiver field change together.
     */
    public synchronized void unregisterApStateReceiver()
    {
        try
        {
            if (apReceiverRegistered)
            {
                apReceiverRegistered = false;
                context.getApplicationContext().unregisterReceiver(apStatusReceiver);
                SDKLog.debug("Unregiste Create Ap Service.");
            }
        }
        catch (Exception e)
        {
            SDKLog.debug(Log.getStackTraceString(e));
        }

    }

    /**
     * Registered on context itself rather than the application context, and unregisterRssiReceiver
     * uses context too. The receiver gets the target SSID along with the handler.
     */
    public synchronized void registerRssiReceiver(Handler handler,String ssid)
    {
        rssiReceiver = new WifiRSSIChangeReceiver(handler, ssid);
        IntentFilter rssiFilter = new IntentFilter(WifiManager.RSSI_CHANGED_ACTION);
        context.registerReceiver(rssiReceiver, rssiFilter);
        rssiReceiverRegistered = true;
        SDKLog.debug("Registe Connect Service.");
    }

    /**
     * Called both from the RSSI handler on the main thread and from the polling thread in
     * connectToNetwork. The lock and the flag make whichever call comes second do nothing.
     */
    public synchronized void unregisterRssiReceiver()
    {
        try
        {
            if (rssiReceiverRegistered)
            {
                rssiReceiverRegistered = false;
                context.unregisterReceiver(rssiReceiver);
                SDKLog.debug("Unregiste RSSI Service.");
            }
        }
        catch (Exception e)
        {
            SDKLog.debug(Log.getStackTraceString(e));
        }

    }

    /**
     * Like the RSSI receiver, bound to context itself; it listens for network state changes.
     */
    public synchronized void registerConnectReceiver(Handler handler)
    {
        connectStateReceiver = new WifiStateChangeReceiver(handler);
        IntentFilter intentFilter = new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        context.registerReceiver(connectStateReceiver, intentFilter);
        connectReceiverRegistered = true;
        SDKLog.debug("Registe Connect Service.");
    }

    public synchronized void unregisterConnectReceiver()
    {
        try
        {
            if (connectReceiverRegistered)
            {
                connectReceiverRegistered = false;
                context.unregisterReceiver(connectStateReceiver);
                SDKLog.debug("Unregiste Connect Service.");
            }
        }
        catch (Exception e)
        {
            SDKLog.debug(Log.getStackTraceString(e));
        }

    }

    /**
     * Registers one receiver for network state and one for scan results, both on the application
     * context. They share a single flag, so they are always unregistered together.
     */
    public synchronized void registerSearchReceivers(Handler handler)
    {

        searchStateReceiver = new WifiStateChangeReceiver(handler);
        scanResultReceiver = new WifiSearchResultReceiver(handler);

        IntentFilter filter = new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        IntentFilter searchResultFilter = new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        context.getApplicationContext().registerReceiver(searchStateReceiver, filter);
        context.getApplicationContext().registerReceiver(scanResultReceiver, searchResultFilter);
        searchReceiversRegistered = true;
        SDKLog.debug("Registe Search Service.");
    }

    public synchronized void unregisterSearchReceivers()
    {
        try
        {
            if (searchReceiversRegistered)
            {
                searchReceiversRegistered = false;
                context.getApplicationContext().unregisterReceiver(searchStateReceiver);
                context.getApplicationContext().unregisterReceiver(scanResultReceiver);
                SDKLog.debug("Unregiste Search Service.");
            }
        }
        catch (Exception e)
        {
            SDKLog.debug(Log.getStackTraceString(e));
        }

    }

    /**
     * Maps the lowercased capabilities string to a code by substring search, and the order
     * matters: "wapi-psk" is tested before "psk", and both wapi entries before "wap", since the
     * shorter words appear inside them. Example: "[WAPI-PSK]" gives 4, not 2 or 6;
     * "[WPA2-PSK-CCMP]" gives 2; no match gives 0.
     */
    private int securityType(ScanResult scanResult)
    {
        String capabilities = scanResult.capabilities.toLowerCase();
        if (capabilities.contains("wapi-psk"))
        {
            return 4;
        }
        else if (capabilities.contains("wapi-cert"))
        {
            return 5;
        }
        else if (capabilities.contains("wep"))
        {
            return 1;
        }
        else if (capabilities.contains("psk"))
        {
            return 2;
        }
        else if (capabilities.contains("eap"))
        {
            return 3;
        }
        else if (capabilities.contains("wap"))
        {
            return 6;
        }
        else
        {
            return 0;
        }
    }

    /**
     * Builds the list of share networks from the last scan results and sends it to handler as
     * message 771, with the list in obj. It then starts a thread that requests a new scan after
     * scanDelay ms. The returned collection is the same instance sent in the message.
     */
    public Collection<ApShareCircleInfo> refreshShareCircles(Handler handler)
    {
        List<ScanResult> scanResults = connectionHelper.getScanResults();
        Collection<ApShareCircleInfo> apshareCircleInfos = new ArrayList<>();
        // foundCircles is cleared only when the scan list is non-empty. A null or empty scan
        // leaves the old map in place but still returns and sends an empty list.
        if (scanResults != null && scanResults.size() > 0)
        {
            SDKLog.debug("refreshShareCircleList... get wifi list");

            //清除掉找到的WIFIAP的记录
            foundCircles.clear();
            for (ScanResult s : scanResults)
            {
                // A network qualifies in one of two ways. Either its SSID is in QuotedStringSet,
                // and it is keyed and named by the raw SSID; or SdkVersion.isFlagSet is true, its
                // security level is 20 and parseShareCircleName yields a non-empty name.
                if (s != null && !TextUtils.isEmpty(s.SSID) && QuotedStringSet.contains(s.SSID))
                {
                    SDKLog.info("shareCircleName:  SSID: " + s.SSID
                            + " - appInfo: " + GlobalData.currentAppInfo.name);
                    //保存找到的WIFIAP
                    ApShareCircleInfo circle = new ApShareCircleInfo(s.SSID, connectionHelper.getSecurityLevel(s));

                    circle.SSID = s.SSID;
                    circle.BSSID = s.BSSID;
                    // A scan does not reveal the key, so shareKey is "" when securityType finds no
                    // security word and "unknown" otherwise.
                    circle.shareKey = securityType(s) == 0 ? "" : "unknown";
                    SDKLog.info("Found WifiAP " + circle.shareCircleName + " created by " + GlobalData.currentAppInfo.name);
                    foundCircles.put(s.SSID, circle);
                }
                else if (SdkVersion.isFlagSet())
                {
                    int securityLevel = connectionHelper.getSecurityLevel(s);
                    if (20 == securityLevel)
                    {
                        String shareCircleName = parseShareCircleName(s.SSID);
                        if (!TextUtils.isEmpty(shareCircleName))
                        {
                            ApShareCircleInfo circle = new ApShareCircleInfo(shareCircleName, securityLevel);
                            circle.SSID = s.SSID;
                            circle.BSSID = s.BSSID;
                            circle.shareKey = "";
                            foundCircles.put(s.SSID, circle);
                        }
                    }
                }
            }

            // Copies the map values into the list, skipping any the list already contains by
            // ApShareCircleInfo's equals.
            if (foundCircles.size() > 0)
            {
                apshareCircleInfos.clear();
                if (foundCircles.size() > 0)
                {
                    for (ApShareCircleInfo apShareCircleInfo : foundCircles.values())
                    {
                        if (!apshareCircleInfos.contains(apShareCircleInfo))
                            apshareCircleInfos.add(apShareCircleInfo);
                    }
                }
            }
        }

        if (handler != null)
        {
            Message msg = new Message();
            msg.what = 771;
            msg.obj = apshareCircleInfos;
            handler.sendMessage(msg);
            SDKLog.debug("InSearch, New Scanresult is OK.");
        }
        // Each call starts a fresh thread, so each refresh schedules one more scan; several calls
        // within scanDelay queue several scans.
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    Thread.sleep(scanDelay);
                }
                catch (InterruptedException e)
                {
                    SDKLog.debug(Log.getStackTraceString(e));
                }
                connectionHelper.scanNetworks();
            }
        }).start();
        return apshareCircleInfos;
    }

    // Turns "...360HJ_first_rest" into "first rest"; returns "" if the SSID does not fit
    private String parseShareCircleName(String ssid)
    {
        String names = "";
        try
        {
            // Only the first underscore after the prefix splits the name, so "360HJ_a_b_c" gives
            // "a b_c". If the rest has no underscore, substring(0, -1) throws and the catch leaves
            // names "".
            String subSsid = ssid.substring(ssid.indexOf("360HJ_") + 6, ssid.length());
            int underlineIndex = subSsid.indexOf("_");
            names = subSsid.substring(0, underlineIndex) + " " + subSsid.substring(underlineIndex + 1, subSsid.length());
        }
        catch (Exception e)
        {
        }
        return names;
    }

    /**
     * Public and static, so a change affects every instance; each scan thread reads it when it
     * starts sleeping.
     */
    public static long scanDelay = 3000;

    /**
     * Closes a running AP with a handler that ignores the outcome, then enables Wi-Fi at once
     * without waiting for the close to finish.
     */
    public void resetApState()
    {
        if (apController.isApEnabled())
        {
            closeAp(new Handler(context.getMainLooper())
            {
                @Override
                public void handleMessage(Message msg)
                {
                    super.handleMessage(msg);
                }
            });
        }
        connectionHelper.enableWifi();
    }

    /**
     * Turns Wi-Fi off entirely rather than leaving a single network.
     */
    public void disconnectWifiNetwork()
    {
        connectionHelper.disableWifi();
    }

    /**
     * Waits only until Wi-Fi is reported enabled, up to timeout ms, and returns the helper's
     * result.
     */
    public boolean waitForConnection(long timeout)
    {
        return (connectionHelper.waitForWifiEnabled(timeout));
    }

    /**
     * The order sets the final state. If Wi-Fi came up within 15000 ms, it is disabled and then
     * resetApState re-enables it; otherwise resetApState enables it and the disable comes last,
     * leaving Wi-Fi off.
     */
    public void cleanUpWifi()
    {
        if (waitForConnection(15000))
        {
            disconnectWifiNetwork();
            resetApState();
        }
        else
        {
            resetApState();
            disconnectWifiNetwork();
        }
    }
}
