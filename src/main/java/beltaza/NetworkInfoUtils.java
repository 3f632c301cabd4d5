/*
 * Thin pass-through to NetworkMonitor.getNetworkInfo; force true re-queries the system
 * connectivity service.
 */
package beltaza;

import android.net.NetworkInfo;

public class NetworkInfoUtils {
    public static NetworkInfo getNetworkInfo(boolean force) {
        return NetworkMonitor.getNetworkInfo(force);
    }
}
