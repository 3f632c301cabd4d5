package com.qihoo360.xtransfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import beltaza.AppLifecycle;
import beltaza.ChannelReporterHolder;
import beltaza.ExtraBundleProviderHolder;
import beltaza.HostInfoProvider;
import beltaza.LocalPrefStoreImpl;
import beltaza.PreferenceAccessHolder;
import beltaza.RequestWrapperImpl2;
import com.qihoo360.transfer.standin.StandInServer;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PluginApplicationTest {
    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new StandInServer(null);
        System.setProperty("transfer.server", server.url());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        System.clearProperty("transfer.server");
    }

    @Test
    public void startWithoutHostSetsEveryHolderAndAsksForUpdate() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof PluginApplication);
        // the else branch: the local implementations, not the host's
        assertTrue(ChannelReporterHolder.impl instanceof RequestWrapperImpl2);
        assertTrue(PreferenceAccessHolder.impl instanceof LocalPrefStoreImpl);
        assertTrue(ExtraBundleProviderHolder.impl instanceof HostInfoProvider);
        // the app's own initialization waits for the first screen
        assertFalse(AppLifecycle.getInstance().isInitialized());
        StandInServer.Request update = null;
        for (int i = 0; i < 100 && update == null; i++) {
            for (StandInServer.Request r : server.requests()) {
                if (r.path.equals("/AppStore/getIsUpdate")) {
                    update = r;
                }
            }
            Thread.sleep(50);
        }
        // the stand-in has no answer for it (404): the start goes on quietly
        assertEquals("GET", update.method);
        assertTrue(update.query.endsWith("&panme=com.xtransfer.qtongbu&re=3002"));
    }
}
