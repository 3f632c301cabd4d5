/*
 * Drives the device's Wi-Fi access point and mobile data through reflective calls on WifiManager,
 * its internal service object and ConnectivityManager, choosing a path by the running SDK level.
 * setApEnabled dispatches by version to one of four helpers, and the Nougat helpers try the
 * service first before falling back to a WifiManager route that ends by calling
 * setApConfiguration. getApConfiguration reads from LocalHotspotManager on Oreo and above and
 * reflectively below it. getApStatus maps the raw value from getApState through
 * WifiUtil.apStatusMap and caches the result in apStatus. Reflective failures are swallowed or
 * logged and become false, null or a default value, except in setApConfiguration, which lets them
 * propagate.
 */
package beltaza;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.qihoo360.transfer.sdk.core.chainton.nearfield.util.SDKLog;
import com.qihoo360.transfer.sdk.core.chainton.wifi.util.WifiUtil;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class HotspotController2 {

    private Context context;

    // WifFi manager instance.
    private WifiManager wifiManager;
    /**
     * Last status returned by getApStatus; this is the only place it is written.
     */
    private WifiUtil.WifiApStatus apStatus;

    /**
     * wifiManager is fetched once here, and every reflective WifiManager call later in the class
     * runs against this instance.
     */
    public HotspotController2(Context context) {
        this.context = context;
        wifiManager = (WifiManager) this.context
                .getSystemService(Context.WIFI_SERVICE);
    }

    public WifiConfiguration getApConfiguration() {
        WifiConfiguration config = null;
        // The else-if condition is the exact complement, so exactly one branch runs. Below Oreo
        // the hidden getWifiApConfiguration is invoked, and any reflection failure leaves config
        // null.
        if (Build.VERSION.SDK_INT >= SdkVersion.sdkOreo) {
            config = LocalHotspotManager.getInstance()
                    .getApConfig();
        } else if (Build.VERSION.SDK_INT < SdkVersion.sdkOreo) {
            try {
                Method method = wifiManager.getClass().getMethod(
                        "getWifiApConfiguration");
                method.setAccessible(true);
                return (WifiConfiguration) method.invoke(wifiManager);
            } catch (Exception ignored) {

            }
        }
        return config;
    }

    /**
     * On Oreo and above this returns without doing anything, so the fallback helpers that call it
     * see success there. Below Oreo the config first goes through WifiUtil.applyHtcOpenApProfile
     * and is then written reflectively, with any reflection exception passed to the caller.
     */
    public void setApConfiguration(WifiConfiguration config)
            throws SecurityException, IllegalArgumentException,
            NoSuchMethodException, IllegalAccessException,
            InvocationTargetException, NoSuchFieldException {
        if (Build.VERSION.SDK_INT < SdkVersion.sdkOreo) {
            WifiUtil.applyHtcOpenApProfile(config);
            applyApConfigReflective(config);
        }
    }

    private void applyApConfigReflective(WifiConfiguration config)
            throws SecurityException, NoSuchMethodException,
            IllegalArgumentException, IllegalAccessException,
            InvocationTargetException {

        Method methodSetApConfig;
        // getMethod finds only public methods, so a missing method surfaces as
        // NoSuchMethodException to setApConfiguration's caller.
        methodSetApConfig = wifiManager.getClass().getMethod(
                "setWifiApConfiguration", new Class[]{WifiConfiguration.class});
        methodSetApConfig.invoke(wifiManager, config);
    }

    public boolean setApEnabled(WifiConfiguration config, boolean enabled) {
        boolean result = false;
        // Nougat and Nougat MR1 first try the call on the service behind WifiManager. If that
        // returns false, they fall back to switching Wi-Fi off, setting the access point through
        // WifiManager and writing the configuration.
        if (Build.VERSION.SDK_INT >= SdkVersion.sdkOreo) {
            // Oreo and above; SDK levels below Nougat take the final else branch.
            result = enableApWithWifiOff(config, enabled);
        } else if (Build.VERSION.SDK_INT == SdkVersion.sdkNougatMr1) {
            result = enableApViaService(config, enabled);
            // If enabling AP via service (remote) failed, then local one is
            // used.
            if (!result)
                result = enableApViaFallback(config, enabled);
        } else if (Build.VERSION.SDK_INT == SdkVersion.sdkNougat) {
            result = enableApViaService(config, enabled);
            // If enabling AP via service (remote) failed, then local one is
            // used.
            if (!result)
                result = enableApViaFallback(config, enabled);
        } else
            result = enableApReflective(config, enabled);
        return result;
    }

    /**
     * Switches Wi-Fi off, invokes setWifiApEnabled with a literal false whatever enabled is, then
     * calls setApConfiguration. Failures of the first two steps are ignored. result is false only
     * when setApConfiguration throws, which on Oreo and above it does not, so this returns true
     * there.
     */
    private boolean enableApWithWifiOff(WifiConfiguration config,
                                        boolean enabled) {
        boolean result = true;
        try {
            wifiManager.setWifiEnabled(false);
        } catch (Exception e) {

        }
        try {
            wifiManager.getClass().getMethod("setWifiApEnabled",
                    WifiConfiguration.class, boolean.class)
                    .invoke(wifiManager, config, false);
        } catch (Exception e) {

        }
        try {
            setApConfiguration(config);
        } catch (Exception e) {
            result = false;
        }
        return result;
    }

    private boolean enableApViaService(WifiConfiguration config,
                                       boolean enabled) {
        boolean result = true;
        try {
            // Reads WifiManager's private mService field to reach the service object, then looks
            // up both methods on that object's class before calling either, so a missing method
            // aborts before any change is made.
            Field mServiceField = ReflectUtils.getDeclaredFieldSafe(
                    wifiManager.getClass(),
                    "mService");
            mServiceField.setAccessible(true);
            Object iWifiManager = mServiceField.get(wifiManager);
            Method setWifiApEnabled = iWifiManager.getClass().getMethod(
                    "setWifiApEnabled", WifiConfiguration.class, boolean.class);
            Method setWifiApConfig = iWifiManager.getClass().getMethod(
                    "setWifiApConfiguration", WifiConfiguration.class);
            // The configuration is stored before the access point is switched, so the switch call
            // runs after the new settings are in place.
            setWifiApConfig.invoke(iWifiManager, config);
            setWifiApEnabled.invoke(iWifiManager, config, enabled);
            // Success means both invocations returned without throwing; the value returned by
            // setWifiApEnabled is not checked.
            return result;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (Throwable e) {
            e.printStackTrace();
        }

        // Every caught Throwable ends here, which makes setApEnabled try the fallback.
        return false;
    }

    private boolean enableApViaFallback(WifiConfiguration config,
                                        boolean enabled) {
        // The Wi-Fi shutdown and access point steps only log their failures. The result depends
        // only on whether setApConfiguration threw.
        boolean boolResult = true;
        try {
            wifiManager.setWifiEnabled(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Unlike enableApWithWifiOff, this passes the caller's enabled flag through.
            wifiManager.getClass().getMethod("setWifiApEnabled",
                    WifiConfiguration.class, boolean.class)
                    .invoke(wifiManager, config, enabled);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            setApConfiguration(config);

        } catch (Exception e) {
            boolResult = false;
        }
        if (!boolResult)
            return false;

        return true;
    }

    /**
     * Used below Nougat. Wi-Fi is turned off only when enabling, and a SecurityException there
     * aborts with false. The result is the Boolean returned by setWifiApEnabled, and each
     * reflective exception is logged and mapped to false.
     */
    private boolean enableApReflective(WifiConfiguration config, boolean enable) {
        Boolean retVal = false;

        if (enable) {
            try {
                wifiManager.setWifiEnabled(false);
            } catch (SecurityException e) {
                return false;
            }
        }

        try {
            retVal = (Boolean) wifiManager.getClass().getMethod(
                    "setWifiApEnabled",
                    WifiConfiguration.class, boolean.class)
                    .invoke(
                            wifiManager, config, enable);
        } catch (IllegalAccessException e) {
            SDKLog.log(Log.getStackTraceString(e));
            return false;
        } catch (IllegalArgumentException e) {
            SDKLog.log(Log.getStackTraceString(e));
            return false;
        } catch (InvocationTargetException e) {
            SDKLog.log(Log.getStackTraceString(e));
            return false;
        } catch (NoSuchMethodException e) {
            SDKLog.log(Log.getStackTraceString(e));
            return false;
        } catch (SecurityException e) {
            SDKLog.log(Log.getStackTraceString(e));
            return false;

        }

        // Auto-unboxed, so a null return from the invoked method would throw NullPointerException
        // here.
        return retVal;
    }

    public boolean isApEnabled() {
        try {
            Method method;
            // Any failure, including a missing method, is logged and reported as not enabled.
            method = wifiManager.getClass().getMethod("isWifiApEnabled");
            method.setAccessible(true);
            return (Boolean) method.invoke(wifiManager);
        } catch (NoSuchMethodException e) {
            SDKLog.log(Log.getStackTraceString(e));
            return false;
        } catch (Exception e) {
            SDKLog.log(Log.getStackTraceString(e));
            return false;
        }
    }

    public WifiUtil.WifiApStatus getApStatus() {
        int apState = getApState();
        // Yields null when the state is not a key in apStatusMap.
        apStatus = WifiUtil.apStatusMap.get(apState);
        return apStatus;
    }

    public int getApState() {
        // Returned unchanged when the reflective call fails or throws.
        int retVal = 4;
        try {
            Method method = wifiManager.getClass().getMethod("getWifiApState");
            retVal = (Integer) method.invoke(wifiManager);
        } catch (Throwable ignored) {
        }
        return retVal;
    }

    public static String getApIpAddress() {
        // If the local address contains the prefix of one of the two subnets tested below, that
        // subnet's .1 host is returned. Otherwise the choice depends on WifiUtil.isHtcDevice and
        // whether SDK is below 23: the first subnet's host when both hold, the second subnet's
        // host in all other cases. For example, an empty local address on SDK 23 returns the
        // second subnet's host.
        String localIp = WifiUtil.getLocalIpAddress();

        if(!TextUtils.isEmpty(localIp)){
            if(localIp.contains("192.168.1.")){
                return "192.168.1.1";
            }else if (localIp.contains("192.168.43")){
                return "192.168.43.1";
            }
        }
        return WifiUtil.isHtcDevice() && Build.VERSION.SDK_INT < 23 ? "192.168.1.1" : "192.168.43.1";
    }

    public boolean isMobileDataEnabled() {
        ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        Class<?> mConnectivityManagerClass = mConnectivityManager.getClass();
        Boolean isOpen = false;
        try {
            // Invokes the hidden getMobileDataEnabled; on any failure the error is logged and
            // false is returned.
            Method getMobileDataEnabled = mConnectivityManagerClass.getMethod("getMobileDataEnabled");
            isOpen = (Boolean) getMobileDataEnabled.invoke(mConnectivityManager);
        } catch (Exception e) {
            TransferLog.logError("getMobileDataStatus", e.toString());
        }
        return isOpen;
    }

    public boolean setMobileDataEnabled(boolean enabled) {
        boolean isSuccess = false;
        ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        try {
            // Reaches ConnectivityManager's private mService object and calls its declared
            // setMobileDataEnabled, which takes a primitive boolean. isSuccess becomes true only
            // when the invocation returns without throwing, and the resulting data state is not
            // read back.
            Field iConnectivityManagerField = Class.forName(mConnectivityManager.getClass().getName()).getDeclaredField("mService");
            iConnectivityManagerField.setAccessible(true);
            Object iConnectivityManager = iConnectivityManagerField.get(mConnectivityManager);
            Class<?> iConnectivityManagerClass = Class.forName(iConnectivityManager.getClass().getName());
            Method setMobileDataEnabledMethod = iConnectivityManagerClass.getDeclaredMethod("setMobileDataEnabled", Boolean.TYPE);
            setMobileDataEnabledMethod.setAccessible(true);
            setMobileDataEnabledMethod.invoke(iConnectivityManager, enabled);
            isSuccess = true;
        } catch (Exception e) {
            TransferLog.logError("setMobileDataStatus", e.toString());
        }
        return isSuccess;

    }

}
