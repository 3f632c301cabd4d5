package com.qihoo360.transfer.sdk.module.ui.activity.newstyle.oem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import beltaza.AppContext;
import beltaza.SharedPrefsHelper;
import com.qihoo360.transfer.R;
import com.qihoo360.transfer.sdk.library.zxing.android.CaptureActivity;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LoginOemActivityTest {

    @Before
    public void setUp() {
        AppContext.setContext(RuntimeEnvironment.getApplication());
    }

    private static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        if (v.isShown() && v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return out;
    }

    /** Opens the login, taps Scan and hands back what the scanner read from the QR image. */
    private static Dialog scan(String codedContent) {
        LoginOemActivity activity = Robolectric.buildActivity(LoginOemActivity.class).setup().get();
        Dialog login = ShadowDialog.getLatestDialog();
        login.findViewById(R.id.common_dialog_positive_btn).performClick();
        Intent scanner = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(CaptureActivity.class.getName(), scanner.getComponent().getClassName());
        shadowOf(activity).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra("codedContent", codedContent));
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void aScannedUserIdLogsInAndAnEmptyCodeDoesNot() {
        Dialog empty = scan("");
        assertFalse(SharedPrefsHelper.getDefaultBoolean("key_user_id_request_success", false));
        assertTrue(empty.isShowing());
        assertTrue(texts(empty.getWindow().getDecorView()).contains("Scan"));

        Dialog loggedIn = scan("HJ-2048");

        assertTrue(SharedPrefsHelper.getDefaultBoolean("key_user_id_request_success", false));
        assertEquals("HJ-2048", SharedPrefsHelper.getDefaultString("key_user_id", ""));
        assertTrue(texts(loggedIn.getWindow().getDecorView()).toString(),
                texts(loggedIn.getWindow().getDecorView()).contains("您的换机编号： HJ-2048"));
    }
}
