/*
 * Drives Wi-Fi Direct through WifiP2pManager. register opens a channel and routes P2P broadcasts
 * to WiFiDirectBroadcastReceiver. start then either renames this device or queries the connection
 * and starts peer discovery. When this device reports connected, the group is queried. Results go
 * to the three public listeners, which callers set before register and start, because they are
 * passed straight to the manager.
 */
package beltaza;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.IntentFilter;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Build;

import com.qihoo360.transfer.sdk.core.wifi.direct.WiFiDirectBroadcastReceiver;

import java.lang.reflect.Method;

@TargetApi(14)
public class WifiDirectHelper {
    /**
     * These static fields are shared by every instance; isRunning follows the last register or
     * unregister call made on any instance.
     */
    public static String deviceName = "";
    public static boolean isRunning = false;
    private WifiP2pManager wifiP2pManager;
    private WifiP2pManager.Channel channel;
    private String nameBuffer;
    private boolean enabled;
    private Context context;
    private WiFiDirectBroadcastReceiver receiver;

    public WifiP2pManager.PeerListListener peerListListener;
    public WifiP2pManager.ConnectionInfoListener connectionInfoListener;
    public WifiP2pManager.GroupInfoListener groupInfoListener;

    /**
     * Opens the P2P channel and registers WiFiDirectBroadcastReceiver, which hands the P2P state,
     * peers, connection and this device's changes to this helper and its listeners. autoConnect
     * goes on to start(): the device is renamed instead of discovering peers.
     */
    public void register(Context context, boolean autoConnect) {
        // Uses the application context for the service, the channel and the receiver, so
        // unregister must run on the same instance to remove that receiver.
        this.context = context.getApplicationContext();
        this.wifiP2pManager = (WifiP2pManager) this.context.getSystemService(Context.WIFI_P2P_SERVICE);
        // Passes a null channel listener, so loss of the framework channel is not reported here.
        this.channel = this.wifiP2pManager.initialize(this.context, this.context.getMainLooper(), null);
        this.receiver = new WiFiDirectBroadcastReceiver(this.wifiP2pManager, this.channel, this, autoConnect);
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION);
        filter.addAction(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION);
        filter.addAction(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION);
        filter.addAction(WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION);
        this.context.registerReceiver(this.receiver, filter);
        isRunning = true;
    }

    public void unregister() {
        // Clearing the receiver makes a second unregister call a no-op instead of an exception for
        // an unregistered receiver.
        if (this.receiver != null) {
            this.context.unregisterReceiver(this.receiver);
            this.receiver = null;
        }
        isRunning = false;
    }

    public void start(boolean enabled, boolean renameDevice) {
        this.enabled = enabled;
        if(renameDevice) {
            // Spaces and underscores are stripped from both parts so the underscore can separate
            // them. For example, manufacturer "Ab Cd" and model "X_1" become "AbCd_X1". The fixed
            // prefix and a trailing underscore are then added.
            String manufacturer = Build.MANUFACTURER.trim().replaceAll(" ", "");
            manufacturer = manufacturer.replaceAll("_", "");
            String model = Build.MODEL.trim().replaceAll(" ", "");
            model = model.replaceAll("_", "");
            this.nameBuffer = manufacturer + "_" + model;
            this.setDeviceName("360HJ_" + this.nameBuffer + "_");
        } else {
            // The connection info result and the discovered peers arrive asynchronously, through
            // connectionInfoListener and the receiver's broadcasts, not through this call.
            this.wifiP2pManager.requestConnectionInfo(this.channel, this.connectionInfoListener);
            this.discoverPeers();
        }
    }


    public void setDeviceName(String name) {
        try {
            // setDeviceName is not part of the public SDK, so it is found by reflection. Any
            // failure, such as a missing method or a denied call, is swallowed, and the name is
            // left unchanged without notice.
            Method method = this.wifiP2pManager.getClass().getMethod("setDeviceName",
                new Class[]{WifiP2pManager.Channel.class, String.class, WifiP2pManager.ActionListener.class});
            method.invoke(this.wifiP2pManager,
                new Object[]{this.channel, name, new WifiP2pManager.ActionListener() {
                    public void onSuccess() {}
                    public void onFailure(int reason) {}
                }});
            return;
        } catch (Exception e) {

        }
    }

    public void cleanup() {
    }

    public void discoverPeers() {
        // Success and failure are both ignored; peers surface later through the peers-changed
        // broadcast.
        this.wifiP2pManager.discoverPeers(this.channel, new WifiP2pManager.ActionListener() {
            public void onSuccess() {
            }

            public void onFailure(int reason) {
            }
        });
    }

    public void onThisDeviceChanged(WifiP2pDevice device) {
        try {
            String statis = statusName(device.status);
            // Status 0 is WifiP2pDevice.CONNECTED, which statusName maps to "Connected".
            if(device.status == 0) {
                requestGroupInfo();//连接上了
            }
        } catch (Exception e) {
        }
    }

    private void requestGroupInfo() {
        this.wifiP2pManager.requestGroupInfo(this.channel, this.groupInfoListener);
    }

    private String statusName(int status) {
        switch (status) {
            case 0:
                return "Connected";
            case 1:
                return "Invited";
            case 2:
                return "Failed";
            case 3:
                return "Available";
            case 4:
                return "Unavailable";
            default:
                return "Unknown";
        }
    }
}
