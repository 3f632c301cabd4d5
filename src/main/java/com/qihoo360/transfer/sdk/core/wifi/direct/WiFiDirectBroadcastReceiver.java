package com.qihoo360.transfer.sdk.core.wifi.direct;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pManager;

import beltaza.TransferLog;
import beltaza.WifiDirectHelper;

/**
 * A {@link BroadcastReceiver} that notifies of important Wi-Fi p2p events.
 */
public class WiFiDirectBroadcastReceiver extends BroadcastReceiver {
	private WifiP2pManager manager;
	private WifiP2pManager.Channel channel;
	private WifiDirectHelper controller;
	private boolean autoConnect;

	public WiFiDirectBroadcastReceiver(WifiP2pManager manager, WifiP2pManager.Channel channel,
			WifiDirectHelper controller, boolean autoConnect) {
		this.manager = manager;
		this.channel = channel;
		this.controller = controller;
		this.autoConnect = autoConnect;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Group info is requested on every broadcast, whatever the action, before the action is
		// checked.
		manager.requestGroupInfo(channel, controller.groupInfoListener);
		
		if (WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION.equals(action)) {
            // Check to see if Wi-Fi P2P is enabled and notify the controller
			int state = intent.getIntExtra(WifiP2pManager.EXTRA_WIFI_STATE, -1);
	        // Any state other than enabled stops the controller and clears it. That includes the
	        // -1 default used when the extra is absent.
	        if (state == WifiP2pManager.WIFI_P2P_STATE_ENABLED) {
	        	controller.start(true, autoConnect);
	        } else {
	        	controller.start(false, autoConnect);
	        	controller.cleanup();
	        }
	        TransferLog.logError("", "P2P state changed - " + state);
		} else if (WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION.equals(action)) {
			// Call WifiP2pManager.requestPeers() to get a list of current peers
			if(manager != null){
				manager.requestPeers(channel, controller.peerListListener);
			}
			TransferLog.logError("", "P2P peers changed");
		} else if (WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION.equals(action)) {
			// Respond to new connection or disconnections
			if(manager != null){
				NetworkInfo networkInfo = (NetworkInfo) intent.getParcelableExtra(WifiP2pManager.EXTRA_NETWORK_INFO);
				// A disconnect clears controller state. Only a live connection asks for connection
				// info.
				if (networkInfo.isConnected()) {
					// Connected with the other device, request connection info
					manager.requestConnectionInfo(channel, controller.connectionInfoListener);
				}else{
					controller.cleanup();
				}
			}
		} else if (WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION.equals(action)) {
			// Respond to this device's wifi state changing
			WifiP2pDevice device = (WifiP2pDevice) intent.getParcelableExtra(WifiP2pManager.EXTRA_WIFI_P2P_DEVICE);
			controller.onThisDeviceChanged(device);
		}
	}
}
