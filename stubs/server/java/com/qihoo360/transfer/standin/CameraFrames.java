/*
 * Stand-in for the camera device: Robolectric's camera gives no preview frames, so this hands
 * the scanner's camera one frame made from an image file, as the lens would see that image held
 * in the scan frame.
 */
package com.qihoo360.transfer.standin;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.hardware.Camera;
import java.lang.reflect.Field;

public class CameraFrames {

    /** Shows the image at imagePath to the camera that cameraManager has open. */
    public static void show(Object cameraManager, String imagePath) throws Exception {
        Field f = cameraManager.getClass().getDeclaredField("camera");
        f.setAccessible(true);
        Camera camera = (Camera) f.get(cameraManager);
        if (camera == null) {
            throw new IllegalStateException("the camera is not open");
        }
        Rect target = (Rect) cameraManager.getClass().getMethod("getFramingRectInPreview").invoke(cameraManager);
        Camera.Size size = camera.getParameters().getPreviewSize();
        Bitmap image;
        try (java.io.FileInputStream in = new java.io.FileInputStream(imagePath)) {
            image = BitmapFactory.decodeStream(in);
        }
        shadowOf(camera).invokePreviewCallback(nv21(image, size.width, size.height, target));
    }

    /** A white NV21 frame with the image scaled into target; null image: a blank frame. */
    static byte[] nv21(Bitmap image, int width, int height, Rect target) {
        byte[] frame = new byte[width * height * 3 / 2];
        java.util.Arrays.fill(frame, 0, width * height, (byte) 255);
        java.util.Arrays.fill(frame, width * height, frame.length, (byte) 128);
        if (image == null) {
            return frame;
        }
        for (int y = target.top; y < target.bottom; y++) {
            for (int x = target.left; x < target.right; x++) {
                int px = image.getPixel((x - target.left) * image.getWidth() / target.width(),
                        (y - target.top) * image.getHeight() / target.height());
                int lum = (Color.red(px) * 299 + Color.green(px) * 587 + Color.blue(px) * 114) / 1000;
                frame[y * width + x] = (byte) lum;
            }
        }
        return frame;
    }
}
