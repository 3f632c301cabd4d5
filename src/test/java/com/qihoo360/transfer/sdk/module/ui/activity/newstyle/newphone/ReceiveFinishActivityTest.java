package com.qihoo360.transfer.sdk.module.ui.activity.newstyle.newphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.qihoo360.transfer.R;
import com.qihoo360.transfer.sdk.module.ui.view.XUITransferFinishedItem;
import com.qihoo360.transfer.sdk.module.ui.view.XUITransferFinishedListView;
import com.qihoo360.transfer.sdk.util.util.MimeTypeUtils.MimeType.Category;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTelephony;

import beltaza.DefaultSmsAppHelper;
import beltaza.RecoverStore;
import beltaza.TransferSettings;

/**
 * The finish screen shows, per category, what RecoverStore counted as sent, received and
 * restored.
 */
@RunWith(RobolectricTestRunner.class)
public class ReceiveFinishActivityTest {

    private Application app;
    private RecoverStore store;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        store = RecoverStore.getInstance();
        store.reset();
        TransferSettings.getInstance().paused = false;
    }

    private ReceiveFinishActivity finishScreen() {
        return Robolectric.buildActivity(ReceiveFinishActivity.class).setup().get();
    }

    private static String text(ReceiveFinishActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheCountsReceivedAndRestored() {
        store.saveTotal(Category.CONTACT, 3);
        store.saveSucceed(Category.CONTACT, 1, app);
        store.setRecovered(Category.CONTACT, 3);
        store.saveTotal(Category.IMAGE, 5);
        store.saveSucceed(Category.IMAGE, 5, app);

        ReceiveFinishActivity activity = finishScreen();

        XUITransferFinishedListView list = (XUITransferFinishedListView) activity.findViewById(R.id.lv_send_finished_list);
        assertEquals(2, list.getItemCount());
        XUITransferFinishedItem contacts = list.getItemAt(0);
        assertEquals(app.getString(R.string.title_contact), contacts.getTitle());
        assertEquals("3 restored", contacts.getSize());
        assertTrue(contacts.getResult());
        XUITransferFinishedItem images = list.getItemAt(1);
        assertEquals(app.getString(R.string.title_image), images.getTitle());
        assertEquals("5 received", images.getSize());
        assertEquals(app.getString(R.string.receive_data_restore_success_msg), text(activity, R.id.send_finish_textview));
    }

    @Test
    public void filesMissingMakeTheScreenAFailure() {
        store.saveTotal(Category.IMAGE, 5);
        store.saveSucceed(Category.IMAGE, 3, app);

        ReceiveFinishActivity activity = finishScreen();

        XUITransferFinishedItem images = ((XUITransferFinishedListView) activity.findViewById(R.id.lv_send_finished_list)).getItemAt(0);
        assertFalse(images.getResult());
        assertEquals("Received 3, not received 2", images.getSize());
        assertEquals(app.getString(R.string.receive_failed_msg), text(activity, R.id.send_finish_textview));
    }

    @Test
    public void afterAnSmsRestoreTheRoleGoesBackToTheSavedApp() {
        DefaultSmsAppHelper.saveDefaultSmsPackage(app, "com.android.messaging");
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(app.getPackageName());
        store.saveTotal(Category.SMS, 2);
        store.saveSucceed(Category.SMS, 2, app);

        ReceiveFinishActivity activity = finishScreen();

        Intent handBack = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.qihoo360.transfer.intent.action.defaultSmsSet", handBack.getAction());
        assertEquals("com.android.messaging", handBack.getStringExtra("savedSmsApp"));
    }
}
