package beltaza;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Whether a network is up, from ConnectivityManager. Each change reaches the NetworkListeners on
 * the main thread: from the connectivity broadcast, which this listens to while it has listeners,
 * or from the host through onResult (key_available).
 */
public class NetworkStatusManager implements ResultCallback2 {

    public interface NetworkListener {
        void onNetworkChanged(boolean available);
    }

    private final List<NetworkListener> listeners = new CopyOnWriteArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean available = isNetworkAvailable(true);

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            setAvailable(isNetworkAvailable(true));
        }
    };

    private NetworkStatusManager() {
    }

    public static NetworkStatusManager getInstance() {
        return InstanceHolder.instance;
    }

    static class InstanceHolder {
        private static final NetworkStatusManager instance = new NetworkStatusManager();
    }

    /**
     * refresh asks ConnectivityManager again instead of using the last answer.
     */
    public static boolean isNetworkAvailable(boolean refresh) {
        NetworkInfo info = NetworkInfoUtils.getNetworkInfo(refresh);
        return info != null && info.isConnected();
    }

    public synchronized void addListener(NetworkListener listener) {
        if (listener == null || listeners.contains(listener)) {
            return;
        }
        if (listeners.isEmpty()) {
            AppContext.getContext().registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
        listeners.add(listener);
    }

    public synchronized void removeListener(NetworkListener listener) {
        if (listeners.remove(listener) && listeners.isEmpty()) {
            AppContext.getContext().unregisterReceiver(receiver);
        }
    }

    @Override
    public void onResult(Bundle bundle) {
        if (bundle != null) {
            setAvailable(bundle.getBoolean("key_available"));
        }
    }

    /**
     * Listeners hear only real changes.
     */
    private void setAvailable(final boolean now) {
        if (now == available) {
            return;
        }
        available = now;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (NetworkListener listener : listeners) {
                    listener.onNetworkChanged(now);
                }
            }
        });
    }
}
