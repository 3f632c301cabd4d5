package beltaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.wifi.SoftApConfiguration;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.qihoo360.transfer.sdk.core.chainton.nearfield.dao.NioUserInfo;
import com.qihoo360.transfer.sdk.core.chainton.nearfield.util.GlobalData;
import com.qihoo360.transfer.sdk.core.chainton.nio.dao.NioFileInfo;
import com.qihoo360.transfer.sdk.util.util.MimeTypeUtils.MimeType.Category;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowWifiManager;

import java.io.File;
import java.time.Duration;
import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Two processes of the app on this machine: this test is the new phone (hotspot, listening), and
 * OldPhoneSession, started as a second JVM, is the old phone that joins and sends.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TwoPhoneTransferTest.HotspotDevice.class)
public class TwoPhoneTransferTest {

    /** The device's answer to a local-only hotspot request: it is up at once. */
    @Implements(WifiManager.class)
    public static class HotspotDevice extends ShadowWifiManager {
        @RealObject
        private WifiManager wifiManager;

        @Implementation
        protected void startLocalOnlyHotspot(WifiManager.LocalOnlyHotspotCallback callback, Handler handler) {
            SoftApConfiguration config = new SoftApConfiguration.Builder().setSsid("new-phone").build();
            callback.onStarted(wifiManager.new LocalOnlyHotspotReservation(config));
        }
    }

    private final List<String> events = new CopyOnWriteArrayList<String>();

    private static int freePort() throws Exception {
        ServerSocket s = new ServerSocket(0);
        int port = s.getLocalPort();
        s.close();
        return port;
    }

    private Process startOldPhone(int serverPort) throws Exception {
        ProcessBuilder builder = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "-cp", System.getProperty("java.class.path"),
                "-Drobolectric.usePreinstrumentedJars=false",
                "-Dtransfer.listenPort=" + freePort(),
                "-Dnewphone.port=" + serverPort,
                // its log, in target/old-phone.log, tells where a failed run stopped
                "-Drobolectric.logging=stdout",
                "org.junit.runner.JUnitCore", OldPhoneSession.class.getName());
        builder.redirectErrorStream(true);
        builder.redirectOutput(new File("target", "old-phone.log"));
        return builder.start();
    }

    @Test
    public void oldPhoneProcessSendsItsChoiceToTheNewPhone() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.setApplication(app);
        AppContext.setBaseContext(app);
        // this sandbox has its own storage: forget the roots an earlier test cached
        org.robolectric.util.ReflectionHelpers.setStaticField(StorageManager2.class, "rootPath", null);
        org.robolectric.util.ReflectionHelpers.setStaticField(SdCardUtils.class, "sdcardDir", null);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 90000, 90000);
        int port = freePort();
        int serverPort = GlobalData.serverPort, listenPort = GlobalData.defaultListenPort;
        GlobalData.serverPort = port;
        GlobalData.defaultListenPort = port;
        // the receive screen takes the controller, which names this phone with the port
        TransferManager.getInstance().getController(app);

        // the receive screen
        ReceivePresenter receive = ReceivePresenter.getInstance();
        receive.release();
        receive.setView(new ReceiveContract.ReceiveView() {
            public void onClientEnter(NioUserInfo client) {
                events.add("client " + client.nickName);
            }

            public void onFileProgress(NioUserInfo user, NioFileInfo file, Category category, int rate, float speed, long time) {
            }

            public void onCategoryBegin(Category category) {
            }

            public void onDataProgress(CacheMap params) {
            }

            public void onClientExit(NioUserInfo user) {
                events.add("client gone");
            }

            public void onSendFinished() {
            }

            public void onApServerExit() {
            }

            public void onConnectWait() {
                events.add("room");
            }

            public void onSpaceNotEnough() {
                events.add("no room");
            }

            public void onReceiveBegin() {
                events.add("list");
            }

            public void onReceiveFinish() {
                events.add("end");
            }
        });
        receive.registerClientListener();
        AcceptSessionPresenter.getInstance().setListener(new AcceptSessionContract.Listener() {
            public void onTimeout() {
                events.add("hotspot failed");
            }

            public void onAccepted() {
                events.add("listening");
            }
        });
        Process oldPhone = null;
        try {
            AcceptSessionPresenter.getInstance().startAccept();
            await("listening", null);
            oldPhone = startOldPhone(port);
            await("end", oldPhone);
        } finally {
            if (oldPhone != null) {
                oldPhone.waitFor();
            }
            // the receive screen closes (its hotspot and listening end) and the ports are put back
            AcceptSessionPresenter.getInstance().destroy("test");
            ReceivePresenter.getInstance().destroy("test");
            shadowOf(Looper.getMainLooper()).idle();
            GlobalData.serverPort = serverPort;
            GlobalData.defaultListenPort = listenPort;
        }
        assertEquals(0, oldPhone.exitValue());
        assertTrue(events.toString(), events.indexOf("room") < events.indexOf("list"));

        RecoverStore store = RecoverStore.getInstance();
        assertEquals(2, store.getReceiveTotal(Category.DOCUMENT));
        assertEquals(2, store.getSucceed(Category.DOCUMENT));
        assertEquals(3, store.getReceiveTotal(Category.SMS));
        assertEquals(1, store.getReceiveTotal(Category.CALLLOG));
        assertEquals(70000, new File(StorageManager2.getBooksDir(), "notes.txt").length());
        assertEquals(300000, new File(StorageManager2.getBooksDir(), "plan.pdf").length());
        assertTrue(new File(StorageManager2.getExportDir(), "mmssmsexport.zip").length() > 0);
        assertTrue(new File(StorageManager2.getExportDir(), "calllogexport").length() > 0);
    }

    private void await(String what, Process oldPhone) throws Exception {
        long end = System.currentTimeMillis() + 90000;
        while (!events.contains(what)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            assertTrue("timed out waiting for " + what + " after " + events, System.currentTimeMillis() < end
                    && (oldPhone == null || oldPhone.isAlive()));
            Thread.sleep(20);
        }
    }
}
