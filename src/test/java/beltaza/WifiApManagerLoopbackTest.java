package beltaza;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.qihoo360.transfer.sdk.core.chainton.nearfield.dao.NioUserInfo;
import com.qihoo360.transfer.sdk.core.chainton.nearfield.util.GlobalData;
import com.qihoo360.transfer.sdk.core.chainton.nearfield.util.SerializeUtil;
import com.qihoo360.transfer.sdk.core.chainton.nio.dao.NioFileInfo;
import com.qihoo360.transfer.sdk.core.chainton.wifi.dao.ApShareCircleInfo;
import com.qihoo360.transfer.sdk.core.chainton.nio.util.NioMessageUtil;
import com.qihoo360.transfer.sdk.core.msg.payload.Payload;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Two WifiApManagers (each with its own NioProcessor) on loopback: the sender listens, the
 * receiver connects, asks for the files of the list and opens the file channel to the sender.
 * One JVM shares ChannelRegistry, so the receiver starts first and the sender's start closes
 * its sockets.
 */
@RunWith(RobolectricTestRunner.class)
public class WifiApManagerLoopbackTest {

    private WifiApManager sender;
    private WifiApManager receiver;
    private Events senderEvents;
    private Events receiverEvents;
    private File dir;
    private int senderPort;
    private final int listenPort = GlobalData.defaultListenPort;

    /** Records every ApEventListener call; a received file list is accepted as the app does. */
    class Events implements InvocationHandler {
        final List<String> calls = new CopyOnWriteArrayList<String>();
        final List<Object[]> args = new CopyOnWriteArrayList<Object[]>();
        WifiApManager owner;
        File saveDir;

        @Override
        public Object invoke(Object proxy, Method method, Object[] a) {
            calls.add(method.getName());
            args.add(a);
            if (method.getName().equals("onReceiveFileList")) {
                List<NioFileInfo> list = (List<NioFileInfo>) a[1];
                for (NioFileInfo f : list) {
                    f.receiveFileFullPath = new File(saveDir, f.sendFileName).getAbsolutePath();
                    f.isNeedReceiveSDCardRoot = false;
                }
                owner.receiveFiles((NioUserInfo) a[0], saveDir.getAbsolutePath(), list);
            }
            return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
        }

        int count(String name) {
            int n = 0;
            for (String c : calls) {
                if (c.equals(name)) n++;
            }
            return n;
        }

        Object[] first(String name) {
            for (int i = 0; i < calls.size(); i++) {
                if (calls.get(i).equals(name)) return args.get(i);
            }
            return null;
        }
    }

    private WifiApManager create(String name, Events events, int port) {
        GlobalData.defaultListenPort = port;
        WifiApManager m = new WifiApManager();
        m.init(RuntimeEnvironment.getApplication(), "360HJ-", "360Transfer", "1.0");
        m.configure(name, name, 0, "1.0");
        events.owner = m;
        m.addListener((ApEventListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{ApEventListener.class}, events));
        return m;
    }

    private static int freePort() throws Exception {
        ServerSocket s = new ServerSocket(0);
        int port = s.getLocalPort();
        s.close();
        return port;
    }

    private static void await(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    @Before
    public void setUp() throws Exception {
        AppContext.setApplication(RuntimeEnvironment.getApplication());
        AppContext.setBaseContext(RuntimeEnvironment.getApplication());
        dir = Files.createTempDirectory("transfer").toFile();
        senderEvents = new Events();
        receiverEvents = new Events();
        receiverEvents.saveDir = new File(dir, "received");
        senderPort = freePort();
        receiver = create("new-phone", receiverEvents, freePort());
        sender = create("old-phone", senderEvents, senderPort);
    }

    @After
    public void tearDown() {
        receiver.setIdleState();
        sender.setIdleState();
        shadowOf(Looper.getMainLooper()).idle();
        GlobalData.defaultListenPort = listenPort;
    }

    /** Refused while nobody listens; once the sender listens, the handshake (103) arrives. */
    private NioUserInfo connect() throws Exception {
        receiver.connectServer(1L, "127.0.0.1", senderPort);
        await("refused connection", () -> receiverEvents.count("onDisconnectByException") > 0);
        // this machine stands for the hotspot's address
        sender.getLocalUser().ip = "127.0.0.1";
        assertTrue(sender.startServer(2L));
        receiver.connectServer(1L, "127.0.0.1", senderPort);
        await("client registered", () -> senderEvents.count("onClientConnectIn") == 1
                && receiverEvents.count("onClientExit") == 1);
        NioUserInfo client = (NioUserInfo) senderEvents.first("onClientConnectIn")[0];
        byte[] handshake = SerializeUtil.serialize(new Payload(103, sender.getLocalUser()));
        sender.sendMessage(NioMessageUtil.createByteMessage(sender.getLocalUser(), client, handshake));
        await("handshake", () -> receiverEvents.count("onReceiveByteMessage") == 1);
        Payload received = (Payload) SerializeUtil.deserialize((byte[]) receiverEvents.first("onReceiveByteMessage")[0]);
        assertEquals(103, received.code);
        assertEquals("old-phone", ((NioUserInfo) received.data).nickName);
        assertTrue(sender.isConnected() && receiver.isConnected());
        return client;
    }

    private List<NioFileInfo> makeFiles(int count, int size) throws Exception {
        List<NioFileInfo> list = new ArrayList<NioFileInfo>();
        Random random = new Random(count);
        for (int i = 0; i < count; i++) {
            File f = new File(dir, "file" + i + ".bin");
            byte[] data = new byte[size + i * 4099];
            random.nextBytes(data);
            FileOutputStream out = new FileOutputStream(f);
            out.write(data);
            out.close();
            NioFileInfo info = new NioFileInfo();
            info.fileID = i + 1;
            info.sendFileName = f.getName();
            info.sendFileFullPath = f.getAbsolutePath();
            info.fileSize = f.length();
            list.add(info);
        }
        return list;
    }

    @Test
    public void handshakeAndMessagesBothWays() throws Exception {
        connect();
        NioUserInfo server = (NioUserInfo) receiverEvents.first("onClientExit")[1];
        byte[] request = SerializeUtil.serialize(new Payload(102, "requestSendData"));
        receiver.sendMessage(NioMessageUtil.createByteMessage(receiver.getLocalUser(), server, request));
        await("request 102", () -> senderEvents.count("onReceiveByteMessage") == 1);
        Payload payload = (Payload) SerializeUtil.deserialize((byte[]) senderEvents.first("onReceiveByteMessage")[0]);
        assertEquals(102, payload.code);
        assertEquals("requestSendData", payload.data);
    }

    @Test
    public void fileListArrivesWhole() throws Exception {
        NioUserInfo client = connect();
        List<NioFileInfo> files = makeFiles(3, 300000);
        sender.sendFileList(client, files);
        await("all files received", () -> receiverEvents.count("onReceiveStopped") == 1);
        assertEquals(3, receiverEvents.count("onReceiveFileOK"));
        assertEquals(3, senderEvents.count("onSendFileOK"));
        for (NioFileInfo f : files) {
            File got = new File(receiverEvents.saveDir, f.sendFileName);
            assertArrayEquals(Files.readAllBytes(new File(f.sendFileFullPath).toPath()), Files.readAllBytes(got.toPath()));
        }
    }

    /** A name taken up to copy 10 gets a free number; no copy already there is overwritten. */
    @Test
    public void receivedFileKeepsEarlierCopies() throws Exception {
        NioUserInfo client = connect();
        receiverEvents.saveDir.mkdirs();
        for (String name : new String[]{"file0.bin", "file0(1).bin", "file0(2).bin", "file0(10).bin"}) {
            Files.write(new File(receiverEvents.saveDir, name).toPath(), name.getBytes("UTF-8"));
        }
        List<NioFileInfo> files = makeFiles(1, 1000);
        sender.sendFileList(client, files);
        await("file received", () -> receiverEvents.count("onReceiveStopped") == 1);
        assertEquals("file0(2).bin", new String(Files.readAllBytes(new File(receiverEvents.saveDir, "file0(2).bin").toPath()), "UTF-8"));
        assertArrayEquals(Files.readAllBytes(new File(files.get(0).sendFileFullPath).toPath()),
                Files.readAllBytes(new File(receiverEvents.saveDir, "file0(3).bin").toPath()));
    }

    @Test
    public void receiverCancelStopsTheSender() throws Exception {
        NioUserInfo client = connect();
        sender.sendFileList(client, makeFiles(2, 40 * 1024 * 1024));
        await("transfer started", () -> receiverEvents.count("onBeginReceiveFile") > 0);
        NioUserInfo server = (NioUserInfo) receiverEvents.first("onClientExit")[1];
        receiver.stopReceiveFile(server);
        await("both sides cancelled", () -> senderEvents.count("onAllSendFileCancelOK") == 1
                && receiverEvents.count("onAllReceiveFileCancelOK") == 1);
        assertTrue(receiverEvents.count("onReceiveFileOK") < 2);
    }

    /** The join ends the search: a later scan reaches nobody, so one search joins once. */
    @Test
    public void joinEndsTheSearch() throws Exception {
        receiver.setScanning(true);
        await("scan results", () -> receiverEvents.count("onApScanResult") > 0);
        // a hotspot that is not on the air: the join never connects into another test
        ApShareCircleInfo circle = new ApShareCircleInfo("gone-phone", 2);
        circle.SSID = "gone-phone";
        circle.shareKey = "key12345";
        receiver.connectAp(1L, circle, false);
        int seen = receiverEvents.count("onApScanResult");
        ((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).startScan();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(seen, receiverEvents.count("onApScanResult"));
    }

    @Test
    public void droppedConnectionIsReported() throws Exception {
        connect();
        sender.setIdleState();
        await("receiver sees the drop", () -> receiverEvents.count("onDisconnectByRemote")
                + receiverEvents.count("onDisconnectByException") > 1);
        assertTrue(!receiver.isConnected());
    }
}
