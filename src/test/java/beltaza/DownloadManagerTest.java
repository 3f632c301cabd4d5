package beltaza;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import com.qihoo.product.ApkResInfo;
import com.qihoo360.transfer.standin.StandInServer;
import java.io.File;
import java.nio.file.Files;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {
    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new StandInServer(null);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    private static DownloadTask download(String packageName) throws Exception {
        AppContext.setContext(RuntimeEnvironment.getApplication());
        ApkResInfo app = new ApkResInfo();
        app.packageName = packageName;
        app.versionCode = "1";
        app.downloadUrl = server.url() + "/apk/" + packageName + ".apk";
        DownloadManager.getInstance().startDownload(app, null);
        DownloadTask task = DownloadManager.getInstance().getDownloadById(app.getDownloadId());
        for (int i = 0; i < 200 && (task.status == 190 || task.status == 192); i++) {
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return task;
    }

    @Test
    public void downloadWritesTheWholeFileOrEndsWithTheServersError() throws Exception {
        byte[] apk = new byte[100000];
        for (int i = 0; i < apk.length; i++) {
            apk[i] = (byte) i;
        }
        server.answer("/apk/com.example.whole.apk", apk);

        DownloadTask done = download("com.example.whole");
        DownloadTask missing = download("com.example.missing");

        assertEquals(200, done.status);
        assertArrayEquals(apk, Files.readAllBytes(new File(done.savePath).toPath()));
        assertEquals(404, missing.status);
    }

    @Test
    public void eachListenerHearsOfTheFinishOnce() throws Exception {
        server.answer("/apk/com.example.once.apk", new byte[1000]);
        final int[] finished = new int[1];
        DownloadManager.StatusListener listener = new DownloadManager.StatusListener() {
            @Override
            public void onStatusChanged(DownloadTask task) {
                if (task.status == 200) {
                    finished[0]++;
                }
            }
        };
        DownloadManager.getInstance().addStatusListener(listener);

        download("com.example.once");
        DownloadManager.getInstance().removeStatusListener(listener);

        assertEquals(1, finished[0]);
    }
}
