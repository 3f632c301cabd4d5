/*
 * Shows the receive-side result screen after a transfer. On creation it reads per-category totals
 * and success counts from TransferFacade, RecoverManager2 and the StorageManager2 send sessions.
 * It turns them into pass or fail rows in the finished list, reports them through
 * TransferStatistics, and sets the headline texts and colours. Tapping a row opens the matching
 * system screen or shows a toast. The OK button and two countdown runnables posted on one Handler
 * lead on either to ReceiveDataActivity for a retransfer or to ReceiveSoftActivity. Leaving
 * through finishTransfer, and destruction in onDestroy, both reset RecoverStore and clear the
 * StorageManager2 active handlers.
 */
package com.qihoo360.transfer.sdk.module.ui.activity.newstyle.newphone;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Contacts;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qihoo.utils.AndroidUtilsCompat;
import com.qihoo360.i.a.LoaderFragmentActivity;
import com.qihoo360.transfer.R;
import com.qihoo360.transfer.sdk.module.ui.activity.newstyle.received.ReceiveSoftActivity;
import com.qihoo360.transfer.sdk.module.ui.view.XUITransferFinishedItem;
import com.qihoo360.transfer.sdk.module.ui.view.XUITransferFinishedListView;
import com.qihoo360.transfer.sdk.util.util.MimeTypeUtils;
import com.qihoo360.transfer.sdk.util.widget.ImmersiveView;
import com.qiku.android.app.QKAlertDialog;

import java.io.File;

import beltaza.TransferStatistics;
import beltaza.DefaultSmsAppHelper;
import beltaza.AcceptSessionPresenter;
import beltaza.TransferLog;
import beltaza.TaskManager;
import beltaza.StorageManager2;
import beltaza.CommonUtils;
import beltaza.SharedPrefsHelper;
import beltaza.StatHelper;
import beltaza.TransferFacade;
import beltaza.TransferSettings;
import beltaza.SendController;
import beltaza.RecoverStore;
import beltaza.RecoverManager2;
import beltaza.RecoverUtils;

/**
 * Results activity for the receiving phone; it is its own click listener, and onClick handles only
 * the btn_ok id.
 */
@SuppressLint("NewApi")
public class ReceiveFinishActivity extends LoaderFragmentActivity implements
        View.OnClickListener {
    /**
     * Created while the activity is constructed, so it posts to that thread's looper and both
     * countdown runnables run on the UI thread. onDestroy removes everything queued on it.
     */
    private Handler handler = new Handler();
    private Button okButton;
    private QKAlertDialog resendDialog;
    /**
     * Copied from the "userStop" intent extra in populateResultList. It switches the headline to
     * the stopped texts and makes showFailureToast always use the receive-failed message.
     */
    private boolean userStop = false;
    private boolean stopRestore = false;
    /**
     * APK success count (getFileSize for the APK category), not the number offered. A value above
     * zero enables the exit dialog on back, the backup-dir scan and the auto-install tip flag.
     */
    private int apkCount=0;
    /**
     * SMS count and success count kept as fields. A nonzero success count on API 19+ takes the
     * default-SMS path and suppresses both countdowns.
     */
    private int smsCount=0;
    private int smsSuccessCount=0;
    private RelativeLayout rootLayout = null;

    private XUITransferFinishedListView finishedList = null;
    /**
     * Label restored on the resend dialog's positive button; set in showResendDialog before the
     * runnable reads it.
     */
    private static String resendButtonText = "";
    /**
     * Static, so it is shared by every instance of this activity. -1 tells resendRunnable to build
     * the dialog, 0 tells it to resend at once, and any other value only refreshes the positive
     * button.
     */
    private static int resendCount = 0;
    /**
     * Static countdown for the automatic move to ReceiveSoftActivity. -1 means start a fresh
     * five-second count; 0 means leave now.
     */
    private static int autoReturnCountdown = 0;
    /**
     * First posted with resendCount -1, so it calls showResendDialog. That method sets the count
     * to 5 and posts this runnable again, so the second run takes the last branch and sets the
     * button label without reposting. The 0 and else branches dereference resendDialog, so they
     * rely on showResendDialog having run first.
     */
    private Runnable resendRunnable=new Runnable() {
        public void run() {
            TransferLog.logInfo("ResentTAG", "[Resend][Count]"+resendCount);
            if(resendCount==-1) {
                showResendDialog();
            }else if(resendCount==0) {
                // Re-enables the positive button, restores its label and copies the negative
                // button's current text colour onto it before resending.
                resendDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
                resendDialog.getButton(DialogInterface.BUTTON_POSITIVE).setText(resendButtonText);
                resendDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(resendDialog.getButton(DialogInterface.BUTTON_NEGATIVE).getCurrentTextColor());
                // Removes any queued copy of this runnable, so no second resend fires after the
                // screen has left.
                handler.removeCallbacks(resendRunnable);
                resendTransfer();
                finish();

            }else {
                resendDialog.getButton(DialogInterface.BUTTON_POSITIVE).setText(resendButtonText);
                resendDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);

            }
        }
    };
    /**
     * Ticks once per second. Worked trace: the first run sees -1, sets 5, shows "(5S)" and stores
     * 4. Later runs show 4, 3, 2 and 1, and the count reaches 0. The run after that calls
     * returnToSoftActivity. Because the first run is posted 2000 ms after creation, the move
     * happens about seven seconds in.
     */
    private Runnable autoReturnRunnable = new Runnable() {
        public void run() {
            TransferLog.logInfo("WaitToApp", "[WaitToApp][Count]" + autoReturnCountdown);
            if (autoReturnCountdown == -1) {
                autoReturnCountdown = 5;
                // The post-decrement puts the value before decrementing into the label, so the
                // label reads 5 while the stored count becomes 4.
                okButton.setText(getResources().getString(R.string.change_download) + " (" + autoReturnCountdown-- + "S)");
                handler.postDelayed(autoReturnRunnable, 1000);
            } else if (autoReturnCountdown == 0) {
                // returnToSoftActivity already removes this runnable; the second removal is
                // harmless because nothing was reposted on this path.
                returnToSoftActivity();
                handler.removeCallbacks(autoReturnRunnable);
            } else {
                okButton.setText(getResources().getString(R.string.change_download) + " (" + autoReturnCountdown-- + "S)");
                handler.postDelayed(autoReturnRunnable, 1000);
            }
        }
    };

    /**
     * bindAdapter must run before populateResultList, because that method adds rows to the list
     * and then walks them by index. populateResultList may also start the SMS activity or post a
     * countdown, so it runs only after every view it touches has been found.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImmersiveView.setImmerseOn(this);
        setContentView(R.layout.activity_send_finish);
        StorageManager2.clearSeen();
        okButton = (Button) findViewById(R.id.btn_ok);
        okButton.setOnClickListener(this);
        rootLayout = (RelativeLayout) findViewById(R.id.send_finish_activity_xml);
        
        // Row titles added later are the same localized resource strings that the click listener
        // compares against, so renaming a title resource changes both sides together.
        finishedList = (XUITransferFinishedListView) findViewById(R.id.lv_send_finished_list);
        finishedList.bindAdapter();
        populateResultList();

        // Dispatches on the row's title text compared with the localized title resources, and
        // passes the row's result flag through. A row whose title matches none of them, and the
        // alarm row, does nothing when tapped.
        finishedList.setListener(new XUITransferFinishedListView.ItemClickListener() {

            @Override
            public void onItemClick(XUITransferFinishedItem item) {
                boolean result = item.getResult();
                if (getString(R.string.title_contact).equals(item.getTitle())) {
                    openContactsResult(result);
                } else if (getString(R.string.title_sms).equals(item.getTitle())) {
                    openSmsResult(result);
                } else if (getString(R.string.title_calllog).equals(
                        item.getTitle())) {
                    openCallLogResult(result);
                } else if (getString(R.string.title_image).equals(
                        item.getTitle())) {
                    openImageResult(result);
                } else if (getString(R.string.title_music).equals(
                        item.getTitle())) {
                    showMusicResult(result);
                } else if (getString(R.string.title_video).equals(
                        item.getTitle())) {
                    openVideoResult(result);
                } else if (getString(R.string.title_app).equals(item.getTitle())) {
                    // When TransferSettings reports ready, the app row opens ReceiveSoftActivity
                    // directly without any toast. Otherwise openAppResult shows the success or
                    // failure toast first and also opens that screen.
                    if(TransferSettings.getInstance().ready)
                        openSoftActivity();
                    else
                        openAppResult(result);
                } else if (getString(R.string.title_ringtone).equals(
                        item.getTitle())) {
                    showRingtoneResult(result);
                } else if (getString(R.string.title_ebook).equals(
                        item.getTitle())) {
                    showEbookResult(result);
                } else if (getString(R.string.title_wallpaper).equals(
                        item.getTitle())) {
                    showWallpaperResult(result);
                } else if (getString(R.string.title_wifi).equals(
                        item.getTitle())) {
                    openWifiSettingsResult(result);
                } else if (getString(R.string.title_alarm).equals(
                        item.getTitle())) {
                }
            }
        });
        // Logs which caller opened this screen from the "from" extra, then records the page-shown
        // statistic event.
        TransferLog.logInfo("ReceiveFinishActivity"," come from where "+getIntent().getStringExtra("from"));
        StatHelper.logEvent("huanji_1003_0");
    }

    /**
     * Runs on every return to the screen, including after any launched contacts, gallery or
     * settings screen closes. Each time it sets the shared loading flag and clears hasError.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (TransferSettings.getInstance().ready && apkCount>0) {
        }

        TransferSettings.getInstance().loading = true;
        TransferSettings.getInstance().hasError = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * removeCallbacksAndMessages(null) drops every pending runnable on the handler, so neither
     * countdown can start an activity or show a dialog after destruction. The store reset and the
     * clearing of active handlers repeat what finishTransfer does, and the pending paths are
     * cleared only here.
     */
    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        // Drops the background drawable before the activity goes away; populateResultList may have
        // replaced it with a colour.
        rootLayout.setBackgroundResource(0);
        RecoverStore.getInstance().reset();
        StorageManager2.clearActiveHandlers();
        StorageManager2.clearPendingPaths();
        super.onDestroy();
    }

    public void scanReceivedDir() {
        TransferSettings.getInstance().sdCardMounted = false;
        File file = new File(StorageManager2.getBooksDir()
                .getPath());
        if (Build.VERSION.SDK_INT >= 19) {
            Intent scanIntent = new Intent(
                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            scanIntent.setData(AndroidUtilsCompat.getUriForFile(this,
                    file, scanIntent));
            sendBroadcast(scanIntent);
        } else {
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri
                    .parse("file://"
                            + StorageManager2.getBooksDir().getPath())));
        }
    }

    /**
     * Same scan sequence as scanReceivedDir, applied to the export directory and without touching
     * sdCardMounted. populateResultList calls it only when at least one APK succeeded.
     */
    public void scanBackupDir() {
        File file = new File(StorageManager2.getExportDir()
                .getPath());
        if (Build.VERSION.SDK_INT >= 19) {
            Intent scanIntent = new Intent(
                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            scanIntent.setData(AndroidUtilsCompat.getUriForFile(this,
                    file, scanIntent));
            sendBroadcast(scanIntent);
        } else {
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri
                    .parse("file://"
                            + StorageManager2.getExportDir().getPath())));
        }
    }

    /**
     * Builds the whole screen in one pass. It reads the extras, gathers counts per category and
     * adds rows in a fixed order: contacts, SMS, call log, image, video, ebook, app, music, Wi-Fi,
     * ringtone, wallpaper, alarm. It then scans the rows for failures, reports statistics, sets
     * the headline and picks the next step: the SMS handoff, the resend countdown or the
     * auto-return countdown.
     */
    private void populateResultList() {
        userStop = getIntent().getBooleanExtra("userStop", false);
        stopRestore = getIntent().getBooleanExtra("stopRestore",false);
        // TaskManager loading is started before any counts are read.
        TaskManager.getInstance().startLoading();
        // Contacts, SMS and call log each use three numbers: getFileCount, getFileSize (treated as
        // the success count) and getFileTotal. The row is a success only when the success count is
        // above zero and the total equals the count.
        int contactCount = TransferFacade.getInstance().getFileCount(
                MimeTypeUtils.MimeType.Category.CONTACT);
        int contactSuccessCount = TransferFacade.getInstance().getFileSize(
                MimeTypeUtils.MimeType.Category.CONTACT);
        int contactTotalNumber = TransferFacade.getInstance().getFileTotal(
                MimeTypeUtils.MimeType.Category.CONTACT);
        smsCount = TransferFacade.getInstance().getFileCount(
                MimeTypeUtils.MimeType.Category.SMS);
        smsSuccessCount = TransferFacade.getInstance().getFileSize(
                MimeTypeUtils.MimeType.Category.SMS);
        int smsTotalNumber = TransferFacade.getInstance().getFileTotal(
                MimeTypeUtils.MimeType.Category.SMS);

        int callLogCount = TransferFacade.getInstance().getFileCount(
                MimeTypeUtils.MimeType.Category.CALLLOG);
        int callLogSuccessCount = TransferFacade.getInstance().getFileSize(
                MimeTypeUtils.MimeType.Category.CALLLOG);
        int callLogTotalNumber = TransferFacade.getInstance().getFileTotal(
                MimeTypeUtils.MimeType.Category.CALLLOG);

        // Media categories use only count and success count, and the row compares the two
        // directly.
        int imageCount = TransferFacade.getInstance().getFileCount(
                MimeTypeUtils.MimeType.Category.IMAGE);
        int imageSuccessCount = TransferFacade.getInstance().getFileSize(
                MimeTypeUtils.MimeType.Category.IMAGE);

        int videoCount = TransferFacade.getInstance().getFileCount(
                MimeTypeUtils.MimeType.Category.VIDEO);
        int videoSuccessCount = TransferFacade.getInstance().getFileSize(
                MimeTypeUtils.MimeType.Category.VIDEO);

        int ebookCount = TransferFacade.getInstance().getFileCount(
                MimeTypeUtils.MimeType.Category.DOCUMENT);
        int ebookSuccessCount = TransferFacade.getInstance().getFileSize(
                MimeTypeUtils.MimeType.Category.DOCUMENT);

        int appCount = TransferFacade.getInstance().getFileCount(
                MimeTypeUtils.MimeType.Category.APK);
        apkCount = TransferFacade.getInstance().getFileSize(
                MimeTypeUtils.MimeType.Category.APK);

        int musicCount = TransferFacade.getInstance().getFileCount(
                MimeTypeUtils.MimeType.Category.AUDIO);
        int musicSuccessCount = TransferFacade.getInstance().getFileSize(
                MimeTypeUtils.MimeType.Category.AUDIO);

        int otherCount = TransferFacade.getInstance().getFileCount(
                MimeTypeUtils.MimeType.Category.OTHER);
        int otherSuccessCount = TransferFacade.getInstance().getFileSize(
                MimeTypeUtils.MimeType.Category.OTHER);

        // The four settings-like categories take their count from RecoverManager2 by string key.
        // Their success count comes from the StorageManager2 session registered under the same
        // key. With no session the success count stays 0, so the row reports everything as not
        // received.
        int wifiCount = RecoverManager2.getInstance().getFileCount(
                "Wifi");
        int wifiSuccessCount = 0;
        SendController.SendSession wifiHandler = StorageManager2.getActiveHandler("Wifi");
        if (wifiHandler != null) {
            // The (int) cast narrows whatever getSentBytes returns to an int before it is compared
            // with the count.
            wifiSuccessCount = (int) wifiHandler.getSentBytes();
        }

        int ringCount = RecoverManager2.getInstance().getFileCount(
                "Ringtone");
        int ringSuccessCount = 0;
        SendController.SendSession ringtonehandler = StorageManager2.getActiveHandler("Ringtone");
        if (ringtonehandler != null) {
            ringSuccessCount = (int) ringtonehandler.getSentBytes();
        }

        int wallpagerCount = RecoverManager2.getInstance().getFileCount(
                "Wallpaper");
        int wallpagerSuccessCount = 0;
        SendController.SendSession wallpaperhandler = StorageManager2.getActiveHandler("Wallpaper");
        if (wallpaperhandler != null) {
            wallpagerSuccessCount = (int) wallpaperhandler.getSentBytes();
        }

        int alarmCount = RecoverManager2.getInstance().getFileCount(
                "Alarm");
        int alarmSuccessCount = 0;
        SendController.SendSession alarmhandler = StorageManager2.getActiveHandler("Alarm");
        if (alarmhandler != null) {
            alarmSuccessCount = (int) alarmhandler.getSentBytes();
        }

        // With no contacts offered, no contacts row is added at all. Worked example: count 120,
        // success 5, total 120 gives a success row showing 120. The same with total 110 gives a
        // failed row showing 110. Success 0 gives a failed row formatted with 0 and 120.
        if (contactCount > 0) {
              if (contactSuccessCount > 0) {
                    if(contactTotalNumber==contactCount) {
                        finishedList
                                .addItem(
                                        true,
                                        getString(R.string.title_contact),
                                        String.format(
                                                getString(R.string.dialog_send_notsend_have_unres),
                                                contactCount),true);
                    } else {
                        finishedList
                                .addItem(
                                        false,
                                        getString(R.string.title_contact),
                                        String.format(
                                                getString(R.string.dialog_send_notsend_have_unres),
                                                contactTotalNumber),false);
                    }

                } else {
                    finishedList
                            .addItem(
                                    false,
                                    getString(R.string.title_contact),
                                    String.format(
                                            getString(R.string.dialog_rec_notsend_persent),
                                            0, contactCount),false);
                }

        }

        // Same three-way split as contacts. The partial case also depends on
        // TransferSettings.autoSelect: when it is off, the row shows 0 plus the may-be-permission
        // hint; when it is on, the row shows the total.
        if (smsCount > 0) {
                if (smsSuccessCount > 0) {
                    if (smsTotalNumber == smsCount) {
                        finishedList
                                .addItem(
                                        true,
                                        getString(R.string.title_sms),
                                        String.format(
                                                getString(R.string.dialog_send_notsend_have_unres),
                                                smsCount),true);
                    } else {
                        if(!TransferSettings.getInstance().autoSelect){
                            finishedList
                                    .addItem(
                                            false,
                                            getString(R.string.title_sms),
                                            String.format(
                                                    getString(R.string.dialog_send_notsend_have_unres),
                                                    0)+" "+getString(R.string.restore_sms_failed_may_permission),false);
                        }else{
                            finishedList
                                    .addItem(
                                            false,
                                            getString(R.string.title_sms),
                                            String.format(
                                                    getString(R.string.dialog_send_notsend_have_unres),
                                                    smsTotalNumber),false);
                        }

                    }
                } else {
                    finishedList
                            .addItem(
                                    false,
                                    getString(R.string.title_sms),
                                    String.format(
                                            getString(R.string.dialog_rec_notsend_persent),
                                            0,
                                            smsCount),false);
                }
        }

        // Call log follows the contacts rule exactly: full success only when some succeeded and
        // the total matches the count.
        if (callLogCount > 0) {
                if (callLogSuccessCount > 0) {
                    if(callLogTotalNumber==callLogCount) {
                        finishedList
                                .addItem(
                                        true,
                                        getString(R.string.title_calllog),
                                        String.format(
                                                getString(R.string.dialog_send_notsend_have_unres),
                                                callLogCount),true);
                    }else{
                        finishedList
                                .addItem(
                                        false,
                                        getString(R.string.title_calllog),
                                        String.format(
                                                getString(R.string.dialog_send_notsend_have_unres),
                                                callLogTotalNumber),false);
                    }

                } else {
                    finishedList
                            .addItem(
                                    false,
                                    getString(R.string.title_calllog),
                                    String.format(
                                            getString(R.string.dialog_rec_notsend_persent),
                                            0,
                                            callLogCount),false);
                }
        }

        // Shared pattern for the count-based categories. If fewer succeeded than were offered, the
        // row fails and shows received and missing counts; for example, 10 offered and 7 received
        // formats as 7 and 3, while 0 received formats as 0 and 10. If none are missing and some
        // succeeded, the row succeeds with the offered count. With both counts zero no row is
        // added.
        if (imageCount > imageSuccessCount) {
                if (imageSuccessCount > 0) {
                    finishedList
                            .addItem(
                                    false,
                                    getString(R.string.title_image),
                                    String.format(
                                            getString(R.string.dialog_rec_notsend_persent),
                                            imageSuccessCount,
                                            imageCount - imageSuccessCount),false);
                } else {
                    finishedList
                            .addItem(
                                    false,
                                    getString(R.string.title_image),
                                    String.format(
                                            getString(R.string.dialog_rec_notsend_persent),
                                            0, imageCount),false);
                }
        } else if (imageSuccessCount != 0) {
                finishedList
                        .addItem(
                                true,
                                getString(R.string.title_image),
                                String.format(
                                        getString(R.string.dialog_send_notsend_have_rec),
                                        imageCount),true);
        }

        if (videoCount > videoSuccessCount) {
                if (videoSuccessCount > 0) {
                    finishedList
                            .addItem(
                                    false,
                                    getString(R.string.title_video),
                                    String.format(
                                            getString(R.string.dialog_rec_notsend_persent),
                                            videoSuccessCount,
                                            videoCount - videoSuccessCount),false);
                } else {
                    finishedList
                            .addItem(
                                    false,
                                    getString(R.string.title_video),
                                    String.format(
                                            getString(R.string.dialog_rec_notsend_persent),
                                            0, videoCount),false);
                }
        } else if (videoSuccessCount != 0) {
            finishedList.addItem(
                    true,
                    getString(R.string.title_video),
                    String.format(getString(R.string.dialog_send_notsend_have_rec),
                            videoCount),true);
        }

        if (ebookCount > ebookSuccessCount) {
            if (ebookSuccessCount > 0) {
                finishedList
                        .addItem(
                                false,
                                getString(R.string.title_ebook),
                                String.format(
                                        getString(R.string.dialog_rec_notsend_persent),
                                        ebookSuccessCount,
                                        ebookCount - ebookSuccessCount),false);
            } else {
                finishedList
                        .addItem(
                                false,
                                getString(R.string.title_ebook),
                                String.format(
                                        getString(R.string.dialog_rec_notsend_persent),
                                        0, ebookCount),false);
            }
        } else if (ebookSuccessCount != 0) {
            finishedList.addItem(
                    true,
                    getString(R.string.title_ebook),
                    String.format(getString(R.string.dialog_send_notsend_have_rec),
                            ebookCount),true);
        }
        // Any received ebook triggers a media scan of the books directory so the files become
        // visible to other apps.
        if(ebookSuccessCount >0 ){
            scanReceivedDir();
        }
        // Same pattern with appCount offered and apkCount received. Any received APK, in the
        // partial or full case, stores showAutoInstallTip as true in shared preferences.
        if (appCount > apkCount) {
            if (apkCount > 0) {
                finishedList
                        .addItem(
                                false,
                                getString(R.string.title_app),
                                String.format(
                                        getString(R.string.dialog_rec_notsend_persent),
                                        apkCount, appCount - apkCount),false);
                SharedPrefsHelper.putBoolean("showAutoInstallTip",true);
            } else {
                finishedList
                        .addItem(
                                false,
                                getString(R.string.title_app),
                                String.format(
                                        getString(R.string.dialog_rec_notsend_persent),
                                        0, appCount),false);
            }
        } else if (apkCount != 0) {
            finishedList.addItem(
                    true,
                    getString(R.string.title_app),
                    String.format(getString(R.string.dialog_send_notsend_have_rec),
                            appCount),true);
            SharedPrefsHelper.putBoolean("showAutoInstallTip",true);
        }

        if (musicCount > musicSuccessCount) {
            if (musicSuccessCount > 0) {
                finishedList
                        .addItem(
                                false,
                                getString(R.string.title_music),
                                String.format(
                                        getString(R.string.dialog_rec_notsend_persent),
                                        musicSuccessCount,
                                        musicCount - musicSuccessCount),false);
            } else {
                finishedList
                        .addItem(
                                false,
                                getString(R.string.title_music),
                                String.format(
                                        getString(R.string.dialog_rec_notsend_persent),
                                        0, musicCount),false);
            }
        } else if (musicSuccessCount != 0) {
            finishedList.addItem(
                    true,
                    getString(R.string.title_music),
                    String.format(getString(R.string.dialog_send_notsend_have_rec),
                            musicCount),true);
        }

        // Wi-Fi rows use the session-based success count. A failed Wi-Fi row is still ignored
        // later when deciding between resend and auto-return.
        if (wifiCount > wifiSuccessCount) {
            if (wifiSuccessCount > 0) {
                finishedList
                        .addItem(
                                false,
                                getString(R.string.title_wifi),
                                String.format(
                                        getString(R.string.dialog_rec_notsend_persent),
                                        wifiSuccessCount,
                                        wifiCount - wifiSuccessCount),false);
            } else {
                finishedList
                        .addItem(
                                false,
                                getString(R.string.title_wifi),
                                String.format(
                                        getString(R.string.dialog_rec_notsend_persent),
                                        0, wifiCount),false);
            }
        } else if (wifiSuccessCount != 0) {
            finishedList.addItem(
                    true,
                    getString(R.string.title_wifi),
                    String.format(getString(R.string.dialog_send_notsend_have_rec),
                            wifiCount),true);
        }

        // Unlike the media categories, the success row also needs a nonzero ringtone count. A
        // success count with a zero count therefore adds no row, and the pair is written to the
        // log instead.
        if (ringCount > ringSuccessCount) {
            if (ringSuccessCount > 0) {
                finishedList
                        .addItem(
                                false,
                                getString(R.string.title_ringtone),
                                String.format(
                                        getString(R.string.dialog_rec_notsend_persent),
                                        ringSuccessCount,
                                        ringCount - ringSuccessCount),false);
            } else {
                finishedList
                        .addItem(
                                false,
                                getString(R.string.title_ringtone),
                                String.format(
                                        getString(R.string.dialog_rec_notsend_persent),
                                        0, ringCount),false);
            }
        } else if (ringSuccessCount != 0 && ringCount != 0) {
            finishedList.addItem(
                    true,
                    getString(R.string.title_ringtone),
                    String.format(getString(R.string.dialog_send_notsend_have_rec),
                            ringCount),true);
        } else {
            TransferLog.logInfo("ReceiveFinishActivity", "ringtoneSuccessCount = " + ringSuccessCount + "   ringtoneCount  = " + ringCount);
        }

        // Wallpaper also needs a nonzero count for its success row, but the leftover case adds
        // nothing and logs nothing.
        if (wallpagerCount > wallpagerSuccessCount) {
            if (wallpagerSuccessCount > 0) {
                finishedList
                        .addItem(
                                false,
                                getString(R.string.title_wallpaper),
                                String.format(
                                        getString(R.string.dialog_rec_notsend_persent),
                                        wallpagerSuccessCount,
                                        wallpagerCount - wallpagerSuccessCount),false);
            } else {
                finishedList
                        .addItem(
                                false,
                                getString(R.string.title_wallpaper),
                                String.format(
                                        getString(R.string.dialog_rec_notsend_persent),
                                        0, wallpagerCount),false);
            }
        } else if (wallpagerSuccessCount != 0 && wallpagerCount != 0) {
            finishedList
                    .addItem(
                            true,
                            getString(R.string.title_wallpaper),
                            String.format(getString(R.string.dialog_send_notsend_have_rec),
                                    wallpagerCount),true);
        }

        // Alarm rows appear here, but tapping one does nothing; a failed alarm row does count
        // toward the resend decision.
        if (alarmCount > alarmSuccessCount) {
            if (alarmSuccessCount > 0) {
                finishedList
                        .addItem(
                                false,
                                getString(R.string.title_alarm),
                                String.format(
                                        getString(R.string.dialog_rec_notsend_persent),
                                        alarmSuccessCount,
                                        alarmCount - alarmSuccessCount),false);
            } else {
                finishedList
                        .addItem(
                                false,
                                getString(R.string.title_alarm),
                                String.format(
                                        getString(R.string.dialog_rec_notsend_persent), 0,
                                        alarmCount), false);
            }
        } else if (alarmSuccessCount != 0) {
            finishedList
                    .addItem(
                            true,
                            getString(R.string.title_alarm),
                            String.format(
                                    getString(R.string.dialog_send_notsend_have_rec),
                                    alarmCount),true);
        }

        boolean isTip = false;          //判断有没有需要提示的
        boolean isSomeDataFailed = false;
        // The loop stops at the first failed row, so isTip covers only the rows up to that point.
        // That is enough, because isTip is read only in the no-failure branch, where the loop has
        // visited every row.
        for (int i = 0; i < finishedList.getItemCount(); i++) {
            if (!isTip && (getString(R.string.title_contact).equals(finishedList.getItemAt(i).getTitle())
                    || getString(R.string.title_sms).equals(finishedList.getItemAt(i).getTitle())
                    || getString(R.string.title_calllog).equals(finishedList.getItemAt(i).getTitle())
                    || getString(R.string.title_app).equals(finishedList.getItemAt(i).getTitle()))) {
                isTip = true;

            }
            if (!finishedList.getItemAt(i).getResult()) {
                isSomeDataFailed = true;
                break;
            }
        }

        TransferStatistics statistics = new TransferStatistics();
        // Sums the session-based success counts of Wi-Fi, ringtone, wallpaper and alarm into one
        // settings figure.
        int wifiAndringToneCount=wifiSuccessCount+ringSuccessCount+wallpagerSuccessCount+alarmSuccessCount;
        statistics.setContactResult(contactSuccessCount,
                contactCount - contactSuccessCount);
        statistics.setSmsResult(smsSuccessCount,
                smsCount - smsSuccessCount);
        statistics.setCallLogResult(callLogSuccessCount,
                callLogCount - callLogSuccessCount);
        statistics.setSettingsResult(contactSuccessCount,
                contactCount - contactSuccessCount);
        // Reports the settings group as that success sum and the combined count minus it. For
        // example, Wi-Fi 3 offered and 2 sent, plus ringtone 1 offered and 1 sent, reports 3
        // succeeded and 1 failed.
        statistics.setSettingsResult(wifiAndringToneCount,
                wifiCount+ringCount+wallpagerCount+alarmCount - wifiAndringToneCount);

        statistics.setImageResult(imageSuccessCount,
                imageCount - imageSuccessCount);
        statistics.setVideoResult(videoSuccessCount,
                videoCount - videoSuccessCount);
        statistics.setAppResult(apkCount, appCount - apkCount);
        statistics.setMusicResult(musicSuccessCount,
                musicCount - musicSuccessCount);
        statistics.setDocumentResult(ebookSuccessCount,
                ebookCount - ebookSuccessCount);
        // Sends the collected per-category results once the screen's rows are built.
        statistics.report();
        // Contacts, SMS and call log add their full total when at least one item succeeded, and 0
        // otherwise. Every other category adds its success count. Example: contact success 5 with
        // total 120, SMS success 0 with total 300, and 7 images gives 120 + 0 + 7 = 127.
        int successCount = ((contactSuccessCount == 0) ? 0
                : contactTotalNumber)
                + ((smsSuccessCount == 0) ? 0 : smsTotalNumber)
                + ((callLogSuccessCount == 0) ? 0 : callLogTotalNumber)
                + imageSuccessCount + videoSuccessCount + apkCount
                + ebookSuccessCount + musicSuccessCount
                + ringSuccessCount + wallpagerSuccessCount+wifiSuccessCount+alarmSuccessCount;

        // 显示count
        ((TextView) findViewById(R.id.send_finish_count_textview))
                .setText(getString(
                        R.string.activity_new_rec_finish_success_count,successCount));
        ((TextView) findViewById(R.id.send_finish_textview))
                .setText(R.string.rec_finish_ok);
        // Set only when a failure coincides with TransferSettings.paused. It selects a different
        // headline later, but only for a user stop.
        boolean retry = false;
        // Any failed row, or a user stop, switches the icon and background to the error look.
        // Whatever label this branch gives the OK button, the label ends as change_download, which
        // is set right after the branch.
        if (isSomeDataFailed || userStop) {
            rootLayout.setBackgroundResource(0);
            ((ImageView) findViewById(R.id.send_finish_icon)).setImageResource(R.drawable.transfer_finish_error);
            rootLayout.setBackgroundColor(getResources().getColor(R.color.finish_failed));
            // change okButton to 重新传输

             ((TextView) findViewById(R.id.btn_ok)).setText(
             R.string.retransfer_item);
             ((TextView) findViewById(R.id.send_finish_count_textview))
             .setText(R.string.send_failed_tips);
            ((TextView) findViewById(R.id.btn_ok)).setText(R.string.ok);
            ((TextView) findViewById(R.id.send_finish_textview))
                    .setText(R.string.receive_failed_msg);
            // A paused transfer gets its own failure message plus a system notification. An
            // exception from addNotification is only logged, so the rest of the screen still gets
            // set up.
            if (TransferSettings.getInstance().paused) {
                ((TextView) findViewById(R.id.send_finish_textview)).setText(R.string.receive_data_failed_msg);
                try {
                    CommonUtils.addNotification(null,getString(R.string.notification_tips_content_restored_failed),null);
                } catch (Exception e) {
                    TransferLog.logInfo("ReceiveFinishActivity", "[onClientGetReady][addNotication][Exception]" + e);
                }
                retry = true;
            }
        } else {
            // With no failed row, isTip picks the restore-success texts when a contacts, SMS, call
            // log or app row exists. Both branches log the same statistic event.
            if (isTip) {
                ((TextView) findViewById(R.id.send_finish_textview))
                        .setText(R.string.receive_data_restore_success_msg);
                ((TextView) findViewById(R.id.send_finish_count_textview)).setText(R.string.restore_finish_ok);
                StatHelper.logEvent("huanji_1008_12");
            }else {
                StatHelper.logEvent("huanji_1008_12");
            }
        }
        this.okButton.setText(R.string.change_download);
        // A user stop overrides the headline texts chosen above, whether or not anything failed;
        // retry swaps in the failed title instead.
        if (userStop) {
            ((TextView) findViewById(R.id.send_finish_textview)).setText(R.string.receive_data_finish_stop);
            ((TextView) findViewById(R.id.send_finish_count_textview)).setText(R.string.send_failed_tips);
            if (retry) {
                ((TextView) findViewById(R.id.send_finish_textview)).setText(R.string.receive_data_failed_title);
                ((TextView) findViewById(R.id.send_finish_count_textview)).setText(R.string.send_failed_tips);
            }
        }
        // Successful APKs make the export directory visible to the media scanner.
        if (apkCount > 0) {
            scanBackupDir();
        }
        boolean interruptedFinish = false;
        // On API 19 and above, any restored SMS suppresses both countdowns even when the
        // default-SMS check below is false, so the screen then waits for the user.
        if (Build.VERSION.SDK_INT >= 19 && smsSuccessCount>0) {
            interruptedFinish = true;
            // When DefaultSmsAppHelper reports this app as the default SMS app, it reads the
            // package it returns and starts the screen bound to the defaultSmsSet action.
            if (DefaultSmsAppHelper
                    .isDefaultSmsApp(this)) {
                String defaultApp = DefaultSmsAppHelper
                        .getDefaultSmsApp(this);
                Intent enterIntent = new Intent(
                        "com.qihoo360.transfer.intent.action.defaultSmsSet");
                // The SMS app saved before the restore is passed along so the receiving screen can
                // hand the role back to it.
                enterIntent.putExtra("savedSmsApp", defaultApp);
                // Started in a new task with an implicit action, so the handling activity is found
                // through its intent filter.
                enterIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(enterIntent);
            }
        }
        // resendCount is set to -1 so the first run of resendRunnable opens the dialog. Both
        // delays are 2000 ms so the result screen is visible first. Only one of the two runnables
        // is ever posted here.
        if (!interruptedFinish) {
            // 有失败项（wifi、铃声除外）时提示重传，否则倒计时后跳转到软件页
            boolean noFailedFile = true;
            for(int i = 0; i < finishedList.getItemCount(); i++){
                if(!finishedList.getItemAt(i).getResult() && !finishedList.getItemAt(i).getTitle().toString().equals(getString(R.string.title_wifi)) && !finishedList.getItemAt(i).getTitle().toString().equals(getString(R.string.title_ringtone))){
                    noFailedFile = false;
                    resendCount=-1;
                    handler.postDelayed(resendRunnable,2000);
                    break;
                }
            }
            if(noFailedFile) {
                autoReturnCountdown = -1;
                handler.postDelayed(autoReturnRunnable, 2000);
            }
        }
    }

    /**
     * Clears the notification first. Then, when TransferSettings is ready and APKs were received,
     * it shows the exit dialog instead of the default back behaviour; otherwise it leaves as
     * usual.
     */
    @Override
    public void onBackPressed() {
        CommonUtils.clearNotification();
        boolean interruptedFinish = false;
        if (TransferSettings.getInstance().ready && apkCount>0) {
            interruptedFinish = true;
            showExitDialog();
        }
        if (!interruptedFinish) {
            super.onBackPressed();
        }
    }

    // showexitdialog
    private void showExitDialog() {
        // Nothing is shown while the activity is already finishing; otherwise the dialog offers
        // the received-app screen and finishes this one either way.
        if (!isFinishing()) {
            QKAlertDialog.Builder alert = new QKAlertDialog.Builder(
                    this);
            alert.setTitle(getString(R.string.appflash_dia_title));
            // The message is formatted with apkCount, the number of APKs actually received.
            alert.setMessage(String.format(
                    getString(R.string.app_flash_receive_soft_content),
                    apkCount));
            alert.setPositiveButton(R.string.down_now,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            // This route opens ReceiveSoftActivity without the
                            // "ReceiveSoftActivity" extra, unlike the OK button and the
                            // auto-return path.
                            Intent leaveIntent2soft = new Intent();
                            leaveIntent2soft.setClass(
                                    ReceiveFinishActivity.this,
                                    ReceiveSoftActivity.class);
                            startActivity(leaveIntent2soft);
                            finishTransfer();
                        }
                    });
            alert.setNegativeButton(R.string.dialog_cancel,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            // Cancel also ends the screen through finishTransfer, so both buttons
                            // leave and reset the transfer state.
                            finishTransfer();
                        }
                    });

            QKAlertDialog dialog = alert.create();
            // Touching outside the dialog does not dismiss it. The cancel listener does nothing,
            // so a cancel only closes the dialog and keeps this screen.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                }
            });
            dialog.show();
        }
    }

    /**
     * Uses the same rule as the post-result check: a failed row other than Wi-Fi or ringtone means
     * retransfer. The matching countdown runnable is removed before leaving, so it cannot start a
     * second activity.
     */
    @Override
    public void onClick(View v) {
        boolean isTransfer = false;
        switch (v.getId()) {
            case R.id.btn_ok:
                for (int i = 0; i < finishedList.getItemCount(); i++) {
                    if (!finishedList.getItemAt(i).getResult() && !finishedList.getItemAt(i).getTitle().toString().equals(getString(R.string.title_wifi)) && !finishedList.getItemAt(i).getTitle().toString().equals(getString(R.string.title_ringtone))) {
                        isTransfer = true;
                        break;
                    }
                }
                Intent leaveIntent = new Intent();

                if (isTransfer) {
                    handler.removeCallbacks(resendRunnable);
                    // The manual retransfer opens ReceiveDataActivity without the "isResend" extra
                    // that resendTransfer adds.
                    leaveIntent.setClass(this,
                            ReceiveDataActivity.class);
                } else {
                    handler.removeCallbacks(autoReturnRunnable);
                    leaveIntent.setClass(this,
                            ReceiveSoftActivity.class);
                    // The boolean extra, keyed by the target class's name, marks arrival from this
                    // screen, as returnToSoftActivity also does.
                    leaveIntent.putExtra("ReceiveSoftActivity", true);
                }
                if(apkCount>0){
                }
                startActivity(leaveIntent);
                // Resets RecoverStore and the active handlers before finishing, so the next screen
                // starts without the sessions counted here.
                finishTransfer();
                break;

        }
    }

    //重新传输
    private void resendTransfer() {
        // Logs the current resendCount, then opens ReceiveDataActivity with isResend set to true
        // and ends this screen through finishTransfer.
        TransferLog.logInfo("ResentTAG", "[Resend][resendBtnClick][Count]"+resendCount);
        Intent leaveIntent = new Intent();
        leaveIntent.putExtra("isResend", true);
        leaveIntent.setClass(this,
                ReceiveDataActivity.class);
        startActivity(leaveIntent);
        finishTransfer();
    }

    /**
     * Target of the auto-return countdown. It removes any queued tick before starting
     * ReceiveSoftActivity with the arrival extra and finishing.
     */
    private void returnToSoftActivity() {
        Intent leaveIntent2soft = new Intent();
        handler.removeCallbacks(autoReturnRunnable);
        
        leaveIntent2soft.setClass(ReceiveFinishActivity.this,
                ReceiveSoftActivity.class);
        leaveIntent2soft.putExtra("ReceiveSoftActivity", true);
        startActivity(leaveIntent2soft);
        finishTransfer();
    }

    /**
     * Destroys the AcceptSessionPresenter session before asking about reconnecting. The positive
     * button resends and finishes, while negative and cancel only stop the pending runnable. If
     * the activity is finishing, the dialog is never shown and resendCount stays -1.
     */
    private void showResendDialog(){
        AcceptSessionPresenter.getInstance().destroy("ResentTAG");
        resendButtonText = getString(R.string.connect_reconnect_positive_rec_btn);
        QKAlertDialog.Builder builder = new QKAlertDialog.Builder(this);
        builder.setTitle(getString(R.string.dia_autoinstall_warring));
        builder.setMessage(getString(R.string.connect_reconnect_rec_msg));
        builder.setPositiveButton(R.string.erase_ok,new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                handler.removeCallbacks(resendRunnable);
                resendTransfer();
                finish();
            }
        });
        builder.setNegativeButton(R.string.cancel,new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                handler.removeCallbacks(resendRunnable);
            }
        });
        // The dialog is stored in a field because resendRunnable reaches its buttons after this
        // method returns.
        resendDialog = builder.create();
        resendDialog.setCanceledOnTouchOutside(false);
        resendDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                handler.removeCallbacks(resendRunnable);
            }
        });
        if (!isFinishing()) {
            resendDialog.show();
            // After show(), the count is set to 5 and the runnable is reposted immediately. Since
            // 5 is neither -1 nor 0, that run just labels and enables the positive button.
            resendCount=5;
            handler.removeCallbacks(resendRunnable);
            handler.post(resendRunnable);
        }
    }

    /**
     * 打开相册
     *
     * @param isSuccess
     */
    private void openImageResult(boolean isSuccess) {
        if (!isSuccess) {
            showFailureToast(false);
            return;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setType("vnd.android.cursor.dir/image");
            startActivityForResult(intent, 0);
        } catch (Exception e) {
            try {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(intent, 0);
            } catch (Exception e1) {
                Toast.makeText(this, R.string.image_receive_toast_msg, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * 打开视频资源管理器
     *
     * @param isSuccess
     */
    private void openVideoResult(boolean isSuccess) {
        if (!isSuccess) {
            showFailureToast(false);
            return;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setType("vnd.android.cursor.dir/video");
            startActivityForResult(intent, 0);
        } catch (Exception e) {
            try {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("video/*");
                startActivityForResult(intent, 0);
            } catch (Exception e1) {
                Toast.makeText(this, R.string.video_receive_toast_msg, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * 打开通讯录
     *
     * @param isSuccess
     */
    private void openContactsResult(boolean isSuccess) {
        // Contacts count as restored data, so a failure uses the restore variant of the toast.
        // Success views the contacts content URI, and the toast is shown if starting it throws.
        if (!isSuccess) {
            showFailureToast(true);
            return;
        }
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Contacts.People.CONTENT_URI);
            startActivityForResult(intent, 0);
        } catch (Exception e) {
            Toast.makeText(this, R.string.contacts_receive_toast_msg, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 打开wifi设置
     *
     * @param isSuccess
     */
    private void openWifiSettingsResult(boolean isSuccess) {
        // Wi-Fi failures also use the restore variant. Success opens the system Wi-Fi settings
        // screen.
        if (!isSuccess) {
            showFailureToast(true);
            return;
        }
        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
        startActivityForResult(intent, 0);
    }


    /**
     * 提示壁纸接收结果
     *
     * @param isSuccess
     */
    private void showWallpaperResult(boolean isSuccess) {
        // A successful wallpaper row only shows an informational toast; nothing is launched.
        if (!isSuccess) {
            showFailureToast(false);
            return;
        }
        Toast.makeText(this, getString(R.string.wallpaper_receive_toast_msg), Toast.LENGTH_LONG).show();

    }

    /**
     * 提示来电铃声设置路径
     *
     * @param isSuccess
     */
    private void showRingtoneResult(boolean isSuccess) {
        // A successful ringtone row only shows the ringtone toast; failures use the non-restore
        // variant.
        if (!isSuccess) {
            showFailureToast(false);
            return;
        }
        Toast.makeText(this, getString(R.string.rington_receive_toast_msg), Toast.LENGTH_LONG).show();
    }

    /**
     * 打开信息
     *
     * @param isSuccess
     */
    private void openSmsResult(boolean isSuccess) {
        // SMS failures use the restore variant. Success starts the messaging app through
        // ACTION_MAIN with the mms-sms type in a new task, and the toast is shown if starting it
        // throws.
        if (!isSuccess) {
            showFailureToast(true);
            return;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setType("vnd.android-dir/mms-sms");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivityForResult(intent, 0);
        } catch (Exception e) {
            Toast.makeText(this, R.string.sms_receive_toast_msg, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 打开通讯录通话记录
     *
     * @param isSuccess
     */
    private void openCallLogResult(boolean isSuccess) {
        // Call-log failures use the restore variant. Success views the calls directory type and
        // falls back to a toast if starting it throws.
        if (!isSuccess) {
            showFailureToast(true);
            return;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setType("vnd.android.cursor.dir/calls");
            startActivityForResult(intent, 0);
        } catch (Exception e) {
            Toast.makeText(this, R.string.calllog_receive_toast_msg, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 提示音乐存放路径
     *
     * @param isSuccess
     */
    private void showMusicResult(boolean isSuccess) {
        // The music toast string is formatted with the music directory path so the user can see
        // where files were saved.
        if (!isSuccess) {
            showFailureToast(false);
            return;
        } else {
            Toast.makeText(this, getString(R.string.music_receive_toast_msg, StorageManager2.getMusicDir().getPath()), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 打开应用
     *
     * @param isSuccess
     */
    private void openAppResult(boolean isSuccess) {
        // Unlike the other row handlers, it continues after the failure toast. Both outcomes start
        // ReceiveSoftActivity with "startIt" set to true. On success the extra toast appears only
        // when RecoverUtils.isSupported() is true.
        if (!isSuccess) {
            showFailureToast(true);
        } else {
            if (RecoverUtils.isSupported() && isSuccess) {
                Toast.makeText(this, R.string.app_root_succeed_toast_msg, Toast.LENGTH_LONG).show();
            }
        }
        Intent restartIntent = new Intent(this, ReceiveSoftActivity.class);
        restartIntent.putExtra("startIt", true);
        startActivity(restartIntent);
    }

    /**
     * 打开应用
     */
    private void openSoftActivity() {
        // Opens ReceiveSoftActivity with no extras and keeps this screen open underneath.
        Intent restartIntent = new Intent();
        restartIntent.setClass(this, ReceiveSoftActivity.class);
        startActivity(restartIntent);
    }

    /**
     * 提示电子书存放路径
     *
     * @param isSuccess
     */
    private void showEbookResult(boolean isSuccess) {
        // The ebook toast string is formatted with the books directory path.
        if (!isSuccess) {
            showFailureToast(false);
            return;
        } else {
            Toast.makeText(this, getString(R.string.ebook_receive_toast_msg, StorageManager2.getBooksDir().getPath()), Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Common exit for every navigation away from this screen: it resets RecoverStore and clears
     * the StorageManager2 active handlers before finish().
     */
    private void finishTransfer() {
        RecoverStore.getInstance().reset();
        StorageManager2.clearActiveHandlers();
        finish();
    }

    /**
     * A user stop always shows the receive-failed message. Otherwise isRestore picks the
     * recover-failed message, and the row handlers pass true for contacts, SMS, call log, Wi-Fi
     * and app rows.
     */
    private void showFailureToast(boolean isRestore) {
        if (userStop) {
            Toast.makeText(this, R.string.receive_failed_toast_msg, Toast.LENGTH_LONG).show();
        } else {
            if (isRestore) {
                Toast.makeText(this, R.string.recover_failed_toast_msg, Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(this, R.string.receive_failed_toast_msg, Toast.LENGTH_LONG).show();
            }
        }
    }
}
