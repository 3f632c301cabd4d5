/*
 * Lets the user pick which data categories to send to the connected phone, then starts
 * SendDataActivity. onCreate resets shared transfer flags, builds eight category rows with counts
 * from the data provider, disables them, shows a loading dialog and starts watching the connection
 * session. The first onResume polls TaskManager every 500 ms until loading is done.
 * applyLoadedData then refreshes counts, sets check states and fills SendDataCenter, either fresh
 * or, when TransferSettings.sorted is set, by matching items against paths kept by DataSender.
 * Check clicks toggle rows or open FileBrowserActivity, whose result updates the row, and any
 * connection loss ends in a dialog that finishes the activity.
 */
package com.qihoo360.transfer.sdk.module.ui.activity.newstyle.oldphone;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.qihoo360.i.a.LoaderFragmentActivity;
import com.qihoo360.transfer.R;
import com.qihoo360.transfer.sdk.core.chainton.nearfield.dao.NioUserInfo;
import com.qihoo360.transfer.sdk.core.chainton.wifi.dao.ApShareCircleInfo;
import com.qihoo360.transfer.sdk.module.ui.activity.FileBrowserActivity;
import com.qihoo360.transfer.sdk.module.ui.activity.newstyle.permission.PermissionActivity;
import com.qihoo360.transfer.sdk.module.ui.view.XUIImageCheck;
import com.qihoo360.transfer.sdk.util.util.MimeTypeUtils.MimeType.Category;
import com.qihoo360.transfer.sdk.util.widget.ImmersiveView;
import com.qihoo360.transfer.sdk.util.widget.TopNavigationT1Bar;
import com.qiku.android.app.QKAlertDialog;
import com.qiku.android.widget.QkProgressView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import beltaza.FeatureSwitch;
import beltaza.AppInfo2;
import beltaza.TaskManager;
import beltaza.ConnectSessionPresenter;
import beltaza.ConnectContract;
import beltaza.SelectableItem;
import beltaza.FlashAppAdMarker;
import beltaza.MediaFolder;
import beltaza.DataSender;
import beltaza.TransferFacade;
import beltaza.DebugFlags;
import beltaza.TransferLog;
import beltaza.NetworkItemBase;
import beltaza.AudioItem;
import beltaza.PermissionChecker;
import beltaza.RingtoneRecoverItem;
import beltaza.AppSettings;
import beltaza.SendDataCenter;
import beltaza.RecoverManager2;
import beltaza.FileSizeUtils;
import beltaza.StatHelper;
import beltaza.CommonDialog;
import beltaza.TransferManager;
import beltaza.TransferSettings;
import beltaza.StorageManager2;
import beltaza.VideoItem;
import beltaza.WallpaperRecoverItem;
import beltaza.WifiRecoverItem;

/**
 * Handles three kinds of callbacks: View clicks for the send button, check clicks from the
 * category rows, and permission results from PermissionChecker.
 */
@SuppressLint("NewApi")
public class SendChooseDataActivity extends LoaderFragmentActivity implements OnClickListener, XUIImageCheck.OnCheckClickListener, PermissionChecker.PermissionCallback {

    
    /**
     * Public and static, so it outlives this instance. It is set to the document row's total just
     * before the document browser opens.
     */
    public static int documentCount = 0;
    
    private TopNavigationT1Bar topNavBar;
    /**
     * Each XUIImageCheck is the check widget inside one category row, found through the row's id
     * and then R.id.imagecheck. onCheckClick tells rows apart by the id of the widget's parent.
     */
    private XUIImageCheck contactCheck = null;
    private XUIImageCheck smsCheck = null;
    private XUIImageCheck callLogCheck = null;
    private XUIImageCheck imageCheck = null;
    private XUIImageCheck videoCheck = null;
    private XUIImageCheck ebookCheck = null;
    private XUIImageCheck appCheck = null;
    private XUIImageCheck musicCheck = null;

    /**
     * Disabled until at least one row is checked. Its text shows the selected size and a time
     * estimate built by updateSendSizeText.
     */
    private Button sendButton = null;
    /**
     * Shown while data loads. It is dismissed once the loaded data has been applied, and
     * cancelling it with back runs onBackPressed.
     */
    private QKAlertDialog loadingDialog;
    /**
     * Kept so that a second disconnect does not stack a new dialog and so that onDestroy can
     * dismiss it.
     */
    private CommonDialog disconnectDialog;
    
    /**
     * Overlays on the contact, SMS and call-log rows. They stay hidden unless onPermissionResult
     * lists the matching code.
     */
    private View contactNoPermission = null;
    private View smsNoPermission = null;
    private View callLogNoPermission = null;
    
    /**
     * Created in onCreate before the first onResume, which sets this activity as its callback and
     * rechecks permissions on every resume.
     */
    private PermissionChecker presenter;
    
    /**
     * Makes sure the card-load poll and the first sync run once per instance, not on every return
     * from the browser or permission screens.
     */
    private boolean firstResume = true;
    /**
     * Mirrors TaskManager.getResendLoading at the time loading was last checked. It is still false
     * while initViews runs in onCreate.
     */
    private boolean cardLoaded = false;
    
    /**
     * Every disconnect callback (user, exception, server) leads to the same dialog. Session,
     * search, circle and connect events are ignored. It is registered in watchConnection and
     * removed in onDestroy.
     */
    private ConnectContract.ConnectView connectionListener = new ConnectContract.ConnectView() {
        
        @Override
        public void onSessionClosed() {
            
        }
        
        @Override
        public void onUserDisconnected() {
            onConnectionLost();
        }
        
        @Override
        public void onExceptionDisconnected() {
            onConnectionLost();
        }
        
        @Override
        public void onServerDisconnected() {
            onConnectionLost();
        }
        
        @Override
        public void onSessionAborted() {
        }
        
        @Override
        public void onSearchError(String ipAddress) {
        }
        
        @Override
        public void onCircleFound(ApShareCircleInfo circleInfo) {
        }
        
        @Override
        public void onUserConnected(NioUserInfo userInfo) {
        }
    };
    
    /**
     * Sent from the background load thread in loadSelectedItems. arg1 carries the image flag and
     * arg2 the app flag, each as 1 or 0.
     */
    private static final int MSG_LOAD_RESULT = 1001;
    
    /**
     * The no-argument Handler binds to the looper of the creating thread, the main thread for an
     * activity. Posted Runnables such as cardLoadPoll also pass through dispatchMessage with what
     * left at 0, so the switch skips them and super.dispatchMessage runs them.
     */
    private Handler uiHandler = new Handler() {
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case MSG_LOAD_RESULT: {
                    // Runs on the main thread, so applyLoadResult may touch views even though the
                    // flags were computed on a worker thread.
                    applyLoadResult(msg.arg1 == 1, msg.arg2 == 1);
                    break;
                }
            }
            // Must still be called so that posted Runnables run. Without it the card-load poll
            // would never fire.
            super.dispatchMessage(msg);
        }
    };
    
    /**
     * Polls TaskManager every 500 ms until it reports loaded, then applies the data on the UI
     * thread. onDestroy removes any pending poll through removeCallbacksAndMessages.
     */
    private Runnable cardLoadPoll = new Runnable() {
        @Override
        public void run() {
            if (DebugFlags.DEBUG) {
                TransferLog.logWarn("Send", "load card ...");
            }
            // The same Runnable instance is reposted, so at most one poll is pending at a time.
            if (!TaskManager.getInstance().getResendLoading()) {
                uiHandler.postDelayed(cardLoadPoll, 500L);
            } else {
                // Set before applyLoadedData, so anything it calls sees the loaded state.
                cardLoaded = true;
                TransferLog.logWarn("Send", "load card ...  done");
                applyLoadedData();
            }
        }
    };
    
    /**
     * The order matters: shared flags are reset before initViews reads counts, rows exist before
     * the dialog and connection watch, and the presenter exists before onResume uses it.
     * watchConnection may show the disconnect dialog straight away.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImmersiveView.setImmerseOn(this);
        setContentView(R.layout.activity_send_choose_data);
        // Drops the window background drawable so only the layout's own drawing shows.
        getWindow().setBackgroundDrawable(null);
        
        resetTransferState();
        initViews();
        startLoading();
        watchConnection();
        initPresenter();
        
        StatHelper.logEvent("huanji_1001_0");
    }
    
    /**
     * Runs after onCreate and again after the file browser or permission screen returns. The work
     * guarded by firstResume happens once, and the button state, app flash flag and permission
     * check are refreshed every time.
     */
    @Override
    protected void onResume() {
        super.onResume();
        
        // A prepared SendDataCenter means an earlier selection was packaged. It is wiped and the
        // flag cleared, so this screen starts again from an empty selection.
        if (SendDataCenter.getInstance().isPrepared()) {
            SendDataCenter.getInstance().resetAll();
            SendDataCenter.getInstance().setPrepared(false);
            
            // The send-seconds string takes a size text and a number of seconds. Here it shows a
            // zero size and 0 seconds.
            String kbText = String.format(getString(R.string.send_main_btn_send_second), "0.0M", 0);
            ((Button) findViewById(R.id.btn_send)).setText(kbText);
        }
        
        if (firstResume) {
            firstResume = false;
            startCardLoad();
            if (!TransferSettings.getInstance().sorted) {
                // Pushes the current contact, SMS and call-log checks into SendDataCenter. In
                // sorted mode restoreCheckedStates does this later instead.
                syncCheckedToTransfer();
            }
            updateSendSizeText();
        }
        updateSendButton();
        // The app row's flash state follows TransferSettings.exported, which resetTransferState
        // cleared in onCreate.
        appCheck.setFlashEnable(TransferSettings.getInstance().exported);

        presenter.setCallback(this);
        // Rerun on each resume, so returning from PermissionActivity updates the no-permission
        // overlays.
        presenter.checkPermissions();
    }
    
    /**
     * Stops startSendActivity from launching a second SendDataActivity, for example when a resend
     * and a button tap race. It is cleared in onStop.
     */
    private boolean isSending = false;
    
    @Override
    protected void onStop() {
        isSending = false;
        super.onStop();
    }
    
    /**
     * Dismisses the dialog before its window goes away and detaches the session listener. It also
     * drops every pending poll and load message so no callback reaches the torn-down rows, then
     * swaps in an empty layout before the superclass teardown.
     */
    @Override
    protected void onDestroy() {
        if (disconnectDialog != null && disconnectDialog.isShowing()) {
            disconnectDialog.dismiss();
        }
        unwatchConnection();
        AppSettings.getInstance().clear();
        uiHandler.removeCallbacksAndMessages(null);
        setContentView(R.layout.activity_null);
        super.onDestroy();
    }
    
    /**
     * The widget's parent id selects the row. Rows with a zero total are ignored, except the
     * document row, which always opens the browser. Contact, SMS and call-log rows toggle in place
     * and resync SendDataCenter. Image, video, app and music rows with items open
     * FileBrowserActivity, and onActivityResult later updates them.
     */
    @Override
    public void onCheckClick(XUIImageCheck view) {
        int parentId = ((View) view.getParent()).getId();
        if (view.getAllCount() == 0 && parentId != R.id.xuiic_bookmarks) {
            return;
        }
        if (parentId == R.id.xuiic_contact) {
            contactCheck.setCheck(!contactCheck.getCheck());
            syncCheckedToTransfer();
            StatHelper.logEvent("huanji_1001_2");
        } else if (parentId == R.id.xuiic_message) {
            smsCheck.setCheck(!smsCheck.getCheck());
            syncCheckedToTransfer();
            StatHelper.logEvent("huanji_1001_3");
        } else if (parentId == R.id.xuiic_call_records) {
            callLogCheck.setCheck(!callLogCheck.getCheck());
            syncCheckedToTransfer();
            StatHelper.logEvent("huanji_1001_4");
        } else if (parentId == R.id.xuiic_image) {
            if (imageCheck.getAllCount() == 0) {
                imageCheck.setCheck(!imageCheck.getCheck());
            } else {
                openFileBrowser(Category.IMAGE);
            }
            StatHelper.logEvent("huanji_1001_7");
        } else if (parentId == R.id.xuiic_video) {
            if (videoCheck.getAllCount() == 0) {
                videoCheck.setCheck(!videoCheck.getCheck());
            } else {
                openFileBrowser(Category.VIDEO);
            }
            StatHelper.logEvent("huanji_1001_8");
        } else if (parentId == R.id.xuiic_bookmarks) {
            // Saved before the browser starts, so the current document total is available through
            // the static field while it runs.
            documentCount = ebookCheck.getAllCount();
            openFileBrowser(Category.DOCUMENT);
            StatHelper.logEvent("huanji_1001_9");
        } else if (parentId == R.id.xuiic_app) {
            if (appCheck.getAllCount() == 0) {
                appCheck.setCheck(!appCheck.getCheck());
            } else {
                openFileBrowser(Category.APK);
                
            }
            StatHelper.logEvent("huanji_1001_6");
        } else if (parentId == R.id.xuiic_music) {
            if (musicCheck.getAllCount() == 0) {
                musicCheck.setCheck(!musicCheck.getCheck());
            } else {
                openFileBrowser(Category.AUDIO);
            }
            StatHelper.logEvent("huanji_1001_5");
        }
        // Runs after every branch. For rows that open the browser it reflects the state before the
        // browser returns, and onActivityResult refreshes the size text again.
        updateSendButton();
        updateSendSizeText();
    }
    
    /**
     * Also reached when the loading dialog is cancelled. It tears down the transfer controller
     * before closing so the connection is not left open.
     */
    @Override
    public void onBackPressed() {
        releaseTransferClient("SendChooseDataActivity.onBackPressed");
        finish();
    }
    
    /**
     * Only the send button is handled. sendSelected may start SendDataActivity and finish this
     * one, and the marker and stat calls still run afterwards because finish does not stop the
     * current method.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_send) {
            sendSelected();
            FlashAppAdMarker.markFlashApps();
            StatHelper.logEvent("huanji_1001_1");
            StatHelper.logEvent("huanji_1008_7");
        }
    }

    /**
     * Listens only while the session is live and belongs to the current circle. Otherwise the
     * disconnect dialog appears at once, during onCreate.
     */
    private void watchConnection() {
        if (!ConnectSessionPresenter.getInstance().isSessionEnded() && ConnectSessionPresenter.getInstance().isCurrentCircle()) {
            ConnectSessionPresenter.getInstance().setView(connectionListener);
        } else {
            onConnectionLost();
        }
    }

    private void unwatchConnection() {
        ConnectSessionPresenter.getInstance().removeView(connectionListener);
    }

    private void onConnectionLost() {
        showDisconnectDialog(SendChooseDataActivity.this);
    }
    
    /**
     * The session is destroyed on every call, even when a dialog is already showing. A new dialog
     * is built only if none is visible. Its single button, an outside touch and back all finish
     * the activity.
     */
    private void showDisconnectDialog(final Context context) {
        ConnectSessionPresenter.getInstance().destroy("SendChooseDataActivity handleDisconnectException");
        if (disconnectDialog == null || !disconnectDialog.isShowing()) {
            CommonDialog.Builder builder = new CommonDialog.Builder(context);
            builder.hideNegativeButton();
            builder.setIcon(R.drawable.common_dialog_tip_alert);
            builder.setTitle(context.getString(R.string.common_dialog_title));
            builder.setMessage(context.getString(R.string.choose_data_disconnect_desc));
            builder.setDescription(context.getString(R.string.scan_dialog_content_known));
            builder.setButtonListener(new CommonDialog.OnButtonClickListener() {
                
                @Override
                public void onPositiveClick(DialogInterface dialog) {
                    dialog.dismiss();
                    finish();
                }
                
                @Override
                public void onNegativeClick(DialogInterface dialog) {
                    dialog.dismiss();
                    finish();
                }
            });
            disconnectDialog = builder.create();
            // An outside tap cancels the dialog, which runs the cancel listener and finishes the
            // activity, the same as pressing the button.
            disconnectDialog.setCanceledOnTouchOutside(true);
            disconnectDialog.setOnCancelListener(new OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    finish();
                }
            });
            disconnectDialog.show();
        }
    }
    
    /**
     * Clears the cancel and export flags, the wallpaper flag, storage state and DataSender's
     * category cache. TransferSettings.sorted is left as is, and it decides later whether the
     * selection is built fresh or restored.
     */
    private void resetTransferState() {
        TransferSettings.getInstance().cancelRequested = false;
        TransferSettings.getInstance().exported = false;
        if (TransferSettings.getInstance().sorted) {
            TransferSettings.getInstance().exported = false;
        }
        AppSettings.wallpaperEnabled = false;
        StorageManager2.resetAll();
        DataSender.releaseCategoryCache();
    }
    
    /**
     * Skips the dialog when the activity is already going away, since showing a dialog on a dead
     * window would fail.
     */
    private void startLoading() {
        if (!isFinishing() && !isActivityDestroyed()) {
            showProgressDialog();
        }
    }
    
    private void initPresenter() {
        presenter = new PermissionChecker();
    }
    
    /**
     * Builds each row the same way: find the container, take its check widget, set label, icon,
     * listener and counts. Every row is then disabled until loading finishes. The right-hand nav
     * text starts empty and unclickable and becomes the rescan trigger in enableRescan.
     */
    private void initViews() {
        String kbText = String.format(getString(R.string.send_main_btn_send_second), "0.0M", 0);
        sendButton = (Button) findViewById(R.id.btn_send);
        sendButton.setEnabled(false);
        sendButton.setOnClickListener(this);
        sendButton.setText(kbText);
        
        topNavBar = (TopNavigationT1Bar) findViewById(R.id.top_navigation_bar);
        topNavBar.getLeftView().setImageResource(R.drawable.top_navigation_bar_icon_back_layer);
        // The back arrow releases the transfer controller and closes, the same path as the back
        // key.
        topNavBar.getLeftView().setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                releaseTransferClient("mTopNavigationBar.pressBack");
                finish();
            }
        });
        topNavBar.getTitleView().setText(getResources().getString(R.string.send_activity_title));
        topNavBar.getRightText().setText("");
        topNavBar.getRightText().setClickable(false);
        // Only clickable after enableRescan. It asks TaskManager to load again, shows the dialog
        // and restarts polling, which disables this control again until the data is applied.
        topNavBar.getRightText().setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                TaskManager.getInstance().startLoading();
                showProgressDialog();
                startCardLoad();
            }
        });
        
        // 通讯录
        contactCheck = (XUIImageCheck) findViewById(R.id.xuiic_contact).findViewById(R.id.imagecheck);
        ((TextView) findViewById(R.id.xuiic_contact).findViewById(R.id.textview)).setText(R.string.title_contact);
        contactCheck.setImageBackgroundResource(R.drawable.imagecheck_contact);
        contactCheck.setListener(this);
        // For contacts, SMS and call logs the selected count starts equal to the total, so a row
        // reads as all selected. For example, 250 contacts give 250 of 250.
        int contactNum = TransferFacade.getInstance().getDataProvider().getContactCount(this);
        contactCheck.setAllCount(contactNum);
        contactCheck.setSelectedCount(contactNum);
        if (contactNum > 0 && cardLoaded) {
            contactCheck.setCheck(true);
        }
        
        contactNoPermission = findViewById(R.id.xuiic_contact).findViewById(R.id.no_permission);
        // Each overlay opens PermissionActivity. On return, onResume reruns the permission check
        // and updates the overlays.
        contactNoPermission.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                PermissionActivity.launch(SendChooseDataActivity.this, true);
            }
        });
        
        // 短信/彩信
        smsCheck = (XUIImageCheck) findViewById(R.id.xuiic_message).findViewById(R.id.imagecheck);
        ((TextView) findViewById(R.id.xuiic_message).findViewById(R.id.textview)).setText(R.string.title_sms);
        smsCheck.setImageBackgroundResource(R.drawable.imagecheck_sms);
        smsCheck.setListener(this);
        int smsNum = TransferFacade.getInstance().getDataProvider().getSmsCount(this);
        smsCheck.setAllCount(smsNum);
        smsCheck.setSelectedCount(smsNum);
        if (smsNum > 0 && cardLoaded) {
            smsCheck.setCheck(true);
        }
        
        smsNoPermission = findViewById(R.id.xuiic_message).findViewById(R.id.no_permission);
        smsNoPermission.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                PermissionActivity.launch(SendChooseDataActivity.this, true);
            }
        });
        
        // 通话日志
        callLogCheck = (XUIImageCheck) findViewById(R.id.xuiic_call_records).findViewById(R.id.imagecheck);
        ((TextView) findViewById(R.id.xuiic_call_records).findViewById(R.id.textview)).setText(R.string.title_calllog);
        callLogCheck.setImageBackgroundResource(R.drawable.imagecheck_calllog);
        callLogCheck.setListener(this);
        int callLogNum = TransferFacade.getInstance().getDataProvider().getCallLogCount(this);
        callLogCheck.setAllCount(callLogNum);
        callLogCheck.setSelectedCount(callLogNum);
        if (callLogNum > 0 && cardLoaded) {
            callLogCheck.setCheck(true);
        }
        
        callLogNoPermission = findViewById(R.id.xuiic_call_records).findViewById(R.id.no_permission);
        callLogNoPermission.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                PermissionActivity.launch(SendChooseDataActivity.this, true);
            }
        });
        
        // 图片
        imageCheck = (XUIImageCheck) findViewById(R.id.xuiic_image).findViewById(R.id.imagecheck);
        ((TextView) findViewById(R.id.xuiic_image).findViewById(R.id.textview)).setText(R.string.title_image);
        imageCheck.setImageBackgroundResource(R.drawable.imagecheck_image);
        imageCheck.setListener(this);
        int imageNum = TransferFacade.getInstance().getDataProvider().getImageCount(this);
        // For images the total comes from getAllImageCount while the selected count comes from
        // getImageCount, so the two can differ.
        int imageGroupSize = TransferFacade.getInstance().getDataProvider().getAllImageCount(this);
        imageCheck.setAllCount(imageGroupSize);
        imageCheck.setSelectedCount(imageNum);
        imageCheck.setCategory(Category.IMAGE);
        // When TaskManager already reports loaded data and images exist, the image row starts
        // unchecked. updateCheckStates and loadSelectedItems set it later.
        if (imageNum > 0 && TaskManager.getInstance().getResendLoading()) {
            imageCheck.setCheck(false);
        }
        
        // 视频
        videoCheck = (XUIImageCheck) findViewById(R.id.xuiic_video).findViewById(R.id.imagecheck);
        ((TextView) findViewById(R.id.xuiic_video).findViewById(R.id.textview)).setText(R.string.title_video);
        videoCheck.setImageBackgroundResource(R.drawable.imagecheck_video);
        videoCheck.setListener(this);
        int videoNum = TransferFacade.getInstance().getDataProvider().getVideoCount(this);
        TransferLog.logInfo("videoCount", "videoCount = " + videoNum);
        videoCheck.setAllCount(videoNum);
        videoCheck.setSelectedCount(videoNum);
        videoCheck.setCategory(Category.VIDEO);
        
        // 电子书
        ebookCheck = (XUIImageCheck) findViewById(R.id.xuiic_bookmarks).findViewById(R.id.imagecheck);
        ((TextView) findViewById(R.id.xuiic_bookmarks).findViewById(R.id.textview)).setText(R.string.title_ebook);
        ebookCheck.setImageBackgroundResource(R.drawable.imagecheck_ebook);
        ebookCheck.setListener(this);
        // Fixed at 1000 for now. refreshCounts replaces it with the real document count once
        // loading is done.
        ebookCheck.setAllCount(1000);
        ebookCheck.setSelectedCount(1000);
        
        // 应用
        appCheck = (XUIImageCheck) findViewById(R.id.xuiic_app).findViewById(R.id.imagecheck);
        ((TextView) findViewById(R.id.xuiic_app).findViewById(R.id.textview)).setText(R.string.title_app);
        appCheck.setImageBackgroundResource(R.drawable.imagecheck_app);
        appCheck.setListener(this);
        int appNum = TransferFacade.getInstance().getDataProvider().getAppCount(this);
        appCheck.setAllCount(appNum);
        appCheck.setSelectedCount(appNum);
        
        // 音乐
        musicCheck = (XUIImageCheck) findViewById(R.id.xuiic_music).findViewById(R.id.imagecheck);
        ((TextView) findViewById(R.id.xuiic_music).findViewById(R.id.textview)).setText(R.string.title_music);
        musicCheck.setImageBackgroundResource(R.drawable.imagecheck_music);
        musicCheck.setListener(this);
        int musicNum = TransferFacade.getInstance().getDataProvider().getMusicCount(this);
        musicCheck.setAllCount(musicNum);
        musicCheck.setSelectedCount(musicNum);
        
        // All rows stay inert until applyLoadedData enables them, so clicks cannot act on counts
        // that are still loading.
        setItemsEnabled(false);

        musicCheck.setCategory(Category.AUDIO);
        
        //此页面显示的时候埋点
        StatHelper.logEventProperty("hjsq","choosedata","show",null,null);
    }
    
    /**
     * Runs on the main thread once TaskManager reports loaded. In non-sorted mode the selection is
     * built synchronously, so button, size text, auto-resend and dialog dismissal happen here. In
     * sorted mode those steps wait for applyLoadResult after the worker thread.
     */
    private void applyLoadedData() {
        registerSendSources();
        setItemsEnabled(true);
        
        refreshCounts();
        updateCheckStates();
        loadSelectedItems();
        
        if (!TransferSettings.getInstance().sorted) {
            updateSendButton();
            updateSendSizeText();
            // With the resend extra set and something selected, sending starts without user input.
            // sendSelected finishes this activity.
            if (getIntent().getBooleanExtra("resend", false) && sendButton.isEnabled()) {
                TransferLog.logInfo("SendDataActivity", "[resend]");
                sendSelected();
            }
            // Checked before dismissing because the dialog may already be gone or the activity may
            // be finishing after the resend above.
            if (loadingDialog != null  &&  loadingDialog.isShowing() && !SendChooseDataActivity.this.isFinishing()) {
                loadingDialog.dismiss();
            }
        }
        
        if (!TransferSettings.getInstance().sorted) {
            enableRescan();
        }
    }
    
    /**
     * Only in non-sorted mode. Wallpaper and ringtone items are always registered. The Wi-Fi item
     * is registered only when a Wi-Fi config file exists on storage.
     */
    private void registerSendSources() {
        if (!TransferSettings.getInstance().sorted) {
            RecoverManager2 transferData = RecoverManager2.getInstance();
            transferData.register(new WallpaperRecoverItem());
            transferData.register(new RingtoneRecoverItem());
            File wifiFile = StorageManager2.getWifiConfFile();
            if (wifiFile != null && wifiFile.exists()) {
                TransferLog.logInfo("SendDataActivity", "wifi文件存在，添加到发送列表");
                transferData.register(new WifiRecoverItem());
            }
        }
    }
    
    /**
     * Creates a dialog only when none is showing, so repeated rescans do not stack dialogs. An
     * outside touch does not close it, but back cancels it into onBackPressed.
     */
    private void showProgressDialog() {
        if (loadingDialog == null || !loadingDialog.isShowing()) {
            LayoutInflater inflater = LayoutInflater.from(this);
            View layout = inflater.inflate(R.layout.dialog_progressview, null);
            QkProgressView progressView = (QkProgressView) layout.findViewById(R.id.circle_progress);
            TextView textView = (TextView) layout.findViewById(R.id.circular_progress_text);
            textView.setText(getResources().getString(R.string.send_main_loading));
            progressView.start();
            loadingDialog = new QKAlertDialog.Builder(this)
                    .setView(layout).create();
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.setOnCancelListener(new OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    onBackPressed();
                }
            });
            loadingDialog.show();
        }
    }
    
    /**
     * isDestroyed exists only from API 17. On older systems this reports false, leaving
     * isFinishing as the only guard.
     */
    private boolean isActivityDestroyed() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return isDestroyed();
        } else {
            return false;
        }
    }
    
    /**
     * Hides rescan while loading. If TaskManager is already done the data is applied at once.
     * Otherwise polling starts. For example, with loading done at 1.2 s the polls run at 0.5, 1.0
     * and 1.5 s, and the data is applied at about 1.5 s.
     */
    private void startCardLoad() {
        disableRescan();
        cardLoaded = TaskManager.getInstance().getResendLoading();
        if (!cardLoaded) {
            uiHandler.postDelayed(cardLoadPoll, 500L);
        } else {
            applyLoadedData();
        }
    }
    
    /**
     * Contacts, SMS, call logs and images are checked exactly when their totals are positive. In
     * sorted mode music, video and apps follow their selected counts and documents start
     * unchecked. In non-sorted mode those four rows keep their current state here.
     */
    private void updateCheckStates() {
        if (contactCheck.getAllCount() > 0) {
            contactCheck.setCheck(true);
        } else {
            contactCheck.setCheck(false);
        }
        
        if (smsCheck.getAllCount() > 0) {
            smsCheck.setCheck(true);
        } else {
            smsCheck.setCheck(false);
        }
        
        if (callLogCheck.getAllCount() > 0) {
            callLogCheck.setCheck(true);
        } else {
            callLogCheck.setCheck(false);
        }
        
        if (imageCheck.getAllCount() > 0) {
            imageCheck.setCheck(true);
        } else {
            imageCheck.setCheck(false);
        }
        
        if (TransferSettings.getInstance().sorted) {
            if (musicCheck.getSelectCount() > 0) {
                musicCheck.setCheck(true);
            } else {
                musicCheck.setCheck(false);
            }
            
            if (videoCheck.getSelectCount() > 0) {
                videoCheck.setCheck(true);
            } else {
                videoCheck.setCheck(false);
            }
            
            if (appCheck.getSelectCount() > 0) {
                appCheck.setCheck(true);
            } else {
                appCheck.setCheck(false);
            }
            
            ebookCheck.setCheck(false);
        }
    }
    
    /**
     * Non-sorted mode runs on the main thread. It syncs the three call-data rows, clears video and
     * music selections, and sets the image and app checks from what was loaded. Sorted mode
     * restores the call-data rows from DataSender paths, then loads media on a new thread and
     * reports back through MSG_LOAD_RESULT.
     */
    private void loadSelectedItems() {
        if (!TransferSettings.getInstance().sorted) {
            syncCheckedToTransfer();
            boolean hasImage = false;
            boolean hasApp = false;

            loadVideos();
            loadMusic();
            if (imageCheck.getAllCount() > 0) {
                hasImage = loadImageItems();
            }
            if (appCheck.getAllCount() > 0) {
                hasApp = loadApps();
            }

            if (imageCheck.getAllCount() > 0) {
                imageCheck.setCheck(hasImage);
            }
            if (appCheck.getAllCount() > 0) {
                appCheck.setCheck(hasApp);
            }
        } else {
            restoreCheckedStates();
            // The media loaders run off the main thread here. The result flags reach the UI only
            // through the handler message.
            new Thread() {
                @Override
                public void run() {
                    boolean hasImage = false;
                    boolean hasApp = false;
                    loadVideos();
                    loadMusic();
                    if (imageCheck.getAllCount() > 0) {
                        hasImage = loadImageItems();
                    }
                    if (appCheck.getAllCount() > 0) {
                        hasApp = loadApps();
                    }
                    // obtainMessage takes a message from the pool already targeted at uiHandler.
                    // The two booleans travel as 1 or 0 in arg1 and arg2.
                    Message msg = uiHandler.obtainMessage();
                    msg.what = MSG_LOAD_RESULT;
                    msg.arg1 = hasImage ? 1 : 0;
                    msg.arg2 = hasApp ? 1 : 0;
                    uiHandler.sendMessage(msg);
                }
            }.start();
        }
        
        if (TransferSettings.getInstance().sorted) {
        }
    }
    
    /**
     * Main-thread end of the sorted load. Image and app checks change only for rows that have
     * items, then button, size text, auto-resend, dialog dismissal and rescan follow as in the
     * synchronous path.
     */
    private void applyLoadResult(boolean hasImage, boolean hasApp) {
        if (imageCheck.getAllCount() > 0) {
            imageCheck.setCheck(hasImage);
        }
        if (appCheck.getAllCount() > 0) {
            appCheck.setCheck(hasApp);
        }
        
        updateSendButton();
        updateSendSizeText();
        
        if (getIntent().getBooleanExtra("resend", false) && sendButton.isEnabled()) {
            sendSelected();
        }
        if (loadingDialog != null && loadingDialog.isShowing() && !isFinishing()) {
            loadingDialog.dismiss();
        }
        enableRescan();
    }
    
    /**
     * Empty text plus disabled clicks hides the rescan control while a load is running.
     */
    private void disableRescan() {
        topNavBar.getRightText().setText("");
        topNavBar.getRightText().setClickable(false);
    }
    
    /**
     * Shows the reload label and makes it clickable once the data has been applied.
     */
    private void enableRescan() {
        topNavBar.getRightText().setText("重新加载");
        topNavBar.getRightText().setClickable(true);
    }
    
    private void setItemsEnabled(boolean enabled) {
        contactCheck.setEnable(enabled);
        smsCheck.setEnable(enabled);
        callLogCheck.setEnable(enabled);
        imageCheck.setEnable(enabled);
        videoCheck.setEnable(enabled);
        ebookCheck.setEnable(enabled);
        appCheck.setEnable(enabled);
        musicCheck.setEnable(enabled);
    }
    
    /**
     * Forces each row to redraw after refreshCounts changes its numbers.
     */
    private void invalidateChecks() {
        contactCheck.invalidate();
        smsCheck.invalidate();
        callLogCheck.invalidate();
        imageCheck.invalidate();
        videoCheck.invalidate();
        appCheck.invalidate();
        ebookCheck.invalidate();
        musicCheck.invalidate();
    }
    
    /**
     * Reads fresh counts from the data provider after loading. Images in sorted mode use
     * getImageCount for both numbers, and otherwise the total comes from getAllImageCount.
     * Documents get their real count here in place of the 1000 set in initViews.
     */
    private void refreshCounts() {
        int totalContactCount = TransferFacade.getInstance().getDataProvider().getContactCount(this);
        contactCheck.setAllCount(totalContactCount);
        contactCheck.setSelectedCount(totalContactCount);

        int totalSmsCount = TransferFacade.getInstance().getDataProvider().getSmsCount(this);
        smsCheck.setAllCount(totalSmsCount);
        smsCheck.setSelectedCount(totalSmsCount);

        int totalCallRecordCount = TransferFacade.getInstance().getDataProvider().getCallLogCount(this);
        callLogCheck.setAllCount(totalCallRecordCount);
        callLogCheck.setSelectedCount(totalCallRecordCount);

        int selectImageNum = TransferFacade.getInstance().getDataProvider().getImageCount(this);
        if (TransferSettings.getInstance().sorted) {
            imageCheck.setAllCount(selectImageNum);
            imageCheck.setSelectedCount(selectImageNum);
        } else {
            int imageGroupCount = TransferFacade.getInstance().getDataProvider().getAllImageCount(this);
            imageCheck.setAllCount(imageGroupCount);
            imageCheck.setSelectedCount(selectImageNum);
        }

        int videoNum = TransferFacade.getInstance().getDataProvider().getVideoCount(this);
        videoCheck.setAllCount(videoNum);
        videoCheck.setSelectedCount(videoNum);

        int ebookNum = TransferFacade.getInstance().getDataProvider().getDocumentCount(this);
        ebookCheck.setAllCount(ebookNum);
        ebookCheck.setSelectedCount(ebookNum);

        int appNum = TransferFacade.getInstance().getDataProvider().getAppCount(this);
        appCheck.setAllCount(appNum);
        appCheck.setSelectedCount(appNum);

        int musicNum = TransferFacade.getInstance().getDataProvider().getMusicCount(this);
        musicCheck.setAllCount(musicNum);
        musicCheck.setSelectedCount(musicNum);

        invalidateChecks();
    }
    
    /**
     * Bytes to send as last computed by updateSendSizeText, which writes it only when the computed
     * size is nonzero. It is passed to SendDataActivity as mTotalSelSize.
     */
    private long totalSize = 0;
    private void sendSelected() {
        startSendActivity();
    }
    
    /**
     * isSending and isFinishing keep this to one launch. DataSender's category cache is released
     * first, and this activity finishes, so back from the send screen does not return here.
     */
    private void startSendActivity() {
        if (!isFinishing() && !isSending) {
            DataSender.releaseCategoryCache();
            Intent intent = new Intent(this, SendDataActivity.class);
            intent.putExtra("mTotalSelSize", totalSize);
            startActivity(intent);
            isSending = true;
            finish();
        }
    }
    
    /**
     * Mirrors the SMS, contact and call-log checks into SendDataCenter: a checked row adds that
     * data and an unchecked row removes its category.
     */
    private void syncCheckedToTransfer() {
        if (smsCheck.getCheck()) {
            SendDataCenter.getInstance().addSms(this);
        } else {
            SendDataCenter.getInstance().removeCategory(Category.SMS);
        }
        if (contactCheck.getCheck()) {
            SendDataCenter.getInstance().addContacts(this);
        } else {
            SendDataCenter.getInstance().removeCategory(Category.CONTACT);
        }
        if (callLogCheck.getCheck()) {
            SendDataCenter.getInstance().addCallLogs(this);
        } else {
            SendDataCenter.getInstance().removeCategory(Category.CALLLOG);
        }
    }
    
    /**
     * Handles only RESULT_OK with data, and does not check requestCode. The category comes back as
     * an int code through FileBrowserActivity.categoryFromCode. OTHER covers Wi-Fi, ringtone and
     * wallpaper. Every other category updates its row's counts and check. The size text is
     * refreshed for every result, including cancels.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (data == null) {
                return;
            }
            Category category = FileBrowserActivity.categoryFromCode(data.getIntExtra("Category", 5));
            if (category == Category.OTHER) {
                Map<String, List<NetworkItemBase>> miscFiles = TransferFacade.getInstance().getDataProvider().getSettingItems(this);
                RecoverManager2 transferData = RecoverManager2.getInstance();
                int selectCount = 0;
                boolean ringtoneChanged = AppSettings.getInstance().ringtoneSelected;
                int wifiState = AppSettings.getInstance().wifiState;
                // Wi-Fi counts as chosen only when AppSettings reports WIFI_MODE_SELECTED.
                boolean wifiSelected = wifiState == AppSettings.WIFI_MODE_SELECTED;
                boolean wallpaperChanged = AppSettings.getInstance().wallpaperSelected;
                AppSettings.wallpaperEnabled = wallpaperChanged;
                if (wifiSelected) {
                    // hasItem guards each register, so returning from the browser twice does not
                    // add the same recover item twice, and unchecked items are unregistered.
                    if (!transferData.hasItem("Wifi")) {
                        transferData.register(new WifiRecoverItem());
                    }
                    List<NetworkItemBase> wifiList = miscFiles.get("wifi");
                    if (wifiList != null && wifiList.size() > 0) {
                        selectCount += wifiList.size();
                    }
                } else {
                    if (transferData.hasItem("Wifi")) {
                        transferData.unregister("Wifi");
                    }
                }
                if (ringtoneChanged) {
                    if (!transferData.hasItem("Ringtone")) {
                        transferData.register(new RingtoneRecoverItem());
                    }
                    List<NetworkItemBase> ringtoneList = miscFiles.get("ringtone");
                    if (ringtoneList != null && ringtoneList.size() > 0) {
                        selectCount += ringtoneList.size();
                    }
                } else {
                    if (transferData.hasItem("Ringtone")) {
                        transferData.unregister("Ringtone");
                    }
                }
                if (wallpaperChanged) {
                    if (!transferData.hasItem("Wallpaper")) {
                        transferData.register(new WallpaperRecoverItem());
                    }
                    List<NetworkItemBase> wallpaperList = miscFiles.get("wallpaper");
                    if (wallpaperList != null && wallpaperList.size() > 0) {
                        selectCount += wallpaperList.size();
                    }
                } else {
                    if (transferData.hasItem("Wallpaper")) {
                        transferData.unregister("Wallpaper");
                    }
                }
            } else {
                List<SelectableItem> gallery = SendDataCenter.getInstance().getData(category);
                // A null list counts as zero, so the row ends up unchecked.
                int count = gallery == null ? 0 : gallery.size();
                // The document row also replaces its total. With a selection both numbers equal
                // the count, and with none the total falls back to the size of
                // AppSettings.documentList, or 0 when that is null.
                if (category == Category.DOCUMENT) {
                    if (count > 0) {
                        ebookCheck.setAllCount(count);
                        ebookCheck.setSelectedCount(count);
                        ebookCheck.setCheck(true);
                    } else {
                        ebookCheck.setAllCount(AppSettings.getInstance().documentList != null ? AppSettings.getInstance().documentList.size() : 0);
                        ebookCheck.setSelectedCount(0);
                        ebookCheck.setCheck(false);
                    }
                } else {
                    // Image, video, app and music rows keep their totals and change only the
                    // selected count and check. A category with no row yields null and is skipped.
                    XUIImageCheck categoryView = getCheckForCategory(category);
                    if (categoryView != null) {
                        if (count > 0) {
                            categoryView.setSelectedCount(count);
                            categoryView.setCheck(true);
                        } else {
                            categoryView.setSelectedCount(0);
                            categoryView.setCheck(false);
                        }
                    }
                }
            }
        }
        updateSendSizeText();
    }
    
    /**
     * Sends the category as its ordinal under "Category" with request code 100. The browser's
     * reply is read back in onActivityResult.
     */
    private void openFileBrowser(Category category) {
        Intent intent = new Intent(this, FileBrowserActivity.class);
        intent.putExtra("Category", category.ordinal());
        startActivityForResult(intent, 100);
    }
    
    /**
     * Maps the categories that have a row here to their check widget. Any other category returns
     * null.
     */
    private XUIImageCheck getCheckForCategory(Category category) {
        XUIImageCheck select = null;
        switch (category) {
            case IMAGE:
                select = imageCheck;
                break;
            case VIDEO:
                select = videoCheck;
                break;
            case DOCUMENT:
                select = ebookCheck;
                break;
            case APK:
                select = appCheck;
                break;
            case AUDIO:
                select = musicCheck;
                break;
            default:
                break;
        }
        return select;
    }
    
    /**
     * The button is enabled if any one of the eight rows is checked and disabled only when all are
     * unchecked.
     */
    private void updateSendButton() {
        if (!contactCheck.getCheck() && !smsCheck.getCheck() && !callLogCheck.getCheck()
                && !imageCheck.getCheck() && !videoCheck.getCheck() && !musicCheck.getCheck()
                && !ebookCheck.getCheck() && !appCheck.getCheck()) {
            sendButton.setEnabled(false);
        } else {
            sendButton.setEnabled(true);
        }
    }
    
    /**
     * Non-sorted mode keeps each folder's own selected flag and reports a selection if any folder
     * is selected. Sorted mode clears every flag, then marks images whose path appears in
     * DataSender's image paths and sets each matching folder's depth to its match count. For
     * example, a folder of 5 with 2 matches gets depth 2 and is selected.
     */
    private boolean loadImageItems() {
        ArrayList<MediaFolder> groups = TransferFacade.getInstance().getDataProvider().getImageFolders(getApplicationContext());
        ArrayList<SelectableItem> list = new ArrayList<SelectableItem>();
        boolean all = false;
        boolean any = false;
        if (!TransferSettings.getInstance().sorted) {
            for (MediaFolder g : groups) {
                if (g.isSelected()) {
                    all = true;
                }
                list.add(g);
            }
        } else {
            // With no stored paths the list is empty, so the loops mark nothing and every folder
            // stays unselected.
            List<String> files = null;
            if (TransferSettings.getInstance().sorted) {
                files = DataSender.getCategoryPaths(Category.IMAGE);
                if (files == null || files.size() == 0) {
                    files = new ArrayList<String>();
                }
            }
            
            for (MediaFolder g : groups) {
                g.setSelected(false);
                for (SelectableItem image : g.getChildren()) {
                    image.setSelected(false);
                }
            }
            
            list = new ArrayList<SelectableItem>();
            for (MediaFolder g : groups) {
                int groupCount = 0;
                boolean hasAny = false;
                for (SelectableItem image : g.getChildren()) {
                    for (String path : files) {
                        if (image.getPath().equals(path)) {
                            image.setSelected(true);
                            groupCount++;
                            any = true;
                            hasAny = true;
                            break;
                        }
                    }
                }
                if (hasAny) {
                    g.depth = groupCount;
                    g.setSelected(true);
                }
                list.add(g);
            }
        }
        // Any non-empty folder list is stored in AppSettings.imageList and handed to
        // SendDataCenter, selected or not. The return value only tells whether something is
        // selected.
        if (list.size() > 0) {
            if (all || any) {
                AppSettings.getInstance().imageList = list;
                SendDataCenter.getInstance().addImages(AppSettings.getInstance().imageList);
                return true;
            } else {
                AppSettings.getInstance().imageList = list;
                SendDataCenter.getInstance().addImages(AppSettings.getInstance().imageList);
                return false;
            }
        }
        return false;
    }
    
    /**
     * A category counts as chosen when DataSender holds paths for it. Its data is then added to
     * SendDataCenter and its row checked. Otherwise the category is removed and the row unchecked.
     */
    private void restoreCheckedStates() {
        if (DataSender.hasCategoryPaths(Category.SMS)) {
            SendDataCenter.getInstance().addSms(this);
            smsCheck.setCheck(true);
        } else {
            SendDataCenter.getInstance().removeCategory(Category.SMS);
            smsCheck.setCheck(false);
        }

        if (DataSender.hasCategoryPaths(Category.CALLLOG)) {
            SendDataCenter.getInstance().addCallLogs(this);
            callLogCheck.setCheck(true);
        } else {
            SendDataCenter.getInstance().removeCategory(Category.CALLLOG);
            callLogCheck.setCheck(false);
        }

        if (DataSender.hasCategoryPaths(Category.CONTACT)) {
            SendDataCenter.getInstance().addContacts(this);
            contactCheck.setCheck(true);
        } else {
            SendDataCenter.getInstance().removeCategory(Category.CONTACT);
            contactCheck.setCheck(false);
        }
    }
    
    /**
     * Sorted mode marks videos whose path matches DataSender's video paths and stores them in
     * AppSettings and SendDataCenter only when at least one matched. Non-sorted mode clears every
     * video's flag and calls addVideos with null. Any exception is logged and swallowed, so
     * loading goes on to music, images and apps.
     */
    private void loadVideos() {
        try {
            ArrayList<VideoItem> videos = TransferFacade.getInstance().getDataProvider().getVideos(getApplicationContext(), false);
            if (TransferSettings.getInstance().sorted) {
                ArrayList<SelectableItem> selectedVideos = new ArrayList<SelectableItem>();
                if (TransferSettings.getInstance().sorted) {
                    List<String> files = DataSender.getCategoryPaths(Category.VIDEO);
                    if (files != null && files.size() != 0) {
                        selectedVideos = new ArrayList<SelectableItem>();
                        for (VideoItem video : videos) {
                            video.setSelected(false);
                            for (String path : files) {
                                if (video.getPath().equals(path)) {
                                    video.setSelected(true);
                                    selectedVideos.add(video);
                                    break;
                                }
                            }
                        }
                    } else {
                        selectedVideos = new ArrayList<SelectableItem>();
                    }
                }
                if (selectedVideos.size() > 0) {
                    AppSettings.getInstance().videoItems = selectedVideos;
                    SendDataCenter.getInstance().addVideos(selectedVideos);
                }
            } else {
                for (VideoItem v : videos) {
                    v.setSelected(false);
                }
                SendDataCenter.getInstance().addVideos(null);
            }
        } catch (Exception e) {
            TransferLog.logInfo("SendDataActivity", "[selectAllVideo]" + e);
        }
    }
    
    /**
     * Same scheme as loadVideos for audio. Sorted mode keeps the path-matched songs, non-sorted
     * mode clears every flag and calls addAudios with null, and errors are logged and swallowed.
     */
    private void loadMusic() {
        try {
            ArrayList<AudioItem> songs = TransferFacade.getInstance().getDataProvider().getAudios(getApplicationContext());
            if (TransferSettings.getInstance().sorted) {
                ArrayList<SelectableItem> selectedSongs = new ArrayList<SelectableItem>();
                if (TransferSettings.getInstance().sorted) {
                    List<String> files = DataSender.getCategoryPaths(Category.AUDIO);
                    if (files != null && files.size() != 0) {
                        selectedSongs = new ArrayList<SelectableItem>();
                        for (AudioItem music : songs) {
                            music.setSelected(false);
                            for (String path : files) {
                                if (music.getPath().equals(path)) {
                                    music.setSelected(true);
                                    selectedSongs.add(music);
                                    break;
                                }
                            }
                        }
                    } else {
                        selectedSongs = new ArrayList<SelectableItem>();
                    }
                }
                if (selectedSongs.size() > 0) {
                    AppSettings.getInstance().audioItems = selectedSongs;
                    SendDataCenter.getInstance().addAudios(selectedSongs);
                }
            } else {
                for (AudioItem music : songs) {
                    music.setSelected(false);
                }
                SendDataCenter.getInstance().addAudios(null);
            }
        } catch (Exception e) {
            TransferLog.logInfo("SendDataActivity", "[selectAllMusics]" + e);
        }
    }
    
    /**
     * Starts by selecting every app. In sorted mode the list is rebuilt from apps whose path is in
     * DataSender's APK paths. A non-empty result is stored and added to SendDataCenter and returns
     * true. An empty one clears APKs there and returns false.
     */
    private boolean loadApps() {
        ArrayList<AppInfo2> apps = TransferFacade.getInstance().getDataProvider().getApps(getApplicationContext());
        ArrayList<SelectableItem> selectedApps = new ArrayList<SelectableItem>();
        for (AppInfo2 app : apps) {
            app.setSelected(true);
            selectedApps.add(app);
        }
        if (TransferSettings.getInstance().sorted) {
            selectedApps = new ArrayList<SelectableItem>();
            List<String> files = DataSender.getCategoryPaths(Category.APK);
            if (files != null && files.size() != 0) {
                for (AppInfo2 apk : apps) {
                    apk.setSelected(false);
                    for (String path : files) {
                        if (apk.getPath().equals(path)) {
                            apk.setSelected(true);
                            selectedApps.add(apk);
                            break;
                        }
                    }
                }
            } else {
                selectedApps = new ArrayList<SelectableItem>();
            }
        }
        if (selectedApps.size() > 0) {
            AppSettings.getInstance().apkItems = selectedApps;
            SendDataCenter.getInstance().addApks(selectedApps);
            return true;
        } else {
            SendDataCenter.getInstance().clearApks();
            return false;
        }
    }
    
    /**
     * Adds the checked call-data categories to SendDataCenter's total and estimates time by
     * dividing bytes by getChunkSize. For example, 20,971,520 bytes gives 4 s, so the seconds text
     * shows 4. 419,430,400 bytes gives 80 s, which is 1 minute. A nonzero size under one chunk
     * gives 0 s and is shown as 1 second. Unchecking apps also clears APKs from SendDataCenter
     * here.
     */
    private void updateSendSizeText() {
        long selectedSize = 0;
        if (contactCheck.getCheck()) {
            selectedSize += SendDataCenter.getInstance().getSize(Category.CONTACT);
        }
        
        if (smsCheck.getCheck()) {
            selectedSize += SendDataCenter.getInstance().getSize(Category.SMS);
        }
        
        if (callLogCheck.getCheck()) {
            selectedSize += SendDataCenter.getInstance().getSize(Category.CALLLOG);
        }
        
        if (!appCheck.getCheck()) {
            SendDataCenter.getInstance().clearApks();
        }

        long size = selectedSize + SendDataCenter.getInstance().getTotalSize();
        long apkSize = 0;
        // APK bytes are split out only when FeatureSwitch is supported. They are added back into
        // sendSize below, so the shown total is the same either way. Only the time estimate
        // changes.
        if (SendDataCenter.getInstance().getData(Category.APK) != null) {
            if (FeatureSwitch.isSupported()) {
                apkSize = SendDataCenter.getInstance().getSize(Category.APK);
                size = size - apkSize;
            }
        }
        // Integer division truncates, so any size below one chunk gives 0 here.
        long time = size / getChunkSize(false);
        if (apkSize > 0) {
            time += apkSize / getChunkSize(true);
        }
        long sendSize = size + apkSize;
        // With nothing to send the button shows plain send text, and totalSize keeps its previous
        // value.
        if (sendSize == 0) {
            sendButton.setText(getString(R.string.dialog_send));
        } else {
            totalSize = sendSize;
            String sizeString = FileSizeUtils.formatSize(totalSize);
            // Minutes are truncated too. 119 s shows as 1 minute, and anything under 60 s goes to
            // the seconds text.
            long minutes = time / 60;
            if (sendButton != null) {
                if (minutes != 0) {
                    sendButton.setText(String.format(getString(R.string.send_main_btn_send_min), sizeString, minutes));
                } else {
                    if (time == 0 && sendSize == 0) {
                        sendButton.setText(String.format(getString(R.string.send_main_btn_send_second), sizeString, 0));
                    } else {
                        sendButton.setText(String.format(getString(R.string.send_main_btn_send_second), sizeString, time == 0 ? 1 : time));
                    }
                }
            }
        }
    }
    
    /**
     * Bytes per second used for the estimate: 5,242,880 for ordinary data and 2,621,440 for APKs,
     * so APK bytes count twice as slow.
     */
    private long getChunkSize(boolean isApk) {
        return isApk ? 5 * 512 * 1024L : 10 * 512 * 1024L;
    }
    
    /**
     * The destroy and callback-clear steps have separate try blocks, so the second runs even if
     * the first throws. The caller tag goes into the log lines.
     */
    private void releaseTransferClient(final String from) {
        try {
            TransferManager.getInstance().getController(this).destroyInstance();
        } catch (Exception e) {
            TransferLog.logInfo("SendChooseDataActivity", "[" + from + "][Exception][destoryInstance]" + e);
        }
        try {
            TransferManager.getInstance().getController(this).clearClientCallBack();
        } catch (Exception e) {
            TransferLog.logInfo("SendChooseDataActivity", "[" + from + "][Exception][clearClientCallBack]" + e);
        }
    }
    
    /**
     * Stays -1 until the first permission result arrives, then holds the latest status.
     */
    private int lastStatus = -1;

    /**
     * Hides all three overlays first, so a granted permission clears its overlay. When status is
     * positive and a list is given, code 3 shows the contact overlay, 2 the SMS overlay and 4 the
     * call-log overlay, and other codes are ignored.
     */
    @Override
    public void onPermissionResult(int status, List<Integer> noPermissions) {
        contactNoPermission.setVisibility(View.GONE);
        smsNoPermission.setVisibility(View.GONE);
        callLogNoPermission.setVisibility(View.GONE);
        
        if (status > 0 && noPermissions != null) {
            for (int dt : noPermissions) {
                if (dt == 3) {
                    contactNoPermission.setVisibility(View.VISIBLE);
                } else if (dt == 2) {
                    smsNoPermission.setVisibility(View.VISIBLE);
                } else if (dt == 4) {
                    callLogNoPermission.setVisibility(View.VISIBLE);
                }
            }
        }
        
        if (lastStatus != -1 && status != lastStatus) {

        }
        lastStatus = status;
    }
    
}
