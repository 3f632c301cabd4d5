package com.qihoo360.transfer.sdk.library.zxing.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.qihoo360.transfer.sdk.library.zxing.view.ViewfinderBaseView;
import com.qihoo360.transfer.sdk.module.ui.activity.newstyle.oldphone.SendScanWifiView;

import java.io.IOException;

import beltaza.BeepManager;
import beltaza.CameraManager;
import beltaza.DecodeResult;

/**
 * A full-screen scanner: returns the text of the first code found as "codedContent".
 */
public class CaptureActivity extends CaptureBaseActivity implements SurfaceHolder.Callback {
    private CameraManager cameraManager;
    private CaptureActivityHandler handler;
    private ViewfinderBaseView viewfinderView;
    private BeepManager beepManager;
    private SurfaceView surfaceView;
    private boolean hasSurface;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        surfaceView = new SurfaceView(this);
        viewfinderView = new SendScanWifiView(this, null);
        root.addView(surfaceView);
        root.addView(viewfinderView);
        setContentView(root);
        beepManager = new BeepManager(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        cameraManager = new CameraManager(getApplication());
        viewfinderView.setCameraManager(cameraManager);
        if (hasSurface) {
            initCamera(surfaceView.getHolder());
        } else {
            surfaceView.getHolder().addCallback(this);
        }
    }

    @Override
    protected void onPause() {
        if (handler != null) {
            handler.quitSynchronously();
            handler = null;
        }
        beepManager.close();
        cameraManager.closeDriver();
        if (!hasSurface) {
            surfaceView.getHolder().removeCallback(this);
        }
        super.onPause();
    }

    private void initCamera(SurfaceHolder holder) {
        if (cameraManager.isOpen()) {
            return;
        }
        try {
            cameraManager.openDriver(holder);
            cameraManager.startPreview();
            handler = new CaptureActivityHandler(this, null, null, null, cameraManager);
        } catch (IOException | RuntimeException e) {
            setResult(Activity.RESULT_CANCELED);
            finish();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
    }

    @Override
    public ViewfinderBaseView getViewfinderView() {
        return viewfinderView;
    }

    @Override
    public Handler getHandler() {
        return handler;
    }

    @Override
    public CameraManager getCameraManager() {
        return cameraManager;
    }

    @Override
    public void redrawViewfinder() {
        viewfinderView.drawViewfinder();
    }

    @Override
    public void handleDecode(DecodeResult rawResult, Bitmap barcode, float scaleFactor) {
        beepManager.playBeepSoundAndVibrate();
        setResult(Activity.RESULT_OK, new Intent().putExtra("codedContent", rawResult.getText()));
        finish();
    }
}
