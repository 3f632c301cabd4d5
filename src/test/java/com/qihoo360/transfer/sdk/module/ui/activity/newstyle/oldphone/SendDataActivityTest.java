package com.qihoo360.transfer.sdk.module.ui.activity.newstyle.oldphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.qihoo360.transfer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The send screen starts only on a live connection to the new phone; the result screen offers to
 * send again what a stopped send left.
 */
@RunWith(RobolectricTestRunner.class)
public class SendDataActivityTest {

    @Test
    public void withoutTheNewPhoneItSaysSoAndCloses() {
        SendDataActivity activity = Robolectric.buildActivity(SendDataActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = null;
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            // a screen of an earlier test may still show its own
            TextView content = (TextView) shown.findViewById(R.id.common_dialog_content);
            if (shown.isShowing() && content != null
                    && activity.getString(R.string.choose_data_disconnect_desc).contentEquals(content.getText())) {
                dialog = shown;
            }
        }
        dialog.findViewById(R.id.common_dialog_positive_btn).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aStoppedSendOffersToSendAgain() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SendFinishActivity.class)
                .putExtra("userStop", true);
        SendFinishActivity activity = Robolectric.buildActivity(SendFinishActivity.class, intent).setup().get();
        assertEquals(activity.getString(R.string.retransfer_item),
                ((TextView) activity.findViewById(R.id.btn_ok)).getText().toString());
        assertEquals(activity.getString(R.string.send_failed_tips),
                ((TextView) activity.findViewById(R.id.send_finish_count_textview)).getText().toString());
    }
}
