package beltaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pGroup;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiP2pManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WifiDirectHelperTest {

    @Test
    public void connectionAndGroupPeersReachTheHelpersListeners() {
        Application app = RuntimeEnvironment.getApplication();
        final List<WifiP2pInfo> connections = new ArrayList<WifiP2pInfo>();
        final List<WifiP2pGroup> groups = new ArrayList<WifiP2pGroup>();
        WifiDirectHelper helper = new WifiDirectHelper();
        helper.connectionInfoListener = new WifiP2pManager.ConnectionInfoListener() {
            @Override
            public void onConnectionInfoAvailable(WifiP2pInfo info) {
                connections.add(info);
            }
        };
        helper.groupInfoListener = new WifiP2pManager.GroupInfoListener() {
            @Override
            public void onGroupInfoAvailable(WifiP2pGroup group) {
                groups.add(group);
            }
        };
        helper.register(app, false);

        // what the P2P manager reports on this channel: the connection and the group with its peer
        WifiP2pManager.Channel channel = ReflectionHelpers.getField(helper, "channel");
        ShadowWifiP2pManager p2p = shadowOf((WifiP2pManager) app.getSystemService(Context.WIFI_P2P_SERVICE));
        WifiP2pInfo info = new WifiP2pInfo();
        info.groupFormed = true;
        p2p.setConnectionInfo(channel, info);
        WifiP2pDevice peer = new WifiP2pDevice();
        peer.deviceName = "360HJ_Maker_Phone_";
        WifiP2pGroup group = new WifiP2pGroup();
        group.addClient(peer);
        p2p.setGroupInfo(channel, group);

        NetworkInfo connected = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI_P2P, 0, true, NetworkInfo.State.CONNECTED);
        app.sendBroadcast(new Intent(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION)
                .putExtra(WifiP2pManager.EXTRA_NETWORK_INFO, connected));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, connections.size());
        assertSame(info, connections.get(0));
        assertEquals("360HJ_Maker_Phone_", groups.get(0).getClientList().iterator().next().deviceName);

        helper.unregister();
        app.sendBroadcast(new Intent(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION)
                .putExtra(WifiP2pManager.EXTRA_NETWORK_INFO, connected));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, connections.size());
    }
}
