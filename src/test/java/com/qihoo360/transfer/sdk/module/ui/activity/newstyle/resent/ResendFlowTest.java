package com.qihoo360.transfer.sdk.module.ui.activity.newstyle.resent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.qihoo360.transfer.R;
import com.qihoo360.transfer.sdk.core.chainton.nearfield.dao.NioUserInfo;
import com.qihoo360.transfer.sdk.module.ui.activity.newstyle.TransferActivityZs;
import com.qihoo360.transfer.sdk.module.ui.activity.newstyle.oldphone.SendDataActivity;
import com.qihoo360.transfer.sdk.module.ui.view.XUIImageCheck;
import com.qihoo360.transfer.sdk.util.util.MimeTypeUtils.MimeType.Category;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.qihoo360.transfer.standin.PhoneProviders;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import beltaza.AppContext;
import beltaza.DataSender;
import beltaza.CacheMap;
import beltaza.ResendDatabase;
import beltaza.SelectableFile;
import beltaza.SelectableItem;
import beltaza.SendDataCenter;
import beltaza.SharedPrefsHelper;
import beltaza.TaskManager;
import beltaza.TransferFacade;
import beltaza.TransferSettings;

/**
 * A send cut off midway leaves its record in ResendDatabase; the home screen offers the resend,
 * the resend scanner goes on to ReSendChooseDataActivity, which picks what did not arrive and
 * sends it.
 */
@RunWith(RobolectricTestRunner.class)
public class ResendFlowTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppContext.setContext(app);
        PhoneProviders.install();
    }

    /** Records a send of these categories, one entry each, and marks the sent ones as gone. */
    private void record(Category[] categories, Category... sent) {
        ResendDatabase db = ResendDatabase.getInstance(app);
        db.open();
        db.clearAll();
        CacheMap<Category, List<SelectableItem>> toSend = new CacheMap<Category, List<SelectableItem>>();
        ArrayList<Category> list = new ArrayList<Category>();
        for (Category c : categories) {
            toSend.put(c, Collections.<SelectableItem>singletonList(new SelectableFile("/f/" + c, null, true, null)));
            list.add(c);
        }
        assertTrue(db.retryInsert(toSend, list));
        assertTrue(db.insertCategoryCounts(toSend, list));
        for (Category c : sent) {
            db.updateStatus("/f/" + c, c, 1);
        }
        db.close();
    }

    private boolean resendOffered() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            TextView title = (TextView) d.findViewById(R.id.common_dialog_title);
            if (d.isShowing() && title != null && app.getString(R.string.retransfer).contentEquals(title.getText())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void theHomeScreenOffersTheResendOnlyWhileSomethingIsLeft() {
        // Written when the new phone connected (ApTransferController).
        SharedPrefsHelper.putSharedString("client_device_id", "peer-1", "device_id.xml");
        SharedPrefsHelper.putSharedString("client_device_name", "Peer", "device_id.xml");

        record(new Category[] {Category.IMAGE, Category.DOCUMENT}, Category.IMAGE);
        Robolectric.buildActivity(TransferActivityZs.class).setup();
        assertFalse(resendOffered());

        record(new Category[] {Category.IMAGE, Category.AUDIO}, Category.IMAGE);
        Robolectric.buildActivity(TransferActivityZs.class).setup();
        assertTrue(resendOffered());
    }

    @Test
    public void reconnectingGoesOnToTheResendList() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        Intent start = new Intent(app, ReSendScanWifiActivity.class).putExtra("resend", true);
        ReSendScanWifiActivity scan = Robolectric.buildActivity(ReSendScanWifiActivity.class, start).setup().get();

        // What ConnectSessionPresenter tells its view once the new phone has taken the connection.
        scan.onUserConnected(new NioUserInfo());

        Intent next = shadowOf(scan).getNextStartedActivity();
        assertEquals(ReSendChooseDataActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("resend", false));
        assertTrue(scan.isFinishing());
    }

    @Test
    public void theResendListPicksWhatDidNotArriveAndSendsIt() throws Exception {
        // The link dropped after the contacts and the call log went, before the SMS.
        record(new Category[] {Category.CONTACT, Category.SMS, Category.CALLLOG}, Category.CONTACT, Category.CALLLOG);
        // What SendFinishActivity and the home screen's offer do before the resend scanner opens.
        TransferSettings.getInstance().sorted = true;
        DataSender.reloadCategoryCache();
        // The app's data load has finished (TaskManager.startLoading at the start).
        TaskManager.getInstance().setResendLoading(true);

        ReSendChooseDataActivity choose = Robolectric.buildActivity(ReSendChooseDataActivity.class).setup().get();
        assertFalse(check(choose, R.id.xuiic_contact).getCheck());
        assertTrue(check(choose, R.id.xuiic_message).getCheck());
        assertFalse(check(choose, R.id.xuiic_call_records).getCheck());

        // The media pass runs on its own thread, then the screen goes on to send by itself.
        Intent next = null;
        for (int i = 0; i < 50 && next == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
            next = shadowOf(choose).getNextStartedActivity();
        }
        assertEquals(SendDataActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void aSendCutOffBeforeTheNewPhoneAnswersIsListedAndLeftToResend() {
        ResendDatabase db = ResendDatabase.getInstance(app);
        db.open();
        db.clearAll();
        SendDataCenter.getInstance().resetAll();
        SendDataCenter.getInstance().addData(Category.IMAGE,
                Collections.<SelectableItem>singletonList(new SelectableFile("/p/a.jpg", null, true, null)));

        // SendDataActivity starts the send; the new phone is gone before it answers.
        TransferFacade.getInstance().startTransfer(app, null);

        assertEquals(1, TransferFacade.getInstance().getTransferCount(Category.IMAGE));
        db.open();
        assertEquals(Collections.singletonList("/p/a.jpg"), db.getPendingPaths(Category.IMAGE));
        assertTrue(db.isNeedResend());
    }

    private static XUIImageCheck check(ReSendChooseDataActivity activity, int item) {
        return (XUIImageCheck) activity.findViewById(item).findViewById(R.id.imagecheck);
    }
}
