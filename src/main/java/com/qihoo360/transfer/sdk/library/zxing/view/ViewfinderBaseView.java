package com.qihoo360.transfer.sdk.library.zxing.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import beltaza.CameraManager;
import beltaza.ResultPoint;

/**
 * The view drawn over the camera preview: the frame to hold the code in and the points the
 * decoder found.
 */
public abstract class ViewfinderBaseView extends View {

    public ViewfinderBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public abstract void setCameraManager(CameraManager cameraManager);

    public abstract void drawViewfinder();

    public abstract void addPossibleResultPoint(ResultPoint point);
}
