package com.qihoo360.transfer.sdk.module.erase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.WindowManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class FloatingServiceTest {

    private static java.util.List<android.view.View> overlays(WindowManager windows) {
        return ((ShadowWindowManagerImpl) shadowOf(windows)).getViews();
    }

    @Test
    public void theOverlayShowsOverTheResetScreenThenGoes() {
        beltaza.AppContext.setContext(RuntimeEnvironment.getApplication());
        ServiceController<FloatingService> controller = Robolectric.buildService(FloatingService.class).create().startCommand(0, 1);
        FloatingService service = controller.get();
        WindowManager windows = (WindowManager) service.getSystemService(Context.WINDOW_SERVICE);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(1, overlays(windows).size());
        assertTrue(overlays(windows).get(0) instanceof TextView);
        assertFalse(shadowOf(service).isStoppedBySelf());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(shadowOf(service).isStoppedBySelf());
        controller.destroy();
        assertEquals(0, overlays(windows).size());
    }
}
