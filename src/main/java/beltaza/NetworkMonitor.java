/*
 * Tracks the active network and notifies registered observers when connectivity or network type
 * changes. A static NetworkInfo snapshot is shared by the static getter and the singleton's
 * onNetworkChanged, which replaces it with each reported value. The singleton keeps the last
 * connected flag and type to detect changes. getNetworkInfo re-queries ConnectivityManager when
 * forced or when no snapshot exists. With debug logging on, each observer callback is timed, and a
 * debug assertion fires if all callbacks together take 150 ms or more.
 */
package beltaza;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class NetworkMonitor {
    public interface NetworkObserver {
        void onConnectivityChanged(boolean isConnected);
    }

    private static NetworkInfo sCurrentNetworkInfo = NetworkInfoUtils.getNetworkInfo(true);
    private boolean mConnected = false;
    private int mType = -1;
    /**
     * Observers are the keys. Iterating a ConcurrentHashMap key set tolerates registrations
     * changing during a notification pass.
     */
    private final Map<NetworkObserver, String> mObservers = new ConcurrentHashMap<>();

    private NetworkMonitor() {
    }

    /**
     * Holder idiom: the instance is built on the first getInstance call, and class initialization
     * makes that construction happen once across threads.
     */
    static class InstanceHolder {
        static final NetworkMonitor INSTANCE = new NetworkMonitor();
    }

    public static NetworkMonitor getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public void onNetworkChanged(NetworkInfo intent) {
        boolean connected = false;
        int type = -1;
        if (sCurrentNetworkInfo != null) {
            DebugLog.log("NetworkMonitor", "onReceive netchange " + ProcessUtils.getProcessName() + " curNetworkInfo: " + sCurrentNetworkInfo.hashCode() + " " + sCurrentNetworkInfo.getTypeName() + " "
                    + sCurrentNetworkInfo.isConnected());
        } else {
            DebugLog.log("NetworkMonitor", "onReceive netchange " + ProcessUtils.getProcessName() + " null");
        }
        if (intent != null) {
            DebugLog.log("NetworkMonitor", "onReceive netchange " + ProcessUtils.getProcessName() + " newNetworkInfo: " + intent.hashCode() + " " + intent.getTypeName() + " " + intent.isConnected());
        } else {
            DebugLog.log("NetworkMonitor", "onReceive netchange " + ProcessUtils.getProcessName() + " null");
        }
        // The snapshot is replaced even with null, so the next getNetworkInfo(false) queries the
        // system again.
        sCurrentNetworkInfo = intent;
        if (intent != null) {
            connected = intent.isConnected();
            type = intent.getType();
        }
        // Example: a move from a connected Wi-Fi network to a connected mobile network keeps
        // connected true but changes type, so observers still get onConnectivityChanged(true). The
        // initial state is disconnected with type -1, so a first null report notifies nobody.
        if ((mConnected != connected || type != mType)) {
            long timeTotal = SystemClock.elapsedRealtime();
            Map<NetworkObserver, Long> map = null;
            if (DebugLog.isEnabled()) {
                // The timing map exists only with debug logging on, and every later use sits
                // behind the same check.
                map = new HashMap<>();
            }
            for (NetworkObserver observer : mObservers.keySet()) {
                long timeStart = SystemClock.elapsedRealtime();
                // Observers run synchronously on the calling thread, so a slow observer delays the
                // remaining ones and the state update below.
                observer.onConnectivityChanged(connected);
                if (DebugLog.isEnabled()) {
                    long timeSub = SystemClock.elapsedRealtime() - timeStart;
                    try {
                        map.put(observer, timeSub);
                    } catch (Exception e) {}
                    DebugLog.log("NetworkMonitor", "notifyObserverNetworkChanged.processName = " + ProcessUtils.getProcessName() + ", timeTotalSub = " + timeSub + ", observer = " + observer + " isNetWorkConnect: "
                            + connected);
                }
            }
            if (DebugLog.isEnabled()) {
                timeTotal = SystemClock.elapsedRealtime() - timeTotal;
                String logMsg = "notifyObserverNetworkChanged time: , timeTotal = " + timeTotal + ", curNetworkInfo = " + sCurrentNetworkInfo + ", mapTime = " + map + " isNetWorkConnect: "
                        + connected;
                DebugLog.log("NetworkMonitor", logMsg);
                DebugLog.assertTrue(timeTotal < 150L, logMsg);
            }
        }
        // State is stored after notification, so an observer that calls back into onNetworkChanged
        // is compared against the old values.
        mConnected = connected;
        mType = type;
    }

    public static NetworkInfo getNetworkInfo(boolean refresh) {
        NetworkInfo curNetworkInfo = sCurrentNetworkInfo;
        // A null snapshot always forces a query, so refresh false serves the cached value only
        // when one exists.
        if (sCurrentNetworkInfo == null || refresh) {
            try {
                curNetworkInfo = ((ConnectivityManager) AppContext.getContext().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            } catch (NullPointerException e) {
                if (DebugLog.isEnabled()) {
                    DebugLog.logError("NetworkMonitor", "getNetworkInfo", e);
                }
            }
            if (DebugLog.isEnabled() && curNetworkInfo != null) {
                DebugLog.log("NetworkMonitor", "getNetworkInfo " + curNetworkInfo.isConnected() + " " + curNetworkInfo.getType() + " " + curNetworkInfo.getSubtype() + " "
                        + curNetworkInfo.getTypeName() + " " + curNetworkInfo.getSubtypeName() + curNetworkInfo.getState() + curNetworkInfo.getReason() + " " + curNetworkInfo.toString());
            }
            // A null result from the service is stored too, so later calls with refresh false keep
            // querying until a network appears.
            sCurrentNetworkInfo = curNetworkInfo;
        } else {
            curNetworkInfo = sCurrentNetworkInfo;
        }
        return curNetworkInfo;
    }
}
