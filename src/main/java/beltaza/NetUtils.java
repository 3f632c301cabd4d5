package beltaza;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;

/**
 * Network state for the screens. getNetworkType: 0 no network, 1 Wi-Fi or another unmetered
 * link, 2 mobile data.
 */
public class NetUtils {
    public static final int TYPE_NONE = 0;
    public static final int TYPE_WIFI = 1;
    public static final int TYPE_MOBILE = 2;

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static int getNetworkType() {
        NetworkInfo info = NetworkMonitor.getNetworkInfo(true);
        if (info == null || !info.isConnected()) {
            return TYPE_NONE;
        }
        return ConnectivityManager.isNetworkTypeMobile(info.getType()) ? TYPE_MOBILE : TYPE_WIFI;
    }

    /**
     * How many networks are connected at once, e.g. 2 with Wi-Fi and mobile data both up.
     */
    public static int getPhoneNetCount() {
        ConnectivityManager cm = (ConnectivityManager) AppContext.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return 0;
        }
        int count = 0;
        for (Network network : cm.getAllNetworks()) {
            NetworkInfo info = cm.getNetworkInfo(network);
            if (info != null && info.isConnected()) {
                count++;
            }
        }
        return count;
    }
}
