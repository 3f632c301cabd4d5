package com.qihoo360.transfer.sdk.module.ui.activity.newstyle.oldphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.qihoo360.transfer.R;
import com.qihoo360.transfer.standin.CameraFrames;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;

import beltaza.Base64Util;
import beltaza.QrCodeEncoder;

/**
 * The old phone's scan screen reads the new phone's QR code from the camera.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SendScanWifiActivityTest {
    private Application app;
    private SendScanWifiActivity activity;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // the user has allowed the camera and has no mobile data on
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        activity = Robolectric.buildActivity(SendScanWifiActivity.class).setup().get();
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) activity.findViewById(R.id.preview_view))
                .getFakeSurfaceHolder();
        for (SurfaceHolder.Callback c : holder.getCallbacks().toArray(new SurfaceHolder.Callback[0])) {
            c.surfaceCreated(holder);
        }
    }

    @Test
    public void codeWithNetworkAndKeyJoinsIt() throws Exception {
        scan("http://link.app.example/m8qvw?s=" + Base64Util.encode("AndroidShare_7d2f") + "&k="
                + Base64Util.encode("pass1234"));
        waitFor(() -> activity.ssid.length() > 0);
        assertEquals("AndroidShare_7d2f", activity.ssid);
        assertEquals("pass1234", activity.preSharedKey);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.connecting_layout).getVisibility());
    }

    @Test
    public void codeWithoutNetworkIsRejected() throws Exception {
        scan("http://link.app.example/m8qvw");
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(hasText(dialog.getWindow().getDecorView(), app.getString(R.string.scan_dialog_content_scan_err)));
        assertEquals("", activity.ssid);
    }

    private void scan(String text) throws Exception {
        Bitmap code = QrCodeEncoder.encode(text, 400, 400, null);
        File file = File.createTempFile("code", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            code.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        CameraFrames.show(activity.getCameraManager(), file.getPath());
    }

    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    private static boolean hasText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return true;
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                if (hasText(((android.view.ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
