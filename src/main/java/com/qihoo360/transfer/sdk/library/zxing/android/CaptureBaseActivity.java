package com.qihoo360.transfer.sdk.library.zxing.android;

import android.graphics.Bitmap;
import android.os.Handler;

import com.qihoo360.i.a.LoaderFragmentActivity;
import com.qihoo360.transfer.sdk.library.zxing.view.ViewfinderBaseView;

import beltaza.CameraManager;
import beltaza.DecodeResult;

/**
 * A screen that scans barcodes through CaptureActivityHandler.
 */
public abstract class CaptureBaseActivity extends LoaderFragmentActivity {

    public abstract ViewfinderBaseView getViewfinderView();

    public abstract Handler getHandler();

    public abstract CameraManager getCameraManager();

    public abstract void redrawViewfinder();

    /**
     * A code was found; barcode is the frame it was found in, scaled by scaleFactor.
     */
    public abstract void handleDecode(DecodeResult rawResult, Bitmap barcode, float scaleFactor);
}
