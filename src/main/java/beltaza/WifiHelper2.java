/*
 * Wraps the Android WifiManager for joining a given network: connectWifi waits for the radio,
 * removes any saved configuration for the SSID, adds a fresh one built by WifiUtil and hands the
 * new network ID to enableNetwork. Most other methods are thin reads of WifiManager or
 * ConnectivityManager state, several of them caching the last value in a field. The wait helpers
 * poll isWifiEnabled with Thread.sleep and block the calling thread for up to their timeout.
 */
package beltaza;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.qihoo360.transfer.sdk.core.chainton.nearfield.util.SDKLog;
import com.qihoo360.transfer.sdk.core.chainton.wifi.util.WifiUtil;

import java.util.List;

/**
 * 关于提供和WiFi操作相关的一组方法的类，提供的方法有扫描WiFi、使能和停用网络等
 */
public class WifiHelper2 {

    /**
     * 连接wifi的反射method方法名字
     */
    private static String connectMethodName = "connectWifiByReflectMethod";

    /**
     * wifi管理器
     */
    private WifiManager wifiManager;

    /**
     * 连接后wifi信息
     */
    private WifiInfo connectionInfo;

    /**
     * 扫描结果列表
     */
    private List<ScanResult> scanResults;

    /**
     * 配置的的网络列表
     */
    private List<WifiConfiguration> configuredNetworks;

    private DhcpInfo dhcpInfo;

    public WifiHelper2(Context context) {
        wifiManager = (WifiManager) AppContext.getContext().getSystemService(Context.WIFI_SERVICE);
       }

    /**
     * 连接一个wifi 供连接wifi使用
     *
     * @return 网络ID，失败返回-1
     */
    public int connectWifi(String wifiSsid, String wifiPwd,
                           int capabilities, String ip) {
        // Gives up with -1 when Wi-Fi is still off after 15 seconds of polling.
        if (!waitForWifiEnabled(15000L)) {
            SDKLog.error("connectWifi - wifi is not connected.");
            return -1;
        }

        // 若储存了该网络则更新
        int nID = -1;
        boolean removed = true;
        // Matching is done on the quoted SSID, so wifiSsid is passed without quotes.
        WifiConfiguration wifiConfiguration = findConfiguredNetwork(wifiSsid);
        if (wifiConfiguration != null) {
            // removed stays true when no saved configuration exists, so it is false only when an
            // existing entry could not be removed.
            removed = wifiManager.removeNetwork(wifiConfiguration.networkId);
            TransferLog.logInfo("connectWifi", "[isRemoved]" + removed
                    + "[netID]" + wifiConfiguration.networkId);
        }

        // 新增网络
        WifiConfiguration wifiConfig = TextUtils.isEmpty(wifiPwd) ?
                WifiUtil.createWifiConfiguration(wifiSsid, wifiPwd,
                        17, ip)
                : WifiUtil.createWifiConfiguration(wifiSsid, wifiPwd,
                capabilities, ip);

		// wifiConfig was built with capability value 17 when wifiPwd is empty, the same value
		// getSecurityLevel returns when a scan result names none of p2p, wpa or wep, and with the
		// caller's capabilities otherwise; addNetwork returns -1 on failure.
		nID = wifiManager.addNetwork(wifiConfig);

        // 添加失败且旧配置未能删除时，沿用已存在配置的网络ID
		if(-1 == nID && !removed)
		{
			// wifiConfiguration is non-null here, because removed can be false only after
			// removeNetwork ran on it.
			nID = wifiConfiguration.networkId;
		}

        // When enabling fails, nID is kept only if removed is false and all three SSID tests below
        // are false; in every other case -1 is returned.
        if (!enableNetwork(nID)) {
            String ssid = "";
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if (null != wifiInfo) {
                ssid = wifiInfo.getSSID();
            }
            if (removed || !TextUtils.isEmpty(ssid) || !ssid.equals(wifiSsid)) {
                nID = -1;
            }
        }

        return nID;
    }

    /**
     * 使能指定ID网络 如果返回-1，请处理connectWifi加单独连接的情况
     */
    public boolean enableNetwork(int nID) {
        // Wi-Fi is switched on first, and the result is true only if that step also reported
        // success, even when enableNetwork(nID, true) succeeds.
        boolean wifiEnabled = enableWifi();
        boolean isSuccess = false;
        if (!waitForWifiEnabled(15000L)) {
            return isSuccess;
        }

        // -1 is what addNetwork and connectWifi return on failure.
        if (-1 == nID) {
            SDKLog.error("netid = -1，无法连接指定网络");
            return isSuccess;
        }

        // Passing true asks the system to disable the other configured networks so that this one
        // is chosen.
        if (wifiManager.enableNetwork(nID, true)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                try {
                    // On Android 6.0 (M) and later the method pauses 700 ms after a successful
                    // enable before returning.
                    Thread.sleep(700);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            isSuccess = wifiEnabled;
        } else {
            SDKLog.error("enableNetwork failed.");
        }
        return isSuccess;
    }

    /**
     * 重连wifi
     */
    public boolean reconnectWifi() {
        return wifiManager.reconnect();
    }

    /**
     * 断开wifi连接
     */
    public boolean disconnect() {
        // If Wi-Fi never turns on within 15 seconds there is no connection to drop, so this
        // reports success.
        if (!waitForWifiEnabled(15000L)) {
            return true;
        }
        return wifiManager.disconnect();
    }

    public boolean isWifiReady() {
        if (!waitForWifiEnabled(15000L)) {
            return false;
        }
        // startScan only requests a scan, so the results cached here may come from an earlier
        // scan.
        scanNetworks();
        return true;
    }

    /**
     * 确保WiFi是可用状态
     * 
     * @return true:当前WiFi状态已可用;false:WiFi打开失败
     */
    public boolean enableWifi() {
        // Already enabled counts as success; otherwise the return value of setWifiEnabled is
        // passed back, and a SecurityException yields false.
        if (!isWifiEnabled()) {
            boolean ret = false;
            try {
                ret = wifiManager.setWifiEnabled(true);
            } catch (SecurityException ex) {
                ex.printStackTrace();
            }
            return ret;
        }

        return true;
    }

    /**
     * 打开并等待wifi成功
     */
    public boolean enableWifiAndWait(long msecs) {
        // Polls every 500 ms until Wi-Fi reports enabled or msecs have passed, then returns the
        // final state; for example, 3000 ms allows about six sleeps after the request.
        long now = System.currentTimeMillis();
        wifiManager.setWifiEnabled(true);
        while (!wifiManager.isWifiEnabled()
                && System.currentTimeMillis() - now <= msecs) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                SDKLog.error(Log.getStackTraceString(e));
            }catch (SecurityException e){
                SDKLog.error(Log.getStackTraceString(e));
            }
        }
        return wifiManager.isWifiEnabled();
    }

    /**
     * 停用WiFi
     * 
     * @return ture:停用成功，false:停用失败
     */
    public boolean disableWifi() {
        // Already disabled counts as success; a SecurityException from setWifiEnabled yields
        // false.
        if (isWifiEnabled()) {
            boolean ret = false;
            try {
                ret = wifiManager.setWifiEnabled(false);
            } catch (SecurityException ex) {
            }
            return ret;
        } else {
            return true;
        }
    }

    /**
     * Same polling as enableWifiAndWait, but it waits for Wi-Fi to turn off and returns true once
     * it is off.
     */
    public boolean disableWifiAndWait(long msecs) {
        long now = System.currentTimeMillis();
        wifiManager.setWifiEnabled(false);
        while (wifiManager.isWifiEnabled()
                && System.currentTimeMillis() - now <= msecs) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                SDKLog.error(Log.getStackTraceString(e));
            }catch (SecurityException e){
                SDKLog.error(Log.getStackTraceString(e));
            }
        }
        return !wifiManager.isWifiEnabled();
    }

    /**
     * 删除指定ID网络
     */
    public boolean removeNetwork(int nID) {
        boolean isSuccess = false;
        try {
            // Errors from removeNetwork are logged and reported as false.
            isSuccess = wifiManager.removeNetwork(nID);
        } catch (Exception e) {
            SDKLog.error(Log.getStackTraceString(e));
        }
        return isSuccess;
    }

    /**
     * 保存wifi配置
     */
    public boolean saveConfiguration() {
        boolean isSuccess = false;
        try {
            isSuccess = wifiManager.saveConfiguration();
        } catch (Exception e) {
            SDKLog.error(Log.getStackTraceString(e));
        }
        return isSuccess;
    }

    /**
     * 取得网络ID
     */
    public int getNetworkId() {
        // 0 is returned when no connection info is available.
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        if (null != wifiInfo) {
            return wifiInfo.getNetworkId();
        } else {
            return 0;
        }
    }

    /**
     * 是否连接了Wifi
     * 
     * @return 如果连接了Wifi返回true，没有连接时则为false
     */
    public boolean isWifiConnected() {
        // Any state other than WIFI_STATE_ENABLED, including the enabling state, counts as not
        // connected; past that check, only a non-null SSID is required.
        if (wifiManager.getWifiState() != WifiManager.WIFI_STATE_ENABLED) {
            return false;
        }

        WifiInfo wifiInfo = wifiManager.getConnectionInfo();

        return (null != wifiInfo && null != wifiInfo.getSSID());
    }

    /**
     * 检查wifi是否已打开
     * 
     * @return 如果Wifi打开则返回true，否则为false
     */
    public boolean isWifiEnabled() {
        return wifiManager.isWifiEnabled();
    }

    /**
     * Polls every 100 ms, so a 15000 ms limit means at most about 150 checks; it returns the state
     * after the last check, whether or not the limit was reached.
     */
    public boolean waitForWifiEnabled(long msecs) {
        long now = System.currentTimeMillis();
        while (!wifiManager.isWifiEnabled()
                && System.currentTimeMillis() - now <= msecs) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                SDKLog.error(Log.getStackTraceString(e));
            }
        }
        return wifiManager.isWifiEnabled();
    }

    /**
     * 获取wifi链接细节
     */
    public NetworkInfo.DetailedState getDetailedState(Context context) {
        NetworkInfo.DetailedState state = null;
        // A missing ConnectivityManager or Wi-Fi NetworkInfo raises NullPointerException, which is
        // swallowed, so the method returns null.
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo wifiNetworkInfo = connectivityManager
                    .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            SDKLog.debug("isConnectedOrConnecting = "
                    + wifiNetworkInfo.isConnectedOrConnecting());
            SDKLog.debug("wifiNetworkInfo.getDetailedState() = "
                    + wifiNetworkInfo.getDetailedState());
            state = wifiNetworkInfo.getDetailedState();
        } catch (NullPointerException e) {
        }
        return state;
    }

    /**
     * 在配置列表中寻找wifi网络
     */
    public WifiConfiguration findConfiguredNetwork(String ssid) {
        // The first saved configuration whose SSID equals the input wrapped in double quotes wins;
        // any Throwable, including one from a null SSID on an entry, ends the search with null.
        try {
            List<WifiConfiguration> configuredNetworks = wifiManager
                    .getConfiguredNetworks();
            if (configuredNetworks != null) {
                for (WifiConfiguration netConfig : configuredNetworks) {
                    if (netConfig.SSID.equals("\"" + ssid + "\"")) {
                        return netConfig;
                    }
                }
            }
        }catch(Throwable e){
            e.printStackTrace();
        }

        return null;
    }

    public List<WifiConfiguration> getConfiguredNetworks() {
        configuredNetworks = wifiManager.getConfiguredNetworks();
        return configuredNetworks;
    }

    public void scanNetworks() {
        wifiManager.startScan();
        scanResults = wifiManager.getScanResults();
        configuredNetworks = wifiManager.getConfiguredNetworks();
    }

    /**
     * 获取扫描得到的网络列表
     */
    public List<ScanResult> getScanResults() {
        scanResults = wifiManager.getScanResults();
        return scanResults;
    }

    public WifiInfo getConnectionInfo() {
        connectionInfo = wifiManager.getConnectionInfo();
        return connectionInfo;
    }

    /**
     * 获取当前连接的wifi的SSID
     * 
     * @return wifi的SSID，若未获取到连接信息返回"NULL"
     */
    public String getSsid() {
        String ssid = "NULL";
        connectionInfo = wifiManager.getConnectionInfo();
        if (null != connectionInfo) {
            ssid = connectionInfo.getSSID();
        }
        return ssid;
    }

    public int getIpAddress() {
        int ipAddress = 0;
        connectionInfo = wifiManager.getConnectionInfo();
        if (null != connectionInfo) {
            ipAddress = connectionInfo.getIpAddress();
        }
        return ipAddress;
    }

    /**
     * 获取当前连接的热点的IP
     *
     * @return 热点的IP，若未获取到DHCP信息返回0
     */
    public int getServerAddress() {
        int ipAddress = 0;
        dhcpInfo = wifiManager.getDhcpInfo();
        if (null != dhcpInfo) {
            ipAddress = dhcpInfo.serverAddress;
        }
        return ipAddress;
    }

    /**
     * 获取原始扫描数据的安全等级
     */
    public int getSecurityLevel(ScanResult scanResult) {
        // Tests are case-insensitive and checked in order, so "[WPA2-PSK][P2P]" gives 20 because
        // p2p is tested before wpa, while an open network with only "[ESS]" gives 17.
        String capabilities = scanResult.capabilities;
        String capabilitiesLowerCase = capabilities.toLowerCase();
        if (capabilitiesLowerCase.contains("p2p")) {
            return 20;
        } else if (capabilitiesLowerCase.contains("wpa")) {
            return 19;
        } else if (capabilitiesLowerCase.contains("wep")) {
            return 18;
        } else {
            return 17;
        }
    }
}
