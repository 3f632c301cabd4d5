package com.qihoo360.transfer.sdk.module.ui.activity.newstyle.oem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;
import beltaza.AppLifecycle;
import com.qihoo360.transfer.R;
import com.qihoo360.transfer.sdk.module.ui.activity.newstyle.newphone.ReceiveDataActivity;
import com.qihoo360.transfer.standin.StandInServer;
import java.time.Duration;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class TransferOemActivityTest {

    @Test
    public void opensAsAHomeWithoutTheSplashAndItsChoicesWork() {
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5e1f2a3b4c5d6e7f");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION);
        TransferOemActivity home = Robolectric.buildActivity(TransferOemActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AppLifecycle.getInstance().isInitialized());

        home.findViewById(R.id.new_phone_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ReceiveDataActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void showsTheAppsThatTheRecommendationServerAnswers() throws Exception {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5e1f2a3b4c5d6e7f");
        StandInServer server = new StandInServer(null);
        System.setProperty("transfer.server", server.url());
        JSONObject app = new JSONObject().put("apkid", "com.example.oem").put("name", "Oem App")
                .put("version_code", "1").put("type", "1").put("down_url", server.url() + "/apk/oem.apk");
        server.answer("/BusinessApp/huanjiRec", new JSONObject().put("errno", 0).put("data", new JSONArray().put(app))
                .toString().getBytes("UTF-8"));
        try {
            TransferOemActivity home = Robolectric.buildActivity(TransferOemActivity.class).setup().get();
            // the recommendation request (other requests, e.g. the ad check, may come before it)
            StandInServer.Request asked = null;
            for (int i = 0; i < 100 && asked == null; i++) {
                Thread.sleep(50);
                for (StandInServer.Request r : server.requests()) {
                    if (r.path.equals("/BusinessApp/huanjiRec")) asked = r;
                }
            }
            Thread.sleep(300);
            // the loader hands its answer over after at least 500 ms
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

            assertTrue(asked.query.startsWith("scene=RecommendFirmSDK1&"));
            TextView name = home.findViewById(R.id.recommend_card_title);
            assertEquals("Oem App", name.getText().toString());
        } finally {
            server.stop();
            System.clearProperty("transfer.server");
        }
    }
}
