/*
 * Shows the sending phone's result screen once a transfer ends. It reads how many items each data
 * category had and how many were sent, adds one success or failure row per category to the
 * finished list, sends the counts to statistics, and picks either the success view or the failure
 * view. When some categories fall short and the resend store asks for it, a reconnect dialog is
 * scheduled through the shared Handler, driven by a runnable whose state is the static
 * resendCountdown. The buttons, the back key and the dialog actions each either close the screen
 * or call resend, which opens the Wi-Fi scan activity for another attempt.
 */
package com.qihoo360.transfer.sdk.module.ui.activity.newstyle.oldphone;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo360.i.a.LoaderFragmentActivity;
import com.qihoo360.transfer.R;
import com.qihoo360.transfer.sdk.module.ui.activity.newstyle.resent.ReSendScanWifiActivity;
import com.qihoo360.transfer.sdk.module.ui.view.XUITransferFinishedListView;
import com.qihoo360.transfer.sdk.util.util.MimeTypeUtils.MimeType.Category;
import com.qihoo360.transfer.sdk.util.widget.ImmersiveView;
import com.qiku.android.app.QKAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import beltaza.EraseTipsSettingsApi;
import beltaza.ComponentFactory;
import beltaza.TransferStatistics2;
import beltaza.TransferLog;
import beltaza.ResendDatabase;
import beltaza.StatHelper;
import beltaza.TransferFacade;
import beltaza.TransferSettings;
import beltaza.AppDataController;
import beltaza.DataSender;
import beltaza.SendController;
import beltaza.SendDataCenter;
import beltaza.RecoverManager2;

@SuppressLint("NewApi")
public class SendFinishActivity extends LoaderFragmentActivity implements View.OnClickListener {

    /**
     * Runs countdownRunnable on the thread that built the activity. onDestroy drops everything
     * still queued here, so no dialog step runs after the activity is gone.
     */
    private Handler handler = new Handler();
    /**
     * Comes from the "userStop" intent extra. When true, the failure view is shown even if every
     * category row succeeded.
     */
    private boolean userStopped = false;
    private final int requestCode = 1003;
    /**
     * Set only when the failure view is shown. While it stays false, onClick and onBackPressed
     * also call cancelTransfer.
     */
    private boolean transferFailed = false;
    /**
     * Cleared when the image, video, app, music, Wi-Fi, ringtone or wallpaper rows come out short.
     * Contacts, SMS, call logs, documents and alarms never touch it. While it stays true, the
     * resend-store check is skipped.
     */
    private boolean allSent = true;

    private RelativeLayout rootLayout = null;
    private Button okButton;

    /**
     * Static, so every instance shares it. Holds the reconnect label that countdownRunnable writes
     * back onto the dialog's positive button.
     */
    private static String positiveButtonText = "";
    /**
     * Stays null until showReconnectDialog runs. Every runnable state except -1 dereferences it,
     * so those states depend on that call having happened first.
     */
    private QKAlertDialog reconnectDialog;
    /**
     * Static state read by countdownRunnable: -1 means the dialog is still to be shown, 0 triggers
     * an automatic resend, and any other value only refreshes the positive button.
     * showReconnectDialog sets it to 5.
     */
    private static int resendCountdown = 0;
    private int resendAttempts = 0;

    private XUITransferFinishedListView finishedListView = null;
    /**
     * Gets a short Chinese label with its count for each fully sent category: contacts, SMS, call
     * logs, images, videos, apps and music.
     */
    private List<String> sentItems = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImmersiveView.setImmerseOn(this);
        setContentView(R.layout.activity_send_finish);
        userStopped = false;
        // Any exception while reading the extras is only logged, and userStopped keeps its false
        // default.
        try {
            userStopped = getIntent().getBooleanExtra("userStop", false);
            TransferLog.logInfo("SendFinishActivity", "##### come from  " + getIntent().getStringExtra("from"));
        } catch (Exception e) {
            TransferLog.logInfo("SendFinishActivity", "[OnCreate][Exception]" + e);
        }
        okButton = (Button) findViewById(R.id.btn_ok);
        okButton.setOnClickListener(this);
        rootLayout = (RelativeLayout) findViewById(R.id.send_finish_activity_xml);
        finishedListView = (XUITransferFinishedListView)findViewById(R.id.lv_send_finished_list);
        // Bound here, before showTransferResults adds every row through this view.
        finishedListView.bindAdapter();
        showTransferResults();
        StatHelper.logEvent("huanji_1005_0");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears the shared error flag each time the screen returns to the foreground.
        TransferSettings.getInstance().hasError = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Drops the background drawable and every pending callback, including a queued countdown
        // step, before teardown.
        rootLayout.setBackgroundResource(0);
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Builds the whole result screen in one pass. Each category goes through the same test: a
     * total above the sent count gives a failure row, otherwise a non-zero sent count gives a
     * success row, and a category with nothing to send and nothing sent adds no row. Row results
     * decide hasFailure, while allSent decides whether a resend is offered.
     */
    private void showTransferResults() {
        int contactCount = TransferFacade.getInstance().getTransferCount(Category.CONTACT);
        // getTransferCount is read as the number to send and getTransferSize as the number sent.
        // Every category below pairs the two the same way.
        int contactSuccessCount = TransferFacade.getInstance().getTransferSize(Category.CONTACT);

        int msgCount = TransferFacade.getInstance().getTransferCount(Category.SMS);
        int msgSuccessCount = TransferFacade.getInstance().getTransferSize(Category.SMS);

        //通话记录
        int callLogCount = TransferFacade.getInstance().getTransferCount(Category.CALLLOG);
        int callLogSuccessCount = TransferFacade.getInstance().getTransferSize(Category.CALLLOG);

        //图片
        int imageCount = TransferFacade.getInstance().getTransferCount(Category.IMAGE);
        int imageSuccessCount = TransferFacade.getInstance().getTransferSize(Category.IMAGE);

        //视频
        int videoCount = TransferFacade.getInstance().getTransferCount(Category.VIDEO);
        int videoSuccessCount = TransferFacade.getInstance().getTransferSize(Category.VIDEO);

        //电子书
        int ebookCount = TransferFacade.getInstance().getTransferCount(Category.DOCUMENT);
        int ebookSuccessCount = TransferFacade.getInstance().getTransferSize(Category.DOCUMENT);

        //应用
        int appCount = TransferFacade.getInstance().getTransferCount(Category.APK);
        int appSuccessCount = TransferFacade.getInstance().getTransferSize(Category.APK);
        // When the settings report ready, apps count as fully sent whatever the transferred figure
        // was. For example, 12 apps with 9 transferred becomes 12 of 12 and yields a success row.
        if (TransferSettings.getInstance().isReady()) {
            appSuccessCount = appCount;
        }

        //音乐
        int audioCount = TransferFacade.getInstance().getTransferCount(Category.AUDIO);
        int audioSuccessCount = TransferFacade.getInstance().getTransferSize(Category.AUDIO);

        // WIFI
        int wifiCount = RecoverManager2.getInstance().getFileCount("Wifi");
        // The four system-setting items are looked up by name in RecoverManager2, and the progress
        // value is only a fallback.
        int wifiSuccessCount = RecoverManager2.getInstance().getProgress("Wifi");
        SendController.SendSession wifiInfo = RecoverManager2.getInstance().getItem("Wifi");
        if (wifiInfo != null) {
            // If a session exists, its total bytes cast to int replace the progress value, and
            // that number is then compared against the file count. For example, 1 file against a
            // session value of 2 gives 1 > 2 false, so a success row.
            wifiSuccessCount = (int) wifiInfo.getTotalBytes();
        }

        // Ringtone
        int ringtoneCount = RecoverManager2.getInstance().getFileCount("Ringtone");
        int ringtoneSuccessCount = RecoverManager2.getInstance().getProgress("Ringtone");
        SendController.SendSession ringtoneInfo = RecoverManager2.getInstance().getItem("Ringtone");
        if (ringtoneInfo != null) {
            ringtoneSuccessCount = (int) ringtoneInfo.getTotalBytes();
        }

        // Wallpaper
        int wallpaperCount = RecoverManager2.getInstance().getFileCount("Wallpaper");
        int wallpaperSuccessCount = RecoverManager2.getInstance().getProgress("Wallpaper");
        SendController.SendSession wallpaperInfo = RecoverManager2.getInstance().getItem("Wallpaper");
        if (wallpaperInfo != null) {
            wallpaperSuccessCount = (int) wallpaperInfo.getTotalBytes();
        }

        // Alarm
        int alarmCount = RecoverManager2.getInstance().getFileCount("Alarm");
        int alarmSuccessCount = RecoverManager2.getInstance().getProgress("Alarm");
        SendController.SendSession alarmInfo = RecoverManager2.getInstance().getItem("Alarm");
        if (alarmInfo != null) {
            alarmSuccessCount = (int) alarmInfo.getTotalBytes();
        }

        // Gathers sent and failed pairs per category. report() sends them once everything,
        // settings included, has been recorded.
        TransferStatistics2 stats = new TransferStatistics2();
        // Contacts, SMS and call logs show a failed row as 0 of the total even after a partial
        // send, and they leave allSent alone. For example, 100 contacts with 80 sent shows 0 and
        // 100, while statistics still record 80 sent and 20 failed.
        if (contactCount > contactSuccessCount) {
            finishedListView.addItem(false, getString(R.string.title_contact),
                    String.format(getString(R.string.dialog_send_notsend_persent), 0, contactCount), false);
        } else if (contactSuccessCount != 0){
            // 联系人
            sentItems.add("联系人" + contactCount + "条");
            finishedListView.addItem(true, getString(R.string.title_contact),
                    String.format(getString(R.string.dialog_send_notsend_have_send), contactCount), true);
        }
        stats.recordContacts(contactSuccessCount, contactCount - contactSuccessCount);

        if (msgCount > msgSuccessCount) {
            finishedListView.addItem(false, getString(R.string.title_sms),
                    String.format(getString(R.string.dialog_send_notsend_persent), 0, msgCount), false);
        } else if (msgSuccessCount != 0) {
            // 短信
            sentItems.add("短信" + msgCount + "条");
            finishedListView.addItem(true, getString(R.string.title_sms),
                    String.format(getString(R.string.dialog_send_notsend_have_send), msgCount), true);
        }
        stats.recordSms(msgSuccessCount, msgCount - msgSuccessCount);

        if (callLogCount > callLogSuccessCount) {
            finishedListView.addItem(false, getString(R.string.title_calllog),
                    String.format(getString(R.string.dialog_send_notsend_persent), 0, callLogCount), false);
        } else if (callLogSuccessCount != 0){
            // 通话记录
            sentItems.add("通话记录" + callLogCount + "条");
            finishedListView.addItem(true, getString(R.string.title_calllog),
                    String.format(getString(R.string.dialog_send_notsend_have_send), callLogCount), true);
        }
        stats.recordCallLogs(callLogSuccessCount, callLogCount - callLogSuccessCount);

        // Media rows show partial progress as the sent count and the remaining count. For example,
        // 50 images with 30 sent formats 30 and 20, and with none sent it formats 0 and 50. Any
        // shortfall clears allSent.
        if (imageCount > imageSuccessCount) {
            allSent = false;
            if (imageSuccessCount > 0) {
                finishedListView.addItem(false, getString(R.string.title_image),
                        String.format(getString(R.string.dialog_send_notsend_persent), imageSuccessCount, imageCount - imageSuccessCount), false);
            } else {
                finishedListView.addItem(false, getString(R.string.title_image),
                        String.format(getString(R.string.dialog_send_notsend_persent), 0, imageCount), false);
            }
        } else if (imageSuccessCount != 0){
            // 图片
            sentItems.add("图片" + imageCount + "张");
            finishedListView.addItem(true, getString(R.string.title_image),
                    String.format(getString(R.string.dialog_send_notsend_have_send), imageCount), true);
        }
        stats.recordImages(imageSuccessCount, imageCount - imageSuccessCount);

        if (videoCount > videoSuccessCount) {
            allSent = false;
            if (videoSuccessCount > 0) {
                finishedListView.addItem(false, getString(R.string.title_video),
                        String.format(getString(R.string.dialog_send_notsend_persent), videoSuccessCount, videoCount - videoSuccessCount), false);
            } else {
                finishedListView.addItem(false, getString(R.string.title_video),
                        String.format(getString(R.string.dialog_send_notsend_persent), 0, videoCount), false);
            }
        } else if (videoSuccessCount != 0){
            // 视频
            sentItems.add("视频" + videoCount + "部");
            finishedListView.addItem(true, getString(R.string.title_video),
                    String.format(getString(R.string.dialog_send_notsend_have_send), videoCount), true);
        }
        stats.recordVideos(videoSuccessCount, videoCount - videoSuccessCount);

        // Documents use the media layout but leave allSent untouched and add no label to
        // sentItems.
        if (ebookCount > ebookSuccessCount) {
            if (ebookSuccessCount > 0) {
                finishedListView.addItem(false, getString(R.string.title_ebook),
                        String.format(getString(R.string.dialog_send_notsend_persent), ebookSuccessCount, ebookCount - ebookSuccessCount), false);
            } else {
                finishedListView.addItem(false, getString(R.string.title_ebook),
                        String.format(getString(R.string.dialog_send_notsend_persent), 0, ebookCount), false);
            }
        } else if (ebookSuccessCount != 0){
            // 电子书
            finishedListView.addItem(true, getString(R.string.title_ebook),
                    String.format(getString(R.string.dialog_send_notsend_have_send), ebookCount), true);
        }
        stats.recordDocuments(ebookSuccessCount, ebookCount - ebookSuccessCount);

        // Once the ready override above has set the two counts equal, this branch cannot be taken.
        if (appCount > appSuccessCount) {
            allSent = false;
            if (appSuccessCount > 0) {
                finishedListView.addItem(false, getString(R.string.title_app),
                        String.format(getString(R.string.dialog_send_notsend_persent), appSuccessCount, appCount - appSuccessCount), false);
            } else {
                finishedListView.addItem(false, getString(R.string.title_app),
                        String.format(getString(R.string.dialog_send_notsend_persent), 0, appCount), false);
            }
        }else if (appSuccessCount != 0){
            // 应用
            sentItems.add("应用" + appCount + "个");
            finishedListView.addItem(true, getString(R.string.title_app),
                    String.format(getString(R.string.dialog_send_notsend_have_send), appCount), true);
        }
        stats.recordApps(appSuccessCount, appCount - appSuccessCount);

        if (audioCount > audioSuccessCount) {
            allSent = false;
            if (audioSuccessCount > 0) {
                finishedListView.addItem(false, getString(R.string.title_music),
                        String.format(getString(R.string.dialog_send_notsend_persent), audioSuccessCount, audioCount - audioSuccessCount), false);
            } else {
                finishedListView.addItem(false, getString(R.string.title_music),
                        String.format(getString(R.string.dialog_send_notsend_persent), 0, audioCount), false);
            }
        } else if (audioSuccessCount != 0){
            // 音乐
            sentItems.add("音乐" + audioCount + "首");
            finishedListView.addItem(true, getString(R.string.title_music),
                    String.format(getString(R.string.dialog_send_notsend_have_send), audioCount), true);
        }
        stats.recordAudio(audioSuccessCount, audioCount - audioSuccessCount);

        // Settings items get no record of their own per item. Their totals go into one settings
        // record further down.
        if (wifiCount > wifiSuccessCount) {
            allSent = false;
            if (wifiSuccessCount > 0) {
                finishedListView.addItem(false, getString(R.string.title_wifi),
                        String.format(getString(R.string.dialog_send_notsend_persent), wifiSuccessCount, wifiCount - wifiSuccessCount), false);
            } else {
                finishedListView.addItem(false, getString(R.string.title_wifi),
                        String.format(getString(R.string.dialog_send_notsend_persent), 0, wifiCount), false);
            }
        } else if (wifiSuccessCount != 0) {
            finishedListView.addItem(true, getString(R.string.title_wifi),
                    String.format(getString(R.string.dialog_send_notsend_have_send), wifiCount), true);
        }

        if (ringtoneCount > ringtoneSuccessCount) {
            allSent = false;
            if (ringtoneSuccessCount > 0) {
                finishedListView.addItem(false, getString(R.string.title_ringtone),
                        String.format(getString(R.string.dialog_send_notsend_persent), ringtoneSuccessCount, ringtoneCount - ringtoneSuccessCount), false);
            } else {
                finishedListView.addItem(false, getString(R.string.title_ringtone),
                        String.format(getString(R.string.dialog_send_notsend_persent), 0, ringtoneCount), false);
            }
        } else if (ringtoneSuccessCount != 0 && ringtoneCount != 0) {
            finishedListView.addItem(true, getString(R.string.title_ringtone),
                    String.format(getString(R.string.dialog_send_notsend_have_send), ringtoneCount), true);
        } else {
            TransferLog.logInfo("SendFinishActivity", "ringtoneSuccessCount = " + ringtoneSuccessCount + "   ringtoneCount  = " + ringtoneCount);
            ringtoneSuccessCount = 0;
        }

        if (wallpaperCount > wallpaperSuccessCount) {
            allSent = false;
            // 对方版本不支持壁纸时显示版本过低提示
            String notSentText = !TransferSettings.getInstance().wallpaperSupported
                    ? getResources().getString(R.string.transfer_wallpaper_version_low)
                    : String.format(getString(R.string.dialog_send_notsend_persent), 0, wallpaperCount);
            // The version notice only replaces the text of the zero-sent row. A partial send still
            // shows the sent and remaining counts.
            if (wallpaperSuccessCount > 0) {
                finishedListView.addItem(false, getString(R.string.title_wallpaper),
                        String.format(getString(R.string.dialog_send_notsend_persent), wallpaperSuccessCount, wallpaperCount - wallpaperSuccessCount), false);
            } else {
                finishedListView.addItem(false, getString(R.string.title_wallpaper), notSentText, false);
            }
        } else if (wallpaperSuccessCount != 0) {
            finishedListView.addItem(true, getString(R.string.title_wallpaper),
                    String.format(getString(R.string.dialog_send_notsend_have_send), wallpaperCount), true);
        }

        // Alarm rows leave allSent alone. An alarm shortfall on its own shows the failure view
        // with the retransfer label, but it does not schedule the reconnect dialog.
        if (alarmCount > alarmSuccessCount) {
            if (alarmSuccessCount > 0) {
                finishedListView.addItem(false, getString(R.string.title_alarm),
                        String.format(getString(R.string.dialog_send_notsend_persent), alarmSuccessCount, alarmCount - alarmSuccessCount), false);
            } else {
                finishedListView.addItem(false, getString(R.string.title_alarm),
                        String.format(getString(R.string.dialog_send_notsend_persent), 0, alarmCount), false);
            }
        } else if (alarmSuccessCount != 0) {
            finishedListView.addItem(true, getString(R.string.title_alarm),
                    String.format(getString(R.string.dialog_send_notsend_have_send), alarmCount), true);
        }

        // Failure is judged from the rows actually added, so a category with a zero total never
        // counts against success.
        boolean hasFailure = false;
        for (int ii = 0; ii < finishedListView.getItemCount(); ii++) {
            if (!finishedListView.getItemAt(ii).getResult()) {
                hasFailure = true;
                break;
            }
        }

        // The on-screen total adds every sent figure, including the overridden app count and the
        // session-based settings values. For example, 80 contacts, 30 images and 1 wallpaper give
        // 111.
        int totalSuccessCount = contactSuccessCount + msgSuccessCount + callLogSuccessCount + imageSuccessCount
                + videoSuccessCount + ebookSuccessCount + appSuccessCount + audioSuccessCount;

        totalSuccessCount += wifiSuccessCount;
        totalSuccessCount += ringtoneSuccessCount;
        totalSuccessCount += wallpaperSuccessCount;
        totalSuccessCount += alarmSuccessCount;
        // Settings go to statistics as one group: sent is the sum of the four, and failed is the
        // summed counts minus that. For example, counts 1, 1, 1, 0 with sent 1, 0, 1, 0 record 2
        // sent and 1 failed.
        int settingsSuccessCount = wifiSuccessCount + ringtoneSuccessCount + wallpaperSuccessCount + alarmSuccessCount;
        stats.recordSettings(settingsSuccessCount, wifiCount + ringtoneCount + wallpaperCount + alarmCount - settingsSuccessCount);
        stats.report();

        TextView alertTextView = (TextView) findViewById(R.id.send_finish_count_textview);
        alertTextView.setText(getString(R.string.activity_new_send_finish_success_count, totalSuccessCount));

        // Success needs both no failed row and no user stop. Either one sends control to the
        // failure view.
        if (!hasFailure && !userStopped) {
            // 成功
            ((TextView) findViewById(R.id.send_finish_textview)).setText("已成功发送");
            StatHelper.logEvent("huanji_1008_9");

            // 清空数据备份目录
            File backupData = new File(AppDataController.getDataBackupDir());
            // Deletes only the direct entries of the data backup directory. File.delete does not
            // remove a directory that still has children, so nested content stays.
            if (null != backupData && backupData.isDirectory()) {
                File[] files = backupData.listFiles();
                if (files != null) {
                    for (File file : files) {
                        if (file.exists()) {
                            file.delete();
                        }
                    }
                }
            }
        } else {
            // Marks the run as failed, so later button and back presses skip cancelTransfer. It
            // also relabels the OK button with the retransfer text, which onClick later compares
            // against.
            transferFailed = true;
            ((ImageView)findViewById(R.id.send_finish_icon)).setImageResource(R.drawable.transfer_finish_error);
            rootLayout.setBackgroundColor(getResources().getColor(R.color.finish_failed));
            ((TextView)findViewById(R.id.btn_ok)).setText(R.string.retransfer_item);
            ((TextView)findViewById(R.id.send_finish_textview)).setVisibility(View.VISIBLE);
            ((TextView)findViewById(R.id.send_finish_count_textview)).setVisibility(View.VISIBLE);
            ((TextView)findViewById(R.id.send_finish_count_textview)).setText(getString(R.string.send_failed_tips));
        }

        // Runs after the success or failure branch, so its label wins. If the resend store reports
        // nothing to resend, the button reads finish even on the failure view. Otherwise the state
        // is set to -1, and the first runnable step, one second later, opens the reconnect dialog.
        if (!allSent) {
            ResendDatabase resendDb = ResendDatabase.getInstance(this);
            resendDb.open();
            if(resendDb.isNeedResend()) {
                okButton.setText(getResources().getString(R.string.retransfer_item));
                resendCountdown = -1;
                handler.postDelayed(countdownRunnable, 1000);
            } else {
                okButton.setText(getResources().getString(R.string.finish));
            }
            // The resend store is opened only for this check and closed right after it.
            resendDb.close();
        }

        // Runs last, after every count above has been read.
        SendDataCenter.getInstance().resetAll();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Outside the failure view, every click first resets the erase tip flag through
        // cancelTransfer.
        if (!transferFailed) {
            cancelTransfer();
        }
        if (R.id.share_btn_ok == id) {
            finish();
        } else if (id == R.id.btn_ok) {
            // The button's own label carries the decision: only the retransfer text starts a
            // resend, and the activity finishes in both cases.
            if (okButton.getText().toString().equals(getResources().getString(R.string.retransfer_item))) {
                resend();
            }
            finish();
        }
    }

    /**
     * Stops any pending countdown step, sets the sorted flag and reloads the category cache, then
     * opens the Wi-Fi scan activity with the resend extra. It does not finish this activity, so
     * each caller follows it with finish().
     */
    private void resend() {
        TransferLog.logInfo("ResentTAG", "[Resend][resendBtnClick][Count]" + resendCountdown);
        handler.removeCallbacks(countdownRunnable);
        TransferSettings.getInstance().sorted = true;
        DataSender.reloadCategoryCache();

        Intent intent = new Intent();
        intent.putExtra("resend", true);
        intent.setClass(SendFinishActivity.this, ReSendScanWifiActivity.class);
        startActivity(intent);
    }

    /**
     * Each run acts once on resendCountdown and does not post itself again. Further steps come
     * only from the postDelayed in showTransferResults and the post in showReconnectDialog.
     */
    private Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {
            TransferLog.logInfo("ResentTAG", "[Resend][Count]" + resendCountdown);
            if (resendCountdown == -1) {
                showReconnectDialog();
            } else if (resendCountdown == 0) {
                // State 0 restores the positive button, giving it the negative button's text
                // colour, then resends and closes without waiting for a tap.
                reconnectDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
                reconnectDialog.getButton(DialogInterface.BUTTON_POSITIVE).setText(positiveButtonText);
                reconnectDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(
                        reconnectDialog.getButton(DialogInterface.BUTTON_NEGATIVE).getCurrentTextColor()
                );
                resend();
                finish();
            } else {
                // Any other value, such as the 5 set when the dialog opens, only restores the
                // positive label and enables the button.
                reconnectDialog.getButton(DialogInterface.BUTTON_POSITIVE).setText(positiveButtonText);
                reconnectDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
            }

        }
    };

    /**
     * Creates the reconnect dialog. The positive action resends and closes. The negative button
     * and cancelling the dialog, for example with back, both remove pending countdown steps and
     * leave the screen open. A touch outside does not cancel it.
     */
    private void showReconnectDialog() {
        positiveButtonText = getString(R.string.connect_reconnect_positive_btn);
        QKAlertDialog.Builder builder = new QKAlertDialog.Builder(this);
        builder.setTitle(getString(R.string.dia_autoinstall_warring));
        builder.setMessage(getString(R.string.connect_reconnect_msg));
        builder.setPositiveButton(R.string.connect_reconnect_positive_btn, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                resend();
                finish();
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                handler.removeCallbacks(countdownRunnable);
            }
        });
        reconnectDialog = builder.create();
        reconnectDialog.setCanceledOnTouchOutside(false);
        reconnectDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                handler.removeCallbacks(countdownRunnable);
            }
        });
        // Skipped while the activity is finishing, so no dialog is shown on a closing window.
        // Otherwise the state moves to 5, and one immediate step replaces any queued one.
        if (!isFinishing()) {
            reconnectDialog.show();
            resendCountdown = 5;
            handler.removeCallbacks(countdownRunnable);
            handler.post(countdownRunnable);
        }
    }

    @Override
    public void onBackPressed() {
        // Uses the same order as the buttons: reset the erase tip flag unless the run failed, then
        // close.
        if (!transferFailed) {
            cancelTransfer();
        }
        finish();
        super.onBackPressed();
    }

    /**
     * Only looks up the erase-tips settings component and, when the factory returns one, marks the
     * erase tip as not shown. A null lookup does nothing.
     */
    private void cancelTransfer() {
        EraseTipsSettingsApi settingsApi = (EraseTipsSettingsApi)
            ComponentFactory.getInstance(this).get(EraseTipsSettingsApi.class);
        if (settingsApi != null) {
            settingsApi.markEraseTipShown(false);
        }
    }
}
