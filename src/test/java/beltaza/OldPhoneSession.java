package beltaza;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.CallLog;
import android.provider.Telephony;

import com.qihoo360.transfer.sdk.core.chainton.nearfield.dao.NioUserInfo;
import com.qihoo360.transfer.sdk.core.chainton.nearfield.util.GlobalData;
import com.qihoo360.transfer.sdk.core.chainton.nio.dao.NioFileInfo;
import com.qihoo360.transfer.sdk.core.chainton.wifi.dao.ApShareCircleInfo;
import com.qihoo360.transfer.sdk.util.util.MimeTypeUtils.MimeType.Category;
import com.qihoo360.transfer.standin.PhoneProviders;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.time.Duration;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

/**
 * The old phone, run by TwoPhoneTransferTest in a process of its own (its name is no test
 * pattern): it joins the new phone's circle, which this machine's Wi-Fi plays at 127.0.0.1, and
 * sends two documents, its SMS and its call log as the send screens do.
 */
@RunWith(RobolectricTestRunner.class)
public class OldPhoneSession {
    private final List<String> events = new ArrayList<String>();

    private void event(String name) {
        System.out.println("old phone: " + name);
        events.add(name);
    }

    private void await(String what) throws Exception {
        long end = System.currentTimeMillis() + 60000;
        while (!events.contains(what)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            assertTrue("old phone timed out waiting for " + what + " after " + events,
                    System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    private static File document(String name, int size) throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "Documents");
        dir.mkdirs();
        File file = new File(dir, name);
        FileOutputStream out = new FileOutputStream(file);
        for (int i = 0; i < size; i++) {
            out.write('a' + i % 26);
        }
        out.close();
        return file;
    }

    /** Wi-Fi joined to the circle: this machine is both the phone and the hotspot (DHCP server). */
    private static void joinedNetwork(Context context, String ssid) throws Exception {
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.1"));
        shadowOf(wifi).setConnectionInfo(info);
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.serverAddress = 0x0100007f;
        shadowOf(wifi).setDhcpInfo(dhcp);
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    @Test
    public void sendToTheNewPhone() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.setApplication(app);
        AppContext.setBaseContext(app);
        GlobalData.serverPort = Integer.getInteger("newphone.port");

        PhoneProviders.install();
        for (int i = 0; i < 3; i++) {
            ContentValues row = new ContentValues();
            row.put(Telephony.Sms.THREAD_ID, 1 + i % 2);
            row.put(Telephony.Sms.ADDRESS, "555000" + i % 2);
            row.put(Telephony.Sms.DATE, 1000L + i);
            row.put(Telephony.Sms.TYPE, Telephony.Sms.MESSAGE_TYPE_INBOX);
            row.put(Telephony.Sms.BODY, "message " + i);
            app.getContentResolver().insert(Telephony.Sms.CONTENT_URI, row);
        }
        ContentValues call = new ContentValues();
        call.put(CallLog.Calls.NUMBER, "5550000");
        call.put(CallLog.Calls.DATE, 1500L);
        call.put(CallLog.Calls.TYPE, CallLog.Calls.INCOMING_TYPE);
        call.put(CallLog.Calls.DURATION, 42);
        app.getContentResolver().insert(CallLog.Calls.CONTENT_URI, call);

        // what the choose screen hands on
        SendDataCenter center = SendDataCenter.getInstance();
        List<SelectableItem> documents = new ArrayList<SelectableItem>();
        long size = 0;
        for (File file : new File[]{document("notes.txt", 70000), document("plan.pdf", 300000)}) {
            DocumentItem item = new DocumentItem();
            item.setName(file.getName());
            item.setPath(file.getPath());
            item.setSize(file.length());
            documents.add(item);
            size += file.length();
        }
        center.addData(Category.DOCUMENT, documents);
        center.setSize(Category.DOCUMENT, size);
        center.addSms(app);
        center.addCallLogs(app);

        // the scan screen found the circle; joining it goes over this machine's Wi-Fi
        ConnectSessionPresenter connect = ConnectSessionPresenter.getInstance();
        ApShareCircleInfo circle = ApShareCircleInfo.createApShareCircleInfo("new-phone", 19, 1);
        circle.genSSIDAndShareKey();
        joinedNetwork(app, circle.SSID);
        connect.setView(new ConnectContract.ConnectView() {
            public void onCircleFound(ApShareCircleInfo info) {
            }

            public void onUserConnected(NioUserInfo user) {
                event("handshake");
            }

            public void onSearchError(String error) {
                event("search error");
            }

            public void onSessionClosed() {
                event("closed");
            }

            public void onExceptionDisconnected() {
                event("disconnected");
            }

            public void onUserDisconnected() {
                event("disconnected");
            }

            public void onServerDisconnected() {
                event("disconnected");
            }

            public void onSessionAborted() {
                event("aborted");
            }
        });
        connect.connectToCircle(circle);
        await("handshake");

        // the send screen
        SendSessionPresenter send = SendSessionPresenter.getInstance();
        send.prepare();
        send.attachView(new TransferContract.TransferView() {
            public void onProgress(CacheMap<String, Object> params) {
            }

            public void onFileProgress(NioUserInfo user, NioFileInfo file, Category category, int progress, float speed, long time) {
            }

            public void onCategoryBegin(Category category) {
                event("category " + category);
            }

            public void onConnectWait() {
                event("room on the new phone");
            }

            public void onReady() {
                event("no room on the new phone");
            }

            public void onSpaceNotEnough() {
                event("sent");
            }

            public void onClientExit() {
                event("cancelled");
            }

            public void onApServerExit() {
                event("new phone gone");
            }

            public void onFinish() {
            }
        });
        send.startSend();
        await("sent");
        assertTrue(events.toString(), events.contains("room on the new phone"));
        assertTrue(events.toString(), events.contains("category DOCUMENT"));
    }
}
