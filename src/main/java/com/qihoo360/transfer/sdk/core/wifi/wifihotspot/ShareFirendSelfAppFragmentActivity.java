/*
 * Base activity that keeps the screen awake and shuts the hotspot down when it goes away. onCreate
 * acquires a dim-screen wake lock that also wakes the device, gets the shared HotspotManager and
 * publishes itself in a static field. onDestroy clears that field and then, on a background
 * thread, runs ProcessCleaner, closes the hotspot and releases the lock.
 */
package com.qihoo360.transfer.sdk.core.wifi.wifihotspot;

import android.content.Context;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.support.v4.app.FragmentActivity;

import beltaza.HotspotManager;
import beltaza.ProcessCleaner;

public class ShareFirendSelfAppFragmentActivity extends FragmentActivity {
	
	private static ShareFirendSelfAppFragmentActivity instance = null;
	private HotspotManager service;
	private String wakeLockTag = ShareFirendSelfAppFragmentActivity.class.getSimpleName();
    private PowerManager powerManager = null;
    private WakeLock wakeLock = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		powerManager = ((PowerManager) getSystemService(Context.POWER_SERVICE));
		wakeLock = this.powerManager.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.SCREEN_DIM_WAKE_LOCK, wakeLockTag);
		// Acquired with no timeout, so the lock stays held until the thread started in onDestroy
		// releases it.
		wakeLock.acquire();
		
		service = HotspotManager.getInstance(getApplicationContext());
		instance = this;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		instance = null;
		super.onDestroy();
		
		// 后台清理线程
		new Thread() {
			@Override
			public void run() {
				try {
					ProcessCleaner.clean();
					
					service.closeHotspot();
					wakeLock.release();
				} catch (Exception e) {
				}
			};
		}.start();
	}
}
