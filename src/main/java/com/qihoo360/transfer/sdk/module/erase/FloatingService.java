/*
 * Shows a full-width text overlay anchored to the bottom of the screen shortly after the service
 * is created, then stops the service about two seconds after the overlay appears. onCreate posts
 * showRunnable with a 500 ms delay. That runnable inflates one of two layouts, builds the window
 * parameters and calls showAt, which sets the vertical offset and hands off to addOrUpdateView.
 * addOrUpdateView attaches or updates the view and schedules dismissRunnable, whose stopSelf leads
 * to onDestroy, where any pending show is cancelled and the overlay removed.
 */
package com.qihoo360.transfer.sdk.module.erase;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.widget.TextView;

import com.qihoo360.transfer.R;

import beltaza.DensityUtils;
import beltaza.CommonUtils;

public class FloatingService extends Service {


    private WindowManager windowManager;
    private TextView overlayView;
    private WindowManager.LayoutParams layoutParams;
    /**
     * Tracks whether overlayView is attached, so addOrUpdateView picks updateViewLayout over
     * addView; removeOverlay resets it.
     */
    private boolean added = false;
    private Handler handler = new Handler();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        handler.postDelayed(showRunnable, 500);
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    @Override
    public void onDestroy() {
        // Cancelling first stops a show that is still waiting out the 500 ms delay from adding a
        // view after the service is gone.
        handler.removeCallbacks(showRunnable);
        removeOverlay();
        super.onDestroy();
    }

    private Runnable showRunnable = new Runnable() {
        @Override
        public void run() {
            int showY;
            if (CommonUtils.isSdkAbove10()) {
            	overlayView = (TextView) LayoutInflater.from(FloatingService.this).inflate(R.layout.textview_overflow_below, null);
                showY = 120;
            } else {
            	overlayView = (TextView) LayoutInflater.from(FloatingService.this).inflate(R.layout.textview_overflow_above, null);
                showY = DensityUtils.dpToPx(55);
            }

            windowManager = (WindowManager) getSystemService(Service.WINDOW_SERVICE);
            // FLAG_NOT_FOCUSABLE lets key input keep going to the window beneath the overlay.
            layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_SYSTEM_ERROR, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSPARENT);
            layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            showAt(showY);
        }
    };

    public void showAt(int y) {
        // Because gravity is BOTTOM, y is the offset up from the bottom edge: 120 pixels in one
        // branch, 55 dp converted to pixels in the other.
        layoutParams.y = y;
        addOrUpdateView();
    }

    private Runnable dismissRunnable = new Runnable() {
        @Override
        public void run() {
            stopSelf();
        }

    };

    private void addOrUpdateView() {
        if (added) {
            windowManager.updateViewLayout(overlayView, layoutParams);
        } else {
            windowManager.addView(overlayView, layoutParams);
            added = true;
        }
        // Schedules stopSelf 2000 ms after this show; onDestroy then removes the overlay.
        handler.postDelayed(dismissRunnable, 2000);
    }

    public void removeOverlay() {
        // windowManager and overlayView are still null if the service is destroyed before
        // showRunnable runs, and removeView throws for a view that was never added; the catch
        // absorbs both, and added is cleared either way.
        try {
            windowManager.removeView(overlayView);
        } catch (Exception e) {
        }
        added = false;
    }

}
