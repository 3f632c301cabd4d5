package com.qihoo360.transfer.sdk.module.ui.activity.newstyle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Context;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import beltaza.AppLifecycle;
import beltaza.CommonDialog;
import beltaza.OemConfigManager;
import beltaza.ResendDatabase;
import beltaza.SharedPrefsHelper;
import beltaza.StorageManager2;
import beltaza.TransferSettings;
import com.qihoo360.transfer.R;
import com.qihoo360.transfer.sdk.module.ui.activity.EraseActivity;
import com.qihoo360.transfer.sdk.module.ui.activity.RestoreDataOnlyActivity;
import com.qihoo360.transfer.sdk.module.ui.activity.newstyle.newphone.ReceiveDataActivity;
import com.qihoo360.transfer.sdk.module.ui.activity.newstyle.oldphone.SendScanWifiActivity;
import com.qihoo360.transfer.sdk.module.ui.activity.newstyle.resent.ReSendScanWifiActivity;
import com.qihoo360.transfer.sdk.util.util.MimeTypeUtils.MimeType.Category;
import java.io.File;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TransferActivityZsTest {
    private Application app;

    /** A phone with storage to spare and location allowed, started as the splash does. */
    @Before
    public void phone() {
        app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5e1f2a3b4c5d6e7f");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION);
        AppLifecycle.getInstance().ensureInit();
        // no receive has mounted new files in this process
        TransferSettings.getInstance().sdCardMounted = false;
    }

    private TransferActivityZs home() {
        TransferActivityZs home = Robolectric.buildActivity(TransferActivityZs.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    private String nextStarted() {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void oldPhoneChoiceOpensTheScanAfterTheNetworkDialog() {
        TransferActivityZs home = home();
        assertNull(ShadowDialog.getLatestDialog());
        home.findViewById(R.id.old_phone_layout).performClick();
        AlertDialog network = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(network.isShowing());
        network.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(SendScanWifiActivity.class.getName(), nextStarted());
    }

    @Test
    public void newPhoneChoiceOpensTheReceiveScreen() {
        home().findViewById(R.id.new_phone_layout).performClick();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(ReceiveDataActivity.class.getName(), nextStarted());
    }

    @Test
    public void withoutWriteSettingsTheReceiveAsksFirstAndNotNowGoesOn() {
        AppOpsManager ops = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        shadowOf(ops).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(),
                AppOpsManager.MODE_ERRORED);
        home().findViewById(R.id.new_phone_layout).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.rw_write_settings_tips_content,
                OemConfigManager.getOemConfig().getProductName()),
                shadowOf(ask).getMessage().toString());
        assertNull(shadowOf(app).getNextStartedActivity());
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertEquals(ReceiveDataActivity.class.getName(), nextStarted());
    }

    @Test
    public void tooLittleStorageIsSaidAndNothingOpens() {
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1000, 1000);
        home().findViewById(R.id.old_phone_layout).performClick();
        assertEquals(app.getString(R.string.sdcard_not_enough_error), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void afterASendTheEraseTipOpensTheEraseScreen() {
        // what SendFinishActivity leaves after a send
        SharedPrefsHelper.putDefaultInt("need_erase_tips_1.0", 1);
        home();
        ShadowDialog.getLatestDialog().findViewById(R.id.i_know).performClick();
        assertEquals(EraseActivity.class.getName(), nextStarted());
    }

    @Test
    public void unfinishedTransferIsOfferedForResend() {
        SharedPrefsHelper.putSharedString("client_device_id", "peer-1", "device_id.xml");
        SharedPrefsHelper.putSharedString("client_device_name", "Old phone", "device_id.xml");
        ResendDatabase db = ResendDatabase.getInstance(app);
        db.open();
        db.addPendingFile("/sdcard/DCIM/a.jpg", db.categoryToInt(Category.IMAGE));
        db.close();

        home();
        CommonDialog offer = (CommonDialog) ShadowDialog.getLatestDialog();
        assertTrue(offer.isShowing());
        offer.getPositiveButton().performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(ReSendScanWifiActivity.class.getName(), nextStarted());
    }

    @Test
    public void brokenRestoreIsOfferedAndDecliningDropsItsFiles() throws Exception {
        File contacts = StorageManager2.getExportFile(Category.CONTACT);
        assertTrue(contacts.createNewFile());
        SharedPrefsHelper.putDefaultInt(Category.CONTACT.toString() + "total", 5);
        SharedPrefsHelper.putDefaultInt(Category.CONTACT.toString() + "done", 2);

        home();
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.reusme_broken_recovery_text),
                shadowOf(offer).getMessage().toString());
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(RestoreDataOnlyActivity.class.getName(), nextStarted());
        assertTrue(contacts.exists());

        home();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(contacts.exists());
    }
}
