/*
 * Lets the user choose which device settings go into the transfer: ringtones, Wi-Fi and wallpaper,
 * one checkbox row each. Entry counts come from the backup entry map of TransferFacade's data
 * source under the keys "ringtone", "wifi" and "wallpaper", and rows with no entries are disabled.
 * Initial check states are read from the AppSettings singleton. Every exit path (back key, nav
 * arrow, bottom button) writes the states back through saveSettings and finishes with RESULT_OK.
 * The top-right text toggles select all or none. Each checkbox change recomputes the all-selected
 * flag and the bottom button's item total.
 */
package com.qihoo360.transfer.sdk.module.ui.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo360.i.a.LoaderFragmentActivity;
import com.qihoo360.transfer.R;
import com.qihoo360.transfer.sdk.util.widget.ImmersiveView;
import com.qihoo360.transfer.sdk.util.widget.TopNavigationT1Bar;
import com.qiku.android.app.QKAlertDialog;

import java.util.List;
import java.util.Map;

import beltaza.AppSettings;
import beltaza.BackupEntry;
import beltaza.BackupHelper;
import beltaza.TransferFacade;

@SuppressLint("NewApi")
public class ChooseSettingActivity extends LoaderFragmentActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {

    private CheckBox ringtoneCheck;
    private CheckBox wifiCheck;
    private CheckBox wallpaperCheck;

    private TextView ringtoneText;
    private TextView wifiText;
    private TextView wallpaperText;

    private TopNavigationT1Bar navBar;

    private LinearLayout ringtoneLayout;
    private LinearLayout wifiLayout;
    private LinearLayout wallpaperLayout;
    /**
     * Mirrors AppSettings.allSelected and decides whether the top-right text selects or clears all
     * rows.
     */
    private boolean allSelected;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImmersiveView.setImmerseOn(this);
        setContentView(R.layout.choose_setting);
        findViewById(R.id.select_btn).setOnClickListener(this);

        navBar = (TopNavigationT1Bar) findViewById(R.id.xuinb);
        navBar.getLeftView().setImageResource(R.drawable.top_navigation_bar_icon_back_layer);
        navBar.getLeftView().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                saveSettings();
            }
        });
        navBar.getTitleView().setText(getResources().getString(R.string.select_setting));
        navBar.getRightText().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (allSelected) {
                    deselectAll();
                } else {
                    selectAll();
                }
            }
        });

        ringtoneText = (TextView) findViewById(R.id.rington_textview);
        // Each label starts formatted with 0. updateCounts replaces it only where entries exist,
        // so the ringtone label keeps 0 when there are none.
        ringtoneText.setText(String.format(getString(R.string.setting_rington_title), 0));
        wifiText = (TextView) findViewById(R.id.wifi_textview);
        wifiText.setText(String.format(getString(R.string.setting_wifi_title), 0));
        wallpaperText = (TextView) findViewById(R.id.wallpaper_textview);
        wallpaperText.setText(String.format(getString(R.string.setting_wallpaper_title), 0));

        ringtoneCheck = (CheckBox) findViewById(R.id.rington_select);
        // The listeners are attached before restoreSettings runs, so its setChecked calls also go
        // through onCheckedChanged.
        ringtoneCheck.setOnCheckedChangeListener(this);
        wifiCheck = (CheckBox) findViewById(R.id.wifi_select);
        wifiCheck.setOnCheckedChangeListener(this);
        wallpaperCheck = (CheckBox) findViewById(R.id.wallpaper_select);
        wallpaperCheck.setOnCheckedChangeListener(this);

        ringtoneLayout = (LinearLayout) findViewById(R.id.rington_layout);
        ringtoneLayout.setOnClickListener(this);
        wifiLayout = (LinearLayout) findViewById(R.id.wifi_layout);
        wifiLayout.setOnClickListener(this);
        wallpaperLayout = (LinearLayout) findViewById(R.id.wallpaper_layout);
        wallpaperLayout.setOnClickListener(this);

        Button button = (Button) findViewById(R.id.select_btn);
        button.setText(getString(R.string.file_browser_bottom_btn, 0));
        // updateCounts must run first. It disables empty rows, and the isEnabled checks in
        // onCheckedChanged rely on that while restoreSettings checks boxes.
        updateCounts();
        restoreSettings();

    }

    /**
     * Reads the entry map once. For each category it either disables the checkbox when the list is
     * missing or empty, or writes the entry count into its label. Wi-Fi and wallpaper switch to a
     * label without a count when empty.
     */
    private void updateCounts() {
        Map<String, List<BackupEntry>> entryMap = TransferFacade.getInstance().getDataSource().getBackupEntries(this);
        List<BackupEntry> entries = entryMap.get("ringtone");
        if (entries == null || entries.size() == 0) {
            ringtoneCheck.setEnabled(false);
        } else {
            ringtoneText.setText(String.format(getString(R.string.setting_rington_title),
                    entries.size()));
        }
        entries = entryMap.get("wifi");
        if (entries == null || entries.size() == 0) {
            wifiCheck.setEnabled(false);
            wifiText.setText(R.string.setting_wifi_title_no_count);
        } else {
            wifiText.setText(String.format(getString(R.string.setting_wifi_title), entries.size()));
        }

        entries = entryMap.get("wallpaper");
        if (entries == null || entries.size() == 0) {
            wallpaperCheck.setEnabled(false);
            wallpaperText.setText(R.string.album_wallpaper_displayname);
        } else {
            // Formats a fixed 1 rather than the list size, so the label reads 1 whether the list
            // holds one wallpaper or several.
            wallpaperText.setText(String.format(getString(R.string.setting_wallpaper_title), 1));
        }
    }

    /**
     * Ringtone and wallpaper each set both their Selected and Enabled flags from the checkbox.
     * Wi-Fi becomes MODE_ALL or MODE_NONE, so a stored MODE_BACKUP does not survive a save. The
     * launching intent is then returned with RESULT_OK.
     */
    private void saveSettings() {
        // 设置铃声，壁纸，wifi设置备份选择
        AppSettings.getInstance().ringtoneSelected = AppSettings.getInstance().ringtoneEnabled = ringtoneCheck.isChecked();
        AppSettings.getInstance().wallpaperSelected = AppSettings.getInstance().wallpaperEnabled = wallpaperCheck.isChecked();
        AppSettings.getInstance().wifiMode = wifiCheck.isChecked() ? AppSettings.getInstance().MODE_ALL
                : AppSettings.getInstance().MODE_NONE;
        setResult(RESULT_OK, getIntent());
        finish();
    }

    @Override
    public void onBackPressed() {
        // The back key saves like the other exits instead of discarding the choices.
        saveSettings();
    }

    /**
     * Checks each box from AppSettings and adds that category's entry count to the button total,
     * e.g. 3 ringtones, 2 Wi-Fi networks and 1 wallpaper give 6. A disabled box may still be
     * checked here, but countItems returns 0 for its missing or empty list, so the total is
     * unaffected.
     */
    private void restoreSettings() {
        int result = 0;
        if (AppSettings.getInstance().ringtoneEnabled) {
            result += countItems("ringtone");
            ringtoneCheck.setChecked(true);
        } else {
            ringtoneCheck.setChecked(false);
        }

        if (AppSettings.getInstance().wifiMode == AppSettings.MODE_ALL) {
            result += countItems("wifi");
            wifiCheck.setChecked(true);
        } else if (AppSettings.getInstance().wifiMode == AppSettings.MODE_BACKUP) {
            if (BackupHelper.isBackupAvailable()) {
                List<BackupEntry> entries = TransferFacade.getInstance().getDataSource().getBackupEntries(this).get("wifi");
                if (entries != null && entries.size() > 0) {
                    result += countItems("wifi");
                    AppSettings.getInstance().wifiMode = AppSettings.getInstance().MODE_ALL;
                    wifiCheck.setChecked(true);
                }
            }
        } else {
            wifiCheck.setChecked(false);
        }

        if (AppSettings.getInstance().wallpaperEnabled) {
            result += countItems("wallpaper");
            wallpaperCheck.setChecked(true);
        } else {
            wallpaperCheck.setChecked(false);
        }
        // This is read after the setChecked calls above, which may already have changed
        // AppSettings.allSelected through onCheckedChanged.
        if (AppSettings.getInstance().allSelected) {
            allSelected = true;
            navBar.getRightText().setText(getResources().getString(R.string.coolcloud_netdisk_actionbar_text_21));
        } else {
            allSelected = false;
            navBar.getRightText().setText(getResources().getString(R.string.coolcloud_netdisk_actionbar_text_2));
        }
        // Overrides the totals that onCheckedChanged wrote during the checks above.
        updateSelectButton(result);
    }

    /**
     * Checks every enabled box and totals its entries; Wi-Fi additionally needs root backup
     * enabled. The total includes boxes that were already checked, but not a Wi-Fi box left
     * checked while root backup is off.
     */
    private void selectAll() {
        int result = 0;
        AppSettings.getInstance().allSelected = true;
        allSelected = true;
        navBar.getRightText().setText(getResources().getString(R.string.coolcloud_netdisk_actionbar_text_21));
        if (ringtoneCheck.isEnabled()) {
            result += countItems("ringtone");
            ringtoneCheck.setChecked(true);
        }

        if (wifiCheck.isEnabled() && BackupHelper.isRootBackupEnabled()) {
            result += countItems("wifi");
            wifiCheck.setChecked(true);
        }

        if (wallpaperCheck.isEnabled()) {
            result += countItems("wallpaper");
            wallpaperCheck.setChecked(true);
        }

        updateSelectButton(result);
    }

    /**
     * Clears only enabled boxes. Disabled ones hold no entries, so resetting the button to 0 still
     * matches what is counted.
     */
    private void deselectAll() {
        AppSettings.getInstance().allSelected = false;
        allSelected = false;
        navBar.getRightText().setText(getResources().getString(R.string.coolcloud_netdisk_actionbar_text_2));
        if (ringtoneCheck.isEnabled()) {
            ringtoneCheck.setChecked(false);
        }

        if (wifiCheck.isEnabled()) {
            wifiCheck.setChecked(false);
        }

        if (wallpaperCheck.isEnabled()) {
            wallpaperCheck.setChecked(false);
        }
        updateSelectButton(0);
    }

    /**
     * Row taps toggle their checkbox, which in turn runs onCheckedChanged. The bottom button saves
     * and leaves.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.select_btn) {
            saveSettings();
        } else if (id == R.id.rington_layout) {
            ringtoneCheck.setChecked(!ringtoneCheck.isChecked());
        } else if (id == R.id.wifi_layout) {
            if (!BackupHelper.isRootBackupEnabled()) {
                // root权限被禁用,给予弹框提示。
                showRootDialog();
            } else {
                if (wifiCheck.isEnabled()) {
                    wifiCheck.setChecked(!wifiCheck.isChecked());
                }
            }
        } else if (id == R.id.wallpaper_layout) {
            // saveSettings overwrites this flag from the checkbox state, so it only matters until
            // the screen is left.
            AppSettings.getInstance().wallpaperEnabled = true;
            wallpaperCheck.setChecked(!wallpaperCheck.isChecked());
        }
    }

    /**
     * Fires for every checkbox change, including programmatic ones. Checking a box sets
     * all-selected once every enabled box is checked. Unchecking clears it if any enabled box is
     * unchecked, where Wi-Fi counts only while root backup is enabled. The total is then rebuilt
     * from enabled, checked boxes, e.g. ringtone 3 checked, Wi-Fi 2 unchecked, wallpaper 1 checked
     * gives 4.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        int result = 0;
        if (isChecked) {
            if ((!ringtoneCheck.isEnabled() || ringtoneCheck.isChecked())
                    && (!wifiCheck.isEnabled() || wifiCheck.isChecked())
                    && (!wallpaperCheck.isEnabled() || wallpaperCheck.isChecked())) {
                AppSettings.getInstance().allSelected = true;
                allSelected = true;
                navBar.getRightText().setText(getResources().getString(R.string.coolcloud_netdisk_actionbar_text_21));
            }
        } else if ((ringtoneCheck.isEnabled() && !ringtoneCheck.isChecked())
                || (wifiCheck.isEnabled() && !wifiCheck.isChecked() && BackupHelper.isRootBackupEnabled())
                || (wallpaperCheck.isEnabled() && !wallpaperCheck.isChecked())) {
            AppSettings.getInstance().allSelected = false;
            allSelected = false;
            navBar.getRightText().setText(getResources().getString(R.string.coolcloud_netdisk_actionbar_text_2));
        }
        if (ringtoneCheck.isEnabled() && ringtoneCheck.isChecked()) {
            result += countItems("ringtone");
        }
        if (wifiCheck.isEnabled() && wifiCheck.isChecked()) {
            result += countItems("wifi");
        }
        if (wallpaperCheck.isEnabled() && wallpaperCheck.isChecked()) {
            result += countItems("wallpaper");
        }
        updateSelectButton(result);
        int id = buttonView.getId();
        if (id == R.id.rington_select) {

        } else if (id == R.id.wifi_select) {

        } else if (id == R.id.wallpaper_select) {

        }
    }

    /**
     * Fetches the entry map anew on each call and returns the list size for the key, or 0 when the
     * key is missing.
     */
    private int countItems(String apkType) {
        Map<String, List<BackupEntry>> entryMap = TransferFacade.getInstance().getDataSource().getBackupEntries(this);
        List<BackupEntry> list = entryMap.get(apkType);
        if (list != null) {
            return list.size();
        }
        return 0;
    }

    /**
     * Looks the button up on each call and formats its label with the given count.
     */
    private void updateSelectButton(int result) {
        Button button = (Button) findViewById(R.id.select_btn);
        button.setText(getString(R.string.file_browser_bottom_btn, result));
    }

    /**
     * The OK button only dismisses the dialog, and touches outside it do not close it.
     */
    private void showRootDialog() {

        QKAlertDialog.Builder alt_bld = new QKAlertDialog.Builder(ChooseSettingActivity.this);

        alt_bld.setMessage(getString(R.string.setting_root_dialog_title));
        alt_bld.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        QKAlertDialog alert = alt_bld.create();
        alert.setCanceledOnTouchOutside(false);
        alert.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {

            }
        });
        // Skipped when the activity is finishing, since its window may already be going away.
        if (!isFinishing()) {
            alert.show();
        }
    }
}
