package com.qihoo360.transfer.sdk.module.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.widget.Button;
import android.widget.CheckBox;

import com.qihoo360.transfer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import beltaza.AppContext;
import beltaza.AppSettings;
import beltaza.TransferFacade;

@RunWith(RobolectricTestRunner.class)
public class ChooseSettingActivityTest {

    @Test
    public void theChosenSettingsAreKeptWhenTheScreenIsLeft() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.setContext(app);
        // the phone rings with a sound file; no Wi-Fi backup, and no wallpaper under Robolectric
        File sound = new File(app.getFilesDir(), "ring.ogg");
        assertTrue(sound.createNewFile());
        Settings.System.putString(app.getContentResolver(), Settings.System.RINGTONE, Uri.fromFile(sound).toString());
        TransferFacade.getInstance().clearData();
        AppSettings.getInstance().clear();
        Intent open = new Intent(app, ChooseSettingActivity.class).putExtra("Category", 8);
        ChooseSettingActivity activity = Robolectric.buildActivity(ChooseSettingActivity.class, open).setup().get();
        CheckBox ringtone = (CheckBox) activity.findViewById(R.id.rington_select);
        Button select = (Button) activity.findViewById(R.id.select_btn);
        assertTrue(ringtone.isEnabled());
        assertFalse(((CheckBox) activity.findViewById(R.id.wallpaper_select)).isEnabled());
        assertFalse(((CheckBox) activity.findViewById(R.id.wifi_select)).isEnabled());

        activity.findViewById(R.id.rington_layout).performClick();
        assertTrue(ringtone.isChecked());
        assertEquals(app.getString(R.string.file_browser_bottom_btn, 1), select.getText().toString());
        select.performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(8, shadowOf(activity).getResultIntent().getIntExtra("Category", 0));
        assertTrue(AppSettings.getInstance().ringtoneSelected);
        assertFalse(AppSettings.getInstance().wallpaperSelected);
        assertEquals(AppSettings.MODE_NONE, AppSettings.getInstance().wifiMode);
    }
}
