/*
 * Shows a full-screen splash layout and then opens TransferActivityZs, finishing itself so that
 * Back does not return to it. If AppLifecycle is not yet initialized, it waits 600 ms on the main
 * thread, runs ensureInit and then forwards; otherwise it forwards at once.
 */
package com.qihoo360.transfer.sdk.module.ui.activity.newstyle;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Window;
import android.view.WindowManager;

import com.qihoo360.i.a.LoaderFragmentActivity;
import com.qihoo360.transfer.R;

import beltaza.AppLifecycle;

/**
 * 启动屏
 */
public class SplashActivity extends LoaderFragmentActivity {

    /**
     * Bound to the main looper so the delayed init and navigation run on the UI thread; onDestroy
     * clears its queue.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);

        navigateNext();
    }

    private void navigateNext() {
        if (!AppLifecycle.getInstance().isInitialized()) {
            // 尚未初始化时，延迟后先初始化再跳转
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    AppLifecycle.getInstance().ensureInit();
                    openTransferActivity();
                }
            }, 600L);
        } else {
            openTransferActivity();
        }
    }

    @Override
    protected void onDestroy() {
        if (handler != null) {
            // Passing null removes every pending runnable, so a splash destroyed within the 600 ms
            // delay neither initializes nor opens the next screen.
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    private void openTransferActivity() {
        Intent in = new Intent();
        in.setClass(this, TransferActivityZs.class);
        startActivity(in);
        // Finishing removes the splash from the back stack.
        finish();
    }
}
