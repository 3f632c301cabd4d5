package beltaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The new phone's hotspot on Android O and later: LocalHotspotManager asks the system for a
 * local-only hotspot, keeps what it grants as the AP configuration that HotspotController2 reports
 * (and the QR code shows), and forgets it when the hotspot is closed.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalHotspotTest {

    @Test
    public void grantedHotspotIsTheApConfigurationUntilClosed() {
        Context context = RuntimeEnvironment.getApplication();
        final List<String> events = new ArrayList<String>();
        HotspotController2 controller = new HotspotController2(context);

        LocalHotspotManager.getInstance().startHotspot(context, new Handler(Looper.getMainLooper()),
                new HotspotController.StartCallback() {
                    public void onSuccess() { events.add("started"); }
                    public void onFailure(int reason) { events.add("failed " + reason); }
                });
        assertNull(controller.getApConfiguration());
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("[started]", events.toString());
        WifiConfiguration config = controller.getApConfiguration();
        assertFalse(TextUtils.isEmpty(config.SSID));
        assertFalse(TextUtils.isEmpty(config.preSharedKey));

        LocalHotspotManager.getInstance().cancelHotspot(context, new HotspotController.CancelCallback() {
            public void onSuccess() { events.add("closed"); }
            public void onFailure(int reason) { events.add("close failed " + reason); }
        }, 3000);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("[started, closed]", events.toString());
        assertNull(controller.getApConfiguration());
    }
}
