package com.qihoo360.transfer.sdk.module.ui.activity.newstyle.newphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.qihoo360.transfer.R;
import com.qihoo360.transfer.sdk.core.chainton.nearfield.dao.NioUserInfo;
import com.qihoo360.transfer.sdk.core.chainton.nearfield.util.SerializeUtil;
import com.qihoo360.transfer.sdk.core.chainton.nio.dao.NioFileInfo;
import com.qihoo360.transfer.sdk.core.msg.payload.Payload;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileWriter;

import beltaza.ApTransferController;
import beltaza.Base64Util;
import beltaza.HotspotController2;
import beltaza.StorageManager2;
import beltaza.TransferManager;
import beltaza.WifiApManager;

/**
 * The new phone opens its hotspot, shows its QR code and lists what the old phone sends. The old
 * phone's side is played by the events its connection raises in ApTransferController.
 */
@RunWith(RobolectricTestRunner.class)
public class ReceiveDataActivityTest {

    private Application app;
    private ActivityController<ReceiveDataActivity> controller;
    private ReceiveDataActivity activity;
    private ApTransferController link;
    private NioUserInfo oldPhone;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // the storage root and the file provider's roots are cached per JVM; this sandbox has its own
        ReflectionHelpers.setStaticField(StorageManager2.class, "rootPath", null);
        ReflectionHelpers.<java.util.Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        controller = Robolectric.buildActivity(ReceiveDataActivity.class).setup();
        activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        link = (ApTransferController) TransferManager.getInstance().getController(app);
        oldPhone = new NioUserInfo();
        oldPhone.uni_id = 7;
        oldPhone.nickName = "old-phone";
        oldPhone.version = "3.0";
    }

    /** The screen closes: its hotspot and its listening (on a thread of its own) end before the next test. */
    @After
    public void tearDown() throws Exception {
        int port = WifiApManager.getInstance().getLocalUser().listenPort;
        controller.pause().stop().destroy();
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try (java.net.ServerSocket free = new java.net.ServerSocket(port)) {
                break;
            } catch (java.net.BindException e) {
                Thread.sleep(50);
            }
        }
    }

    /** The old phone's list of what it sends (the file 360Transfer.json) arrives. */
    private void receiveList(String json) throws Exception {
        File list = new File(app.getCacheDir(), "360Transfer.json");
        FileWriter w = new FileWriter(list);
        w.write(json);
        w.close();
        NioFileInfo file = new NioFileInfo();
        file.sendFileName = list.getName();
        file.sendFileFullPath = "/sdcard/360Transfer.json";
        file.receiveFileFullPath = list.getAbsolutePath();
        link.onReceiveFileOK(oldPhone, file);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void qrCodeCarriesTheHotspotSsidAndKey() throws Exception {
        Bitmap qr = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.img_rtImg)).getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        Uri uri = Uri.parse(new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText());

        WifiConfiguration hotspot = new HotspotController2(app).getApConfiguration();
        assertEquals(hotspot.SSID, Base64Util.decode(uri.getQueryParameter("s")));
        assertEquals(hotspot.preSharedKey, Base64Util.decode(uri.getQueryParameter("k")));
    }

    @Test
    public void listFillsWithWhatArrivesAndTheEndShowsTheResults() throws Exception {
        link.onClientConnectIn(oldPhone);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("old-phone已连接成功！", ((TextView) activity.findViewById(R.id.receive_enter_tip)).getText().toString());

        receiveList("[{\"count\":2,\"category\":\"IMAGE\",\"size\":2048,\"root\":\"/sdcard\"},"
                + "{\"count\":1,\"category\":\"AUDIO\",\"size\":4096,\"root\":\"/sdcard\"}]");
        ListView listView = (ListView) activity.findViewById(R.id.listview);
        assertTrue(listView.isShown());
        assertEquals(2, listView.getAdapter().getCount());

        link.onReceiveByteMessage(SerializeUtil.serialize(new Payload(104, null)));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(ReceiveFinishActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void oldPhoneLeavingMidwayEndsInTheErrorDialog() {
        link.onClientConnectIn(oldPhone);
        shadowOf(Looper.getMainLooper()).idle();
        link.onDisconnectByRemote(oldPhone);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("old-phone已断开连接！", ((TextView) activity.findViewById(R.id.receive_enter_tip)).getText().toString());
    }

    @Test
    public void aReceivedAppOffersToInstallTheReceivedFile() throws Exception {
        link.onClientConnectIn(oldPhone);
        receiveList("[{\"count\":1,\"category\":\"APK\",\"size\":4096,\"root\":\"/sdcard\"}]");
        File apk = new File(app.getCacheDir(), "notes.apk");
        FileWriter w = new FileWriter(apk);
        w.write("apk");
        w.close();
        NioFileInfo file = new NioFileInfo();
        file.sendFileName = apk.getName();
        file.sendFileFullPath = "/sdcard/app/notes.apk";
        file.receiveFileFullPath = apk.getAbsolutePath();
        file.fileSize = apk.length();
        link.onBeginReceiveFile(oldPhone, file);
        link.onReceiveFileProgress(oldPhone, file, 100, 100f, apk.length());
        shadowOf(Looper.getMainLooper()).idle();

        ListView listView = (ListView) activity.findViewById(R.id.listview);
        assertEquals(2, listView.getAdapter().getCount());
        Button install = (Button) listView.getChildAt(1).findViewById(R.id.apk_status_btn);
        assertEquals("安装", install.getText().toString());
        install.performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        assertEquals("application/vnd.android.package-archive", next.getType());
        assertTrue(next.getData().getPath().endsWith("/notes.apk"));
    }
}
