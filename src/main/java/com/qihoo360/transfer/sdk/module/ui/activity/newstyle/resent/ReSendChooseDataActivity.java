/*
 * Lets the user pick which data categories to re-send to a connected phone, then hands off to
 * SendDataActivity. onCreate clears shared transfer flags, builds eight category cards with
 * starting counts, shows a loading dialog and registers a connection listener whose disconnect
 * callbacks raise a dialog that closes the screen. On the first onResume, reloadData polls
 * TaskManager every 500 ms until its resend loading flag is set, then onCardLoaded refreshes
 * counts, ticks cards and starts a worker thread that matches cached videos, music, images and
 * apps against the paths DataSender holds. The worker posts MSG_SCANFINISH_HANDLER to uiHandler,
 * whose onScanFinished sets the checks, dismisses the dialog and, if any card is checked, opens
 * the send screen after 500 ms. Selections live in the SendDataCenter and AppSettings singletons,
 * which file-browser results and updateSizeLabel also read and write.
 */
package com.qihoo360.transfer.sdk.module.ui.activity.newstyle.resent;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.qihoo360.i.a.LoaderFragmentActivity;
import com.qihoo360.transfer.R;
import com.qihoo360.transfer.sdk.core.chainton.nearfield.dao.NioUserInfo;
import com.qihoo360.transfer.sdk.core.chainton.wifi.dao.ApShareCircleInfo;
import com.qihoo360.transfer.sdk.module.ui.activity.FileBrowserActivity;
import com.qihoo360.transfer.sdk.module.ui.activity.newstyle.oldphone.SendDataActivity;
import com.qihoo360.transfer.sdk.module.ui.activity.newstyle.permission.PermissionActivity;
import com.qihoo360.transfer.sdk.module.ui.view.XUIImageCheck;
import com.qihoo360.transfer.sdk.util.util.MimeTypeUtils;
import com.qihoo360.transfer.sdk.util.widget.ImmersiveView;
import com.qihoo360.transfer.sdk.util.widget.TopNavigationT1Bar;
import com.qiku.android.app.QKAlertDialog;
import com.qiku.android.widget.QkProgressView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import beltaza.AppInfo2;
import beltaza.AppSettings;
import beltaza.AudioItem;
import beltaza.CommonDialog;
import beltaza.CommonUtils;
import beltaza.ConnectContract;
import beltaza.ConnectSessionPresenter;
import beltaza.DebugFlags;
import beltaza.FlashAppAdMarker;
import beltaza.MediaFolder;
import beltaza.SelectableItem;
import beltaza.NetworkItemBase;
import beltaza.PermissionChecker;
import beltaza.RecoverManager2;
import beltaza.RecoverUtils;
import beltaza.RingtoneRecoverItem;
import beltaza.SendDataCenter;
import beltaza.StatHelper;
import beltaza.StorageManager2;
import beltaza.TaskManager;
import beltaza.TransferFacade;
import beltaza.TransferLog;
import beltaza.TransferManager;
import beltaza.TransferSettings;
import beltaza.VideoItem;
import beltaza.WallpaperRecoverItem;
import beltaza.WifiRecoverItem;
import beltaza.DataSender;

/**
 * 选数据 界面
 */
@SuppressLint("NewApi")
public class ReSendChooseDataActivity extends LoaderFragmentActivity implements View.OnClickListener, XUIImageCheck.OnCheckClickListener, PermissionChecker.PermissionCallback {

    /**
     * 电子书条数
     */
    public static int ebookCount = 0;
    /**
     * The right-hand text of this bar doubles as the reload button: blank and unclickable while
     * loading, labelled and clickable once showRescanButton runs.
     */
    private TopNavigationT1Bar topNavigationBar;
    /**
     * Held so a second disconnect callback reuses the visible dialog instead of stacking another;
     * onDestroy dismisses it if it is still showing.
     */
    private CommonDialog disconnectDialog;
    /**
     * Created once in onCreate; onResume sets this activity as its callback and reruns the check
     * each time, so results arrive in onPermissionResult.
     */
    private PermissionChecker sessionHelper;
    /**
     * Loading dialog shown during card loading and the background scan; onScanFinished dismisses
     * it, and cancelling it routes to onBackPressed.
     */
    private QKAlertDialog progressDialog;

    /**
     * 选择联系人
     */
    private XUIImageCheck contactCheck = null;
    /**
     * 选择短信
     */
    private XUIImageCheck smsCheck = null;
    /**
     * 选择通话记录
     */
    private XUIImageCheck callLogCheck = null;
    /**
     * 选择图片
     */
    private XUIImageCheck imageCheck = null;
    /**
     * 选择视频
     */
    private XUIImageCheck videoCheck = null;
    /**
     * 选择电子书
     */
    private XUIImageCheck ebookCheck = null;
    /**
     * 选中应用
     */
    private XUIImageCheck appCheck = null;
    /**
     * 选择音乐
     */
    private XUIImageCheck musicCheck = null;
    /**
     * 发送
     */
    private Button sendButton = null;

    /**
     * Per-card overlays for contacts, SMS and call log; onPermissionResult toggles their
     * visibility and a tap on one opens PermissionActivity.
     */
    private View contactNoPermissionView = null;
    private View smsNoPermissionView = null;
    private View callLogNoPermissionView = null;

    /**
     * 第一次检测resume 布尔值
     */
    private boolean firstResume = true;

    /**
     * 已加载卡片
     */
    private boolean cardLoaded = false;

    /**
     * 连接管理
     */
    private ConnectContract.ConnectView connectionListener = new ConnectContract.ConnectView() {
        // Only the three disconnect callbacks below do anything; discovery, connection, close and
        // abort events are ignored on this screen.
        @Override
        public void onCircleFound(ApShareCircleInfo info) {
        }

        @Override
        public void onSearchError(String message) {
        }

        @Override
        public void onUserConnected(NioUserInfo info) {
        }

        @Override
        public void onSessionClosed() {
        }

        // Exception, user and server disconnects all end in the same path: the session is
        // destroyed and a dialog that finishes this screen is shown.
        @Override
        public void onExceptionDisconnected() {
            onDisconnected();
        }

        @Override
        public void onUserDisconnected() {
            onDisconnected();
        }

        @Override
        public void onServerDisconnected() {
            onDisconnected();
        }

        @Override
        public void onSessionAborted() {
        }
    };

    /**
     * 连接意外断开
     */
    private void onDisconnected() {
        // Passes the activity itself as context because the dialog must attach to this activity's
        // window.
        showDisconnectDialog(this);
    }

    /**
     * 信息刷新处理
     */
    private Handler uiHandler = new Handler() {
        // Overrides dispatchMessage instead of handleMessage, so the scan result is handled before
        // the normal routing. The no-argument Handler binds to the Looper of the thread that
        // builds the activity, the main thread, which lets the worker thread reach UI code through
        // it.
        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case MSG_SCANFINISH_HANDLER:
                    // The worker packs two booleans into the message: arg1 is 1 when an image
                    // matched, arg2 is 1 when an app matched.
                    onScanFinished(msg.arg1 == 1, msg.arg2 == 1);
                    break;
                default:
                    break;
            }
            // Still required: posted Runnables such as cardLoadRunnable and the delayed goToSend
            // travel as messages with what 0, fall into the default case, and only
            // super.dispatchMessage runs them.
            super.dispatchMessage(msg);
        }
    };

    /**
     * 是否发送
     */
    private boolean sendStarted = false;
    /**
     * 加载数据
     */
    private Runnable cardLoadRunnable = new Runnable() {
        // Polls for the resend data load; each run either reschedules itself or completes loading.
        @Override
        public void run() {
            if (DebugFlags.DEBUG) {
                TransferLog.logWarn("Send", "load card ...");
            }
            // Reads the loading flag from the TaskManager singleton. While false, the runnable
            // reposts itself every 500 ms with no retry limit; the chain stops only when the flag
            // turns true or onDestroy removes all handler callbacks.
            boolean servicewReady = TaskManager.getInstance().getResendLoading();
            if (!servicewReady) {
                uiHandler.postDelayed(cardLoadRunnable, 500);
            } else {
                // cardLoaded is set before onCardLoaded so code reading it during the card refresh
                // sees loading as complete.
                cardLoaded = true;
                TransferLog.logWarn("Send", "load card ...  done");
                onCardLoaded();
            }
        }

    };
    /**
     * Last non-zero byte total computed by updateSizeLabel, passed to SendDataActivity as the
     * mTotalSelSize extra. A later total of zero leaves the old value in place.
     */
    private long totalSelectedSize = 0;

    /**
     * Order matters: shared flags are reset before any view reads them, views exist before the
     * loading dialog and connection check, and the connection check may immediately show the
     * disconnect dialog.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImmersiveView.setImmerseOn(this);
        setContentView(R.layout.activity_send_choose_data);
        getWindow().setBackgroundDrawable(null);
        // Clears state left by an earlier transfer (cancel flag, export flag, wallpaper toggle,
        // storage manager) so the cards start from a clean slate.
        resetSendState();
        initViews(); // 先初始化控件

        showLoadingIfAlive();  // 显示loading

        initConnection();   // 初始化连接

        createSessionHelper();   // 权限检测

        StatHelper.logEvent("huanji_1001_0");
    }

    @Override
    protected void onResume() {
        // Runs on first show and on every return, for example from FileBrowserActivity or
        // PermissionActivity.
        super.onResume();
        // 已准备过的发送数据需要重置
        if (SendDataCenter.getInstance().isPrepared()) {
            SendDataCenter.getInstance().resetAll();
            SendDataCenter.getInstance().setPrepared(false);
            String mainButtonText = String.format(getString(R.string.send_main_btn_send_second), "0.0M", 0);
            ((Button) findViewById(R.id.btn_send)).setText(mainButtonText);
        }
        // Loading starts only on the first resume; later resumes keep the current selection rather
        // than reloading it.
        if (firstResume) {
            firstResume = false;
            reloadData();
            updateSizeLabel();
        }
        updateSendButtonState();
        // TransferSettings.exported was set false in onCreate, so the flash marker stays off
        // unless something sets the flag in between.
        appCheck.setFlashEnable(TransferSettings.getInstance().exported);
        // 监测权限
        sessionHelper.setCallback(this);
        sessionHelper.checkPermissions();
    }

    @Override
    protected void onStop() {
        // Clears the launch guard so launchSendActivity can fire again if this screen comes back
        // to the foreground.
        sendStarted = false;
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        if (disconnectDialog != null && disconnectDialog.isShowing()) {
            disconnectDialog.dismiss();
        }
        // Detaches the listener from the presenter singleton so disconnect events stop reaching a
        // destroyed activity.
        unregisterConnectionListener();
        // Clears the AppSettings singleton, where this screen stored its image, video, audio and
        // apk lists.
        AppSettings.getInstance().clear();
        // Removes pending cardLoadRunnable polls, the delayed auto-send and any undelivered scan
        // result, so none of them touch views after destruction.
        uiHandler.removeCallbacksAndMessages(null);
        // Swaps in an empty layout before super.onDestroy, detaching the card views.
        setContentView(R.layout.activity_null);
        super.onDestroy();
    }

    @Override
    public void onCheckClick(XUIImageCheck check) {
        // Cards share one layout, so the category comes from the id of the check's parent
        // container, not the check itself.
        int id = ((View) check.getParent()).getId();
        // Taps on cards with a zero total are ignored, except the ebook card, which always goes on
        // to open the document browser.
        if (check.getAllCount() == 0 && id != R.id.xuiic_bookmarks) {
            return;
        }
        // Contacts, SMS and call log toggle in place, and each toggle pushes all three states to
        // SendDataCenter through syncSelectionToService.
        if (id == R.id.xuiic_contact) { // 联系人
            contactCheck.setCheck(!contactCheck.getCheck());
            syncSelectionToService();
            StatHelper.logEvent("huanji_1001_2");
        } else if (id == R.id.xuiic_message) { // 消息
            smsCheck.setCheck(!smsCheck.getCheck());
            syncSelectionToService();
            StatHelper.logEvent("huanji_1001_3");
        } else if (id == R.id.xuiic_call_records) { // 呼叫纪录
            callLogCheck.setCheck(!callLogCheck.getCheck());
            syncSelectionToService();
            StatHelper.logEvent("huanji_1001_4");
        } else if (id == R.id.xuiic_image) { // 图片
            // For image, video, app and music, a card with items opens FileBrowserActivity for its
            // category; the choice comes back through onActivityResult, which updates that card's
            // counts and check.
            if (imageCheck.getAllCount() == 0) {
                imageCheck.setCheck(!imageCheck.getCheck());
            } else {
                openFileBrowser(MimeTypeUtils.MimeType.Category.IMAGE);
            }
            StatHelper.logEvent("huanji_1001_7");
        } else if (id == R.id.xuiic_video) { // 是视频
            if (videoCheck.getAllCount() == 0) {
                videoCheck.setCheck(!videoCheck.getCheck());
            } else {
                openFileBrowser(MimeTypeUtils.MimeType.Category.VIDEO);
            }
            StatHelper.logEvent("huanji_1001_8");
        } else if (id == R.id.xuiic_bookmarks) { // 是书签
            // Stores the ebook card's total in the public static ebookCount before the document
            // browser opens, where other classes can read it.
            ebookCount = ebookCheck.getAllCount();
            openFileBrowser(MimeTypeUtils.MimeType.Category.DOCUMENT);
            StatHelper.logEvent("huanji_1001_9");
        } else if (id == R.id.xuiic_app) { // 应用
            if (appCheck.getAllCount() == 0) {
                appCheck.setCheck(!appCheck.getCheck());
            } else {
                openFileBrowser(MimeTypeUtils.MimeType.Category.APK);

            }
            StatHelper.logEvent("huanji_1001_6");
        } else if (id == R.id.xuiic_setting) { // 用户界面设定
            // 此处不做处理
        } else if (id == R.id.xuiic_music) { // 音乐
            if (musicCheck.getAllCount() == 0) {
                musicCheck.setCheck(!musicCheck.getCheck());
            } else {
                openFileBrowser(MimeTypeUtils.MimeType.Category.AUDIO);
            }
            StatHelper.logEvent("huanji_1001_5");
        }
        // Whichever branch ran, the send button and size label are recomputed from the new check
        // states.
        updateSendButtonState();
        updateSizeLabel();
    }

    @Override
    public void onBackPressed() {
        // Tears down the transfer client before leaving, so backing out also ends the transfer
        // controller, not just this screen.
        releaseClient("SendChooseDataActivity.onBackPressed");
        finish();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Only the send button is routed here; the cards report through onCheckClick.
        if (id == R.id.btn_send) {
            // goToSend may already call finish, but the marker and both stat events after it still
            // run in this call.
            goToSend();
            FlashAppAdMarker.markFlashApps();
            StatHelper.logEvent("huanji_1001_1");
            StatHelper.logEvent("huanji_1008_7");
        }
    }

    private void initConnection() {
        // A session that has already ended, or one not on the current circle, gets the disconnect
        // dialog instead of a listener, so the screen closes once the user dismisses it.
        if (ConnectSessionPresenter.getInstance().isSessionEnded() || !ConnectSessionPresenter.getInstance().isCurrentCircle()) {
            showDisconnectDialog(this);
        } else {
            ConnectSessionPresenter.getInstance().setView(connectionListener);
        }
    }

    /**
     * 取消注册链接监听
     */
    private void unregisterConnectionListener() {
        ConnectSessionPresenter.getInstance().removeView(connectionListener);
    }

    /**
     * 显示连接断开提示
     *
     * @param context 上下文
     */
    private void showDisconnectDialog(Context context) {
        // The session is destroyed on every call, even when a dialog is already showing and no new
        // one is built.
        ConnectSessionPresenter.getInstance().destroy("SendChooseDataActivity handleDisconnectException");

        // Builds a new dialog only if none exists or the previous one is hidden, so repeated
        // disconnect events show a single dialog.
        if (disconnectDialog == null || !disconnectDialog.isShowing()) {
            CommonDialog.Builder builder = new CommonDialog.Builder(context);
            // The negative button is hidden, leaving one acknowledgement button; both listeners
            // still dismiss the dialog and finish.
            builder.hideNegativeButton();
            builder.setIcon(R.drawable.common_dialog_tip_alert);
            builder.setTitle(context.getString(R.string.common_dialog_title));
            builder.setMessage(context.getString(R.string.choose_data_disconnect_desc));
            builder.setDescription(context.getString(R.string.scan_dialog_content_known));

            builder.setButtonListener(new CommonDialog.OnButtonClickListener() {
                @Override
                public void onPositiveClick(DialogInterface dialog) {
                    dialog.dismiss();
                    ReSendChooseDataActivity.this.finish(); // 退出当前页面
                }

                @Override
                public void onNegativeClick(DialogInterface dialog) {
                    dialog.dismiss();
                    ReSendChooseDataActivity.this.finish(); // 退出当前页面
                }
            });
            disconnectDialog = builder.create();
            // Touching outside cancels the dialog, and the cancel listener finishes the activity
            // as well, so leaving the dialog this way also closes the screen.
            disconnectDialog.setCanceledOnTouchOutside(true);
            disconnectDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    ReSendChooseDataActivity.this.finish();
                }
            });

            disconnectDialog.show();
        }
    }

    /**
     * 重置链接状态
     */
    private void resetSendState() {
        // Resets global singletons shared with other transfer screens, not fields of this
        // activity.
        TransferSettings.getInstance().cancelRequested = false;
        TransferSettings.getInstance().exported = false;
        AppSettings.wallpaperEnabled = false;
        StorageManager2.resetAll();
    }

    /**
     * 显示加载进度
     */
    private void showLoadingIfAlive() {
        // A dialog needs a live activity window, so nothing is shown once the activity is
        // finishing or destroyed.
        if (!isFinishing() && !isActivityDestroyed()) {
            showProgressDialog();
        }
    }

    /**
     * 检测权限
     */
    private void createSessionHelper() {
        // Only constructs the checker; the check itself runs in onResume after the callback is
        // attached.
        sessionHelper = new PermissionChecker();
    }

    /**
     * 初始化信息文件类型显示
     */
    private void initViews() {
        // Starting label uses the zero-size pattern "0.0M" and 0 seconds, the same text onResume
        // restores after a reset.
        String mainButtonText = String.format(getString(R.string.send_main_btn_send_second), "0.0M", 0);
        // 底部点击按钮(发送)
        sendButton = (Button) findViewById(R.id.btn_send);
        // The button stays disabled until updateSendButtonState finds at least one checked card.
        sendButton.setEnabled(false);
        sendButton.setOnClickListener(this);
        sendButton.setText(mainButtonText);

        // 头部导航条
        topNavigationBar = (TopNavigationT1Bar) findViewById(R.id.top_navigation_bar);
        topNavigationBar.getLeftView().setImageResource(R.drawable.top_navigation_bar_icon_back_layer);
        // The back arrow mirrors onBackPressed: release the transfer client, then finish.
        topNavigationBar.getLeftView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                releaseClient("mTopNavigationBar.pressBack");
                ReSendChooseDataActivity.this.finish();
            }
        });
        topNavigationBar.getTitleView().setText(getResources().getString(R.string.send_activity_title));
        // The right text stays empty and unclickable until loading completes and showRescanButton
        // labels it.
        topNavigationBar.getRightText().setText("");
        topNavigationBar.getRightText().setClickable(false);

        //  设置重新加载点击事件
        topNavigationBar.getRightText().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reload: restart loading in TaskManager, show the progress dialog and poll again
                // through reloadData until the flag is set.
                TaskManager.getInstance().startLoading();
                showProgressDialog();
                reloadData();
            }
        });

        contactCheck = (XUIImageCheck) findViewById(R.id.xuiic_contact).findViewById(R.id.imagecheck);
        ((TextView) findViewById(R.id.xuiic_contact).findViewById(R.id.textview)).setText(R.string.title_contact);
        contactCheck.setImageBackgroundResource(R.drawable.imagecheck_contact);
        contactCheck.setListener(this);

        // For contacts, SMS and call log the same count fills both total and selected, and the
        // card starts checked only when it has items and cards were already loaded.
        int count = TransferFacade.getInstance().getDataProvider().getContactCount(this);
        contactCheck.setAllCount(count);
        contactCheck.setSelectedCount(count);
        if (count > 0 && cardLoaded == true) {
            contactCheck.setCheck(true);
        }
        // Tapping the no-permission overlay opens PermissionActivity; onResume rechecks
        // permissions when the user comes back.
        contactNoPermissionView = findViewById(R.id.xuiic_contact).findViewById(R.id.no_permission);
        contactNoPermissionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PermissionActivity.launch(ReSendChooseDataActivity.this, true);
            }
        });

        smsCheck = (XUIImageCheck) findViewById(R.id.xuiic_message).findViewById(R.id.imagecheck);
        ((TextView) findViewById(R.id.xuiic_message).findViewById(R.id.textview)).setText(R.string.title_sms);
        smsCheck.setImageBackgroundResource(R.drawable.imagecheck_sms);
        smsCheck.setListener(this);

        count = TransferFacade.getInstance().getDataProvider().getSmsCount(this);
        smsCheck.setAllCount(count);
        smsCheck.setSelectedCount(count);
        if (count > 0 && cardLoaded == true) {
            smsCheck.setCheck(true);
        }
        smsNoPermissionView = findViewById(R.id.xuiic_message).findViewById(R.id.no_permission);
        smsNoPermissionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PermissionActivity.launch(ReSendChooseDataActivity.this, true);
            }
        });

        callLogCheck = (XUIImageCheck) findViewById(R.id.xuiic_call_records).findViewById(R.id.imagecheck);
        ((TextView) findViewById(R.id.xuiic_call_records).findViewById(R.id.textview)).setText(R.string.title_calllog);
        callLogCheck.setImageBackgroundResource(R.drawable.imagecheck_calllog);
        callLogCheck.setListener(this);
        count = TransferFacade.getInstance().getDataProvider().getCallLogCount(this);
        callLogCheck.setAllCount(count);
        callLogCheck.setSelectedCount(count);
        if (count > 0 && cardLoaded == true) {
            callLogCheck.setCheck(true);
        }
        callLogNoPermissionView = findViewById(R.id.xuiic_call_records).findViewById(R.id.no_permission);
        callLogNoPermissionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PermissionActivity.launch(ReSendChooseDataActivity.this, true);
            }
        });

        imageCheck = (XUIImageCheck) findViewById(R.id.xuiic_image).findViewById(R.id.imagecheck);
        ((TextView) findViewById(R.id.xuiic_image).findViewById(R.id.textview)).setText(R.string.title_image);
        imageCheck.setImageBackgroundResource(R.drawable.imagecheck_image);
        imageCheck.setListener(this);
        // The image card uses two different counts: the total from getAllImageCount and the
        // selected number from getImageCount.
        int sel = TransferFacade.getInstance().getDataProvider().getImageCount(this);
        count = TransferFacade.getInstance().getDataProvider().getAllImageCount(this);
        imageCheck.setAllCount(count);
        imageCheck.setSelectedCount(sel);
        // 设置分类
        imageCheck.setCategory(MimeTypeUtils.MimeType.Category.IMAGE);

        // An image card with selected items starts unchecked when the resend load has already
        // completed; the scan result later decides its check.
        if (sel > 0 && TaskManager.getInstance().getResendLoading() == true) {
            imageCheck.setCheck(false);
        }

        videoCheck = (XUIImageCheck) findViewById(R.id.xuiic_video).findViewById(R.id.imagecheck);
        ((TextView) findViewById(R.id.xuiic_video).findViewById(R.id.textview)).setText(R.string.title_video);
        videoCheck.setImageBackgroundResource(R.drawable.imagecheck_video);
        videoCheck.setListener(this);
        count = TransferFacade.getInstance().getDataProvider().getVideoCount(this);
        TransferLog.logInfo("videoCount", "videoCount = " + count);
        videoCheck.setAllCount(count);
        videoCheck.setSelectedCount(count);
        // 设置分类
        videoCheck.setCategory(MimeTypeUtils.MimeType.Category.VIDEO);

        ebookCheck = (XUIImageCheck) findViewById(R.id.xuiic_bookmarks).findViewById(R.id.imagecheck);
        ((TextView) findViewById(R.id.xuiic_bookmarks).findViewById(R.id.textview)).setText(R.string.title_ebook);
        ebookCheck.setImageBackgroundResource(R.drawable.imagecheck_ebook);
        ebookCheck.setListener(this);
        // Both ebook counts start at 1000; refreshCounts later replaces them with
        // getDocumentCount, and onActivityResult with the document selection size.
        ebookCheck.setAllCount(1000);
        ebookCheck.setSelectedCount(1000);

        appCheck = (XUIImageCheck) findViewById(R.id.xuiic_app).findViewById(R.id.imagecheck);
        ((TextView) findViewById(R.id.xuiic_app).findViewById(R.id.textview)).setText(R.string.title_app);
        appCheck.setImageBackgroundResource(R.drawable.imagecheck_app);
        appCheck.setListener(this);
        TransferFacade.getInstance().getDataProvider().getAppCount(this);
        // The app card likewise starts at 1000 for both counts until refreshCounts sets them from
        // getAppCount.
        appCheck.setAllCount(1000);
        appCheck.setSelectedCount(1000);

        musicCheck = (XUIImageCheck) findViewById(R.id.xuiic_music).findViewById(R.id.imagecheck);
        ((TextView) findViewById(R.id.xuiic_music).findViewById(R.id.textview)).setText(R.string.title_music);
        musicCheck.setImageBackgroundResource(R.drawable.imagecheck_music);
        musicCheck.setListener(this);
        count = TransferFacade.getInstance().getDataProvider().getMusicCount(this);
        musicCheck.setAllCount(count);
        musicCheck.setSelectedCount(count);
        // Disables all eight cards; onCardLoaded enables them again once loading completes.
        setItemsEnabled(false);
        // 设置分类
        musicCheck.setCategory(MimeTypeUtils.MimeType.Category.AUDIO);

        StatHelper.logEventProperty("hjsq", "choosedata", "show", null, null);
    }

    /**
     * 加载卡片完成
     */
    private void onCardLoaded() {
        // Steps run in order: enable cards, replace starting counts with real ones, tick cards
        // from those counts, then start the scan, whose result overrides the media checks and
        // those of contacts, SMS and call log.
        prepareSelection();
        setItemsEnabled(true);
        refreshCounts();
        updateCheckStates();
        scanMediaInBackground();

        // When TransferSettings.sorted is false the reload button appears right away;
        // onScanFinished also shows it after the scan.
        if (!TransferSettings.getInstance().sorted) {
            showRescanButton();
        }
    }

    /**
     * 准备数据选择
     */
    private void prepareSelection() {

    }

    /**
     * 显示进度窗
     */
    private void showProgressDialog() {
        // A new dialog is built only when none is visible, so a reload during loading doesn't open
        // a second one.
        if (progressDialog == null || !progressDialog.isShowing()) {
            LayoutInflater inflater = LayoutInflater.from(ReSendChooseDataActivity.this);
            View view = inflater.inflate(R.layout.dialog_progressview, null);
            QkProgressView progressView = (QkProgressView) view.findViewById(R.id.circle_progress);
            TextView tv = (TextView) view.findViewById(R.id.circular_progress_text);
            tv.setText(getResources().getString(R.string.send_main_loading));
            progressView.start();
            progressDialog = new QKAlertDialog.Builder(ReSendChooseDataActivity.this).setView(view).create();
            // Outside touches don't cancel it; a cancel by other means runs onBackPressed and
            // leaves the screen.
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    ReSendChooseDataActivity.this.onBackPressed();
                }
            });
            progressDialog.show();
        }
    }

    /**
     * isDestroyed exists only from API 17 (JELLY_BEAN_MR1); on older versions this reports false
     * and callers rely on isFinishing alone.
     */
    private boolean isActivityDestroyed() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return isDestroyed();
        }
        return false;
    }

    /**
     * 异步任务加载卡片列表
     */
    private void reloadData() {
        // Hides the reload button so it can't be pressed again while this load is pending.
        hideRescanButton();
        // If TaskManager has already finished loading, onCardLoaded runs at once; otherwise
        // cardLoadRunnable starts polling every 500 ms.
        cardLoaded = TaskManager.getInstance().getResendLoading();
        if (!cardLoaded) {
            // 如果未加载成功，异步任务延迟500毫秒执行
            uiHandler.postDelayed(cardLoadRunnable, 500);
        } else {
            onCardLoaded();
        }
    }

    /**
     * 更新传输项的选择模式状态
     */
    private void updateCheckStates() {
        // Contacts, SMS, call log and images are ticked by their totals, music, video and apps by
        // their selected counts, and the ebook card is always cleared. Example: an image card with
        // total 12 and selected 0 is ticked; a music card with selected 0 is not.
        if (contactCheck.getAllCount() > 0)
            contactCheck.setCheck(true);
        else
            contactCheck.setCheck(false);
        if (smsCheck.getAllCount() > 0)
            smsCheck.setCheck(true);
        else
            smsCheck.setCheck(false);
        if (callLogCheck.getAllCount() > 0)
            callLogCheck.setCheck(true);
        else
            callLogCheck.setCheck(false);
        if (imageCheck.getAllCount() > 0)
            imageCheck.setCheck(true);
        else
            imageCheck.setCheck(false);
        if (musicCheck.getSelectCount() > 0)
            musicCheck.setCheck(true);
        else
            musicCheck.setCheck(false);
        if (videoCheck.getSelectCount() > 0)
            videoCheck.setCheck(true);
        else
            videoCheck.setCheck(false);
        if (appCheck.getSelectCount() > 0)
            appCheck.setCheck(true);
        else
            appCheck.setCheck(false);
        ebookCheck.setCheck(false);
    }

    /**
     * 后台扫描进程
     */
    private static final int MSG_SCANFINISH_HANDLER = 1001;

    private void scanMediaInBackground() {
        // Runs on the UI thread before the worker starts, because it changes views; the worker
        // only reads card counts.
        syncPrimaryChecks();

        // Reads media caches off the UI thread; results cross back only through uiHandler.
        new Thread() {
            @Override
            public void run() {
                // Videos and music go straight into SendDataCenter; onScanFinished reads their
                // checks back from there, so no flags are passed for them.
                selectVideos();
                selectMusic();
                boolean hasImages = false;
                boolean hasApp = false;
                // Images and apps are matched only when their card has items; otherwise their
                // flags stay false.
                if (imageCheck.getAllCount() > 0)
                    hasImages = selectImagesFromCache();
                if (appCheck.getAllCount() > 0)
                    hasApp = selectApps();

                // obtainMessage takes a pooled message already targeted at uiHandler, so
                // sendMessage delivers it on the main thread.
                Message msg = uiHandler.obtainMessage();
                msg.what = MSG_SCANFINISH_HANDLER;
                msg.arg1 = (hasImages ? 1 : 0);
                msg.arg2 = (hasApp ? 1 : 0);
                uiHandler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * Runs on the main thread with the worker's two flags.
     */
    private void onScanFinished(boolean hasImages, boolean hasApps) {
        // Image and app checks change only for cards with items; an empty card keeps its current
        // state.
        if (imageCheck.getAllCount() > 0) {
            imageCheck.setCheck(hasImages);
        }
        if (appCheck.getAllCount() > 0) {
            appCheck.setCheck(hasApps);
        }
        // Video and music checks come from the lists the worker stored: checked when a non-null,
        // non-empty list exists for that category.
        List<SelectableItem> videos = SendDataCenter.getInstance().getData(MimeTypeUtils.MimeType.Category.VIDEO);
        videoCheck.setCheck(videos != null && videos.size() > 0);
        List<SelectableItem> audios = SendDataCenter.getInstance().getData(MimeTypeUtils.MimeType.Category.AUDIO);
        musicCheck.setCheck(audios != null && audios.size() > 0);
        updateSendButtonState();
        updateSizeLabel();
        // When any card is checked, the send screen opens automatically after 500 ms; the
        // sendStarted guard in launchSendActivity stops a quick manual tap from opening it twice.
        if (sendButton.isEnabled()) {
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    goToSend();
                }
            }, 500);
        }
        if (progressDialog != null && progressDialog.isShowing() && !isFinishing()) {
            progressDialog.dismiss();
        }
        // The reload button becomes available once the scan completes, whatever the sorted flag.
        showRescanButton();
    }

    private void hideRescanButton() {
        topNavigationBar.getRightText().setText("");
        topNavigationBar.getRightText().setClickable(false);
    }

    private void showRescanButton() {
        // Sets the reload label and makes the text clickable, enabling the listener set in
        // initViews.
        topNavigationBar.getRightText().setText("重新加载");
        topNavigationBar.getRightText().setClickable(true);
    }

    /**
     * Applies one enabled state to all eight cards: false during loading, true after onCardLoaded.
     */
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
     * Forces a redraw of all eight cards after their counts change.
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
     * Each card gets one count from the data provider as both total and selected, so every card
     * starts fully selected. Images here use getImageCount for both, unlike initViews, which took
     * the total from getAllImageCount; documents and apps replace their 1000 starting values.
     */
    private void refreshCounts() {
        int count = TransferFacade.getInstance().getDataProvider().getContactCount(this);
        contactCheck.setAllCount(count);
        contactCheck.setSelectedCount(count);

        count = TransferFacade.getInstance().getDataProvider().getSmsCount(this);
        smsCheck.setAllCount(count);
        smsCheck.setSelectedCount(count);

        count = TransferFacade.getInstance().getDataProvider().getCallLogCount(this);
        callLogCheck.setAllCount(count);
        callLogCheck.setSelectedCount(count);

        count = TransferFacade.getInstance().getDataProvider().getImageCount(this);
        imageCheck.setAllCount(count);
        imageCheck.setSelectedCount(count);

        count = TransferFacade.getInstance().getDataProvider().getVideoCount(this);
        videoCheck.setAllCount(count);
        videoCheck.setSelectedCount(count);

        count = TransferFacade.getInstance().getDataProvider().getDocumentCount(this);
        ebookCheck.setAllCount(count);
        ebookCheck.setSelectedCount(count);

        count = TransferFacade.getInstance().getDataProvider().getAppCount(this);
        appCheck.setAllCount(count);
        appCheck.setSelectedCount(count);

        count = TransferFacade.getInstance().getDataProvider().getMusicCount(this);
        musicCheck.setAllCount(count);
        musicCheck.setSelectedCount(count);
        // Redraws all cards after the last count is set.
        invalidateChecks();
    }

    private void goToSend() {
        // Single entry point for both the send button and the automatic launch after the scan.
        launchSendActivity();
    }

    private void launchSendActivity() {
        // Whichever path calls first wins: sendStarted blocks a second launch, and a finishing
        // activity starts nothing.
        if (isFinishing() || sendStarted) {
            return;
        }
        Intent in = new Intent(this, SendDataActivity.class);
        // Total bytes from the last updateSizeLabel run go to the send screen.
        in.putExtra("mTotalSelSize", totalSelectedSize);
        startActivity(in);
        sendStarted = true;
        // Finishes this screen so pressing back on the send screen doesn't return here.
        finish();
    }

    /**
     * Mirrors the three primary cards into SendDataCenter: a checked card adds its data, an
     * unchecked one removes its category. All three are synced on every call, whichever card
     * changed.
     */
    private void syncSelectionToService() {
        if (smsCheck.getCheck()) {
            SendDataCenter.getInstance().addSms(this);
        } else {
            SendDataCenter.getInstance().removeCategory(MimeTypeUtils.MimeType.Category.SMS);
        }
        if (contactCheck.getCheck()) {
            SendDataCenter.getInstance().addContacts(this);
        } else {
            SendDataCenter.getInstance().removeCategory(MimeTypeUtils.MimeType.Category.CONTACT);
        }

        if (callLogCheck.getCheck()) {
            SendDataCenter.getInstance().addCallLogs(this);
        } else {
            SendDataCenter.getInstance().removeCategory(MimeTypeUtils.MimeType.Category.CALLLOG);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are told apart by the Category extra, not by the request code; any OK result
        // with data is read as a file-browser selection.
        if (resultCode == RESULT_OK) {
            if (data == null) {
                // Missing data returns before updateSizeLabel, so the label keeps its previous
                // text.
                return;
            }
            // The browser returns its category as an int code, turned back into an enum by
            // FileBrowserActivity.categoryFromCode; 5 is used when the extra is absent.
            MimeTypeUtils.MimeType.Category category = FileBrowserActivity.categoryFromCode(data.getIntExtra("Category", 5));
            // The OTHER category carries settings choices: Wifi, ringtone and wallpaper are each
            // registered with RecoverManager2 when selected and unregistered when not, with
            // hasItem checks preventing a double registration or a removal of something absent.
            if (category == MimeTypeUtils.MimeType.Category.OTHER) {
                Map<String, List<NetworkItemBase>> nic = TransferFacade.getInstance().getDataProvider().getSettingItems(this);
                RecoverManager2 im = RecoverManager2.getInstance();
                boolean bringtone = AppSettings.getInstance().ringtoneSelected;
                boolean bwifiSSID = AppSettings.getInstance().wifiMode == AppSettings.WIFI_MODE_SELECTED;
                boolean bwallPaper = AppSettings.getInstance().wallpaperSelected;
                // Publishes the wallpaper choice in the static flag that resetSendState clears in
                // onCreate.
                AppSettings.wallpaperEnabled = bwallPaper;
                int count = 0;
                if (bwifiSSID) {
                    if (!im.hasItem("Wifi")) {
                        im.register(new WifiRecoverItem());
                    }
                    // The settings map is read by the keys wifi, ringtone and wallpaper; a missing
                    // or empty entry adds nothing.
                    List<NetworkItemBase> wifis = nic.get("wifi");
                    if (wifis != null && wifis.size() > 0) {
                        count += wifis.size();
                    }
                } else {
                    if (im.hasItem("Wifi")) {
                        im.unregister("Wifi");
                    }
                }
                if (bringtone) {
                    if (!im.hasItem("Ringtone")) {
                        im.register(new RingtoneRecoverItem());
                    }
                    List<NetworkItemBase> ringtones = nic.get("ringtone");
                    if (ringtones != null && ringtones.size() > 0) {
                        count += ringtones.size();
                    }
                } else {
                    if (im.hasItem("Ringtone")) {
                        im.unregister("Ringtone");
                    }
                }
                if (bwallPaper) {
                    if (!im.hasItem("Wallpaper")) {
                        im.register(new WallpaperRecoverItem());
                    }
                    List<NetworkItemBase> wallpapers = nic.get("wallpaper");
                    if (wallpapers != null && wallpapers.size() > 0) {
                        count += wallpapers.size();
                    }
                } else {
                    if (im.hasItem("Wallpaper")) {
                        im.unregister("Wallpaper");
                    }
                }
            } else {
                List<SelectableItem> list = SendDataCenter.getInstance().getData(category);
                // A null list counts as zero selected.
                int sel = list == null ? 0 : list.size();
                // For documents, a non-zero selection sets both counts to the selection. An empty
                // selection sets the total from documentList, or 0 when that list is null.
                if (category == MimeTypeUtils.MimeType.Category.DOCUMENT) {
                    if (sel > 0) {
                        ebookCheck.setAllCount(sel);
                        ebookCheck.setSelectedCount(sel);
                        ebookCheck.setCheck(true);
                    } else {
                        ebookCheck.setAllCount(AppSettings.getInstance().documentList != null ? AppSettings.getInstance().documentList.size() : 0);
                        ebookCheck.setSelectedCount(0);
                        ebookCheck.setCheck(false);
                    }
                } else {
                    // Other media categories keep their total and update only the selected count
                    // and check. Example: an image card with total 40 and 3 picked shows 3
                    // selected and is checked; with none picked it shows 0 and is unchecked.
                    XUIImageCheck xuiic = getCheckForCategory(category);
                    // getCheckForCategory returns null for categories without a card here, and
                    // those results are ignored.
                    if (xuiic != null) {
                        if (sel > 0) {
                            xuiic.setSelectedCount(sel);
                            xuiic.setCheck(true);
                        } else {
                            xuiic.setSelectedCount(0);
                            xuiic.setCheck(false);
                        }
                    }
                }
            }
        }
        // Runs after cancelled results as well as OK ones with data.
        updateSizeLabel();
    }

    private void openFileBrowser(MimeTypeUtils.MimeType.Category category) {
        Intent intent = new Intent(this, FileBrowserActivity.class);
        // The category travels as its enum ordinal under the "Category" extra; request code 100 is
        // not inspected on return.
        intent.putExtra("Category", category.ordinal());
        startActivityForResult(intent, 100);
    }

    /**
     * Maps the five media categories to their cards; any category not listed gives null.
     */
    private XUIImageCheck getCheckForCategory(MimeTypeUtils.MimeType.Category category) {
        XUIImageCheck check = null;
        switch (category) {
            case IMAGE:
                check = imageCheck;
                break;
            case VIDEO:
                check = videoCheck;
                break;
            case DOCUMENT:
                check = ebookCheck;
                break;
            case APK:
                check = appCheck;
                break;
            case AUDIO:
                check = musicCheck;
                break;
        }
        return check;
    }

    private void updateSendButtonState() {
        // The button is enabled when at least one of the eight cards is checked and disabled when
        // none are.
        if (!contactCheck.getCheck() && !smsCheck.getCheck() && !callLogCheck.getCheck() && !imageCheck.getCheck()
                && !videoCheck.getCheck() && !musicCheck.getCheck() && !ebookCheck.getCheck() && !appCheck.getCheck()) {
            sendButton.setEnabled(false);
        } else {
            sendButton.setEnabled(true);
        }
    }

    /**
     * 从缓存数据选择图片
     *
     * @return 是否有图片被选中
     */
    private boolean selectImagesFromCache() {
        // Restores an earlier image selection: every cached folder and image is unchecked, then
        // each image whose path is in DataSender's image list is checked, and folders with matches
        // record the count in depth. Example: folder A holding a.jpg and b.jpg, with b.jpg saved,
        // ends checked with depth 1.
        boolean sel = false;
        ArrayList<MediaFolder> all = TransferFacade.getInstance().getDataProvider().getImageFolders(getApplicationContext());
        List<String> path = DataSender.getCategoryPaths(MimeTypeUtils.MimeType.Category.IMAGE);
        // A null or empty path list becomes an empty list, so the loops run without matches.
        if (path == null || path.size() == 0) {
            path = new ArrayList<String>();
        }
        // Clearing first means only paths in the current list end up checked.
        for (MediaFolder mpi : all) {
            mpi.setChecked(false);
            for (SelectableItem ai : mpi.getChildren()) {
                ai.setChecked(false);
            }
        }
        ArrayList<SelectableItem> list = new ArrayList<SelectableItem>();
        int cnt = 0;
        boolean selFolder = false;
        boolean selItem = false;
        for (MediaFolder mpi : all) {
            selFolder = false;
            cnt = 0;
            for (SelectableItem ai : mpi.getChildren()) {
                for (String p : path) {
                    if (ai.getPath().equals(p)) {
                        cnt++;
                        selFolder = true;
                        selItem = true;
                        ai.setChecked(true);
                        break;
                    }
                }
            }
            if (selFolder) {
                mpi.depth = (cnt);
                mpi.setChecked(true);
            }
            // Every folder goes into the list, matched or not, so imageList holds the whole folder
            // tree.
            list.add(mpi);
        }
        // The full folder list is stored and handed to SendDataCenter whenever any folder exists;
        // the return value is true exactly when at least one image path matched.
        if (list.size() > 0) {
            if (!selFolder && !selItem) {
                AppSettings.getInstance().imageList = list;
                SendDataCenter.getInstance().addImages(AppSettings.getInstance().imageList);
            } else {
                sel = true;
                AppSettings.getInstance().imageList = list;
                SendDataCenter.getInstance().addImages(AppSettings.getInstance().imageList);
            }
        }
        return sel;
    }

    /**
     * Contacts, SMS and call log are set from DataSender: a category with saved paths is added to
     * SendDataCenter and ticked, one without is removed and unticked. This overrides the
     * count-based ticks from updateCheckStates.
     */
    private void syncPrimaryChecks() {
        boolean exists = DataSender.hasCategoryPaths(MimeTypeUtils.MimeType.Category.SMS);
        if (exists) {
            SendDataCenter.getInstance().addSms(this);
            smsCheck.setCheck(true);
        } else {
            SendDataCenter.getInstance().removeCategory(MimeTypeUtils.MimeType.Category.SMS);
            smsCheck.setCheck(false);
        }

        exists = DataSender.hasCategoryPaths(MimeTypeUtils.MimeType.Category.CALLLOG);
        if (exists) {
            SendDataCenter.getInstance().addCallLogs(this);
            callLogCheck.setCheck(true);
        } else {
            SendDataCenter.getInstance().removeCategory(MimeTypeUtils.MimeType.Category.CALLLOG);
            callLogCheck.setCheck(false);
        }

        exists = DataSender.hasCategoryPaths(MimeTypeUtils.MimeType.Category.CONTACT);
        if (exists) {
            SendDataCenter.getInstance().addContacts(this);
            contactCheck.setCheck(true);
        } else {
            SendDataCenter.getInstance().removeCategory(MimeTypeUtils.MimeType.Category.CONTACT);
            contactCheck.setCheck(false);
        }
    }

    /**
     * 选择视频
     */
    private void selectVideos() {
        // Any exception while loading or matching is logged and leaves the video selection as it
        // was.
        try {
            ArrayList<VideoItem> all = TransferFacade.getInstance().getDataProvider().getVideos(getApplicationContext(), false);
            ArrayList<SelectableItem> list = new ArrayList<SelectableItem>();
            List<String> path = DataSender.getCategoryPaths(MimeTypeUtils.MimeType.Category.VIDEO);
            // With no saved paths nothing is matched, the list stays empty and
            // AppSettings.videoItems is left unchanged.
            if (path == null || path.size() == 0) {
                path = new ArrayList<String>();
            } else {
                list = new ArrayList<SelectableItem>();
                // Each video is unchecked, then rechecked and collected if its path equals a saved
                // one. Example: saved paths x.mp4 and y.mp4 against cached x.mp4 and z.mp4 collect
                // only x.mp4.
                for (VideoItem ai : all) {
                    ai.setChecked(false);
                    for (String p : path) {
                        if (ai.getPath().equals(p)) {
                            ai.setChecked(true);
                            list.add(ai);
                            break;
                        }
                    }
                }
            }
            // Only a non-empty match list is published to AppSettings and SendDataCenter.
            if (list.size() > 0) {
                AppSettings.getInstance().videoItems = list;
                SendDataCenter.getInstance().addVideos(list);
            }
        } catch (Exception e) {
            TransferLog.logInfo("SendDataActivity", "[selectAllVideo]" + e);
        }
    }

    /**
     * 选择音乐
     */
    private void selectMusic() {
        // Same matching as selectVideos, applied to cached audio items and the saved audio paths.
        try {
            ArrayList<AudioItem> all = TransferFacade.getInstance().getDataProvider().getAudios(getApplicationContext());
            ArrayList<SelectableItem> list = new ArrayList<SelectableItem>();
            List<String> path = DataSender.getCategoryPaths(MimeTypeUtils.MimeType.Category.AUDIO);
            if (path == null || path.size() == 0) {
                path = new ArrayList<String>();
            } else {
                list = new ArrayList<SelectableItem>();
                for (AudioItem ai : all) {
                    ai.setChecked(false);
                    for (String p : path) {
                        if (ai.getPath().equals(p)) {
                            ai.setChecked(true);
                            list.add(ai);
                            break;
                        }
                    }
                }
            }
            // With no matches this method leaves audio in SendDataCenter untouched; onScanFinished
            // reads whatever is there.
            if (list.size() > 0) {
                AppSettings.getInstance().audioItems = list;
                SendDataCenter.getInstance().addAudios(list);
            }
        } catch (Exception e) {
            TransferLog.logInfo("SendDataActivity", "[selectAllMusics]" + e);
        }
    }

    /**
     * 选择apk
     */
    private boolean selectApps() {
        // Unlike video and music, a miss here clears the apk data in SendDataCenter instead of
        // leaving it.
        boolean hasAppSelected = false;
        // 从缓存中取应用
        ArrayList<AppInfo2> mApps = TransferFacade.getInstance().getDataProvider().getApps(getApplicationContext());
        ArrayList<AppInfo2> selec = new ArrayList<AppInfo2>();
        // Every cached app is first marked checked; if saved apk paths exist, the loop below
        // resets each one and rechecks only the matches.
        for (int i = 0, len = mApps.size(); i < len; i++) {
            mApps.get(i).setChecked(true);
            selec.add(mApps.get(i));
        }
        ArrayList<SelectableItem> list = new ArrayList<SelectableItem>();
        // 已选择的应用(apk)路径
        List<String> apkPath = DataSender.getCategoryPaths(MimeTypeUtils.MimeType.Category.APK);
        if (apkPath == null || apkPath.size() == 0) {
            // With no saved paths the apps keep the all-checked flags, but the match list stays
            // empty, so apk data is cleared and false returned.
            apkPath = new ArrayList<String>();
        } else {
            for (int i = 0, len = mApps.size(); i < len; i++) {
                mApps.get(i).setChecked(false);
                for (String p : apkPath) {
                    if (mApps.get(i).getPath().equals(p)) {
                        mApps.get(i).setChecked(true);
                        list.add(mApps.get(i));
                        break;
                    }
                }
            }
        }
        // The return value feeds arg2 of the scan message and decides whether the app card is
        // ticked.
        if (list.size() > 0) {
            hasAppSelected = true;
            AppSettings.getInstance().apkItems = list;
            SendDataCenter.getInstance().addApks(list);
        } else {
            SendDataCenter.getInstance().clearApks();
        }
        return hasAppSelected;
    }

    /**
     * 更新发送大小及预计时间
     */
    private void updateSizeLabel() {
        // Adds the sizes of checked contacts, SMS and call log to SendDataCenter's total, then
        // times apks at a lower rate.
        long size = 0;

        if (contactCheck.getCheck()) {
            size += SendDataCenter.getInstance().getSize(MimeTypeUtils.MimeType.Category.CONTACT);
        }
        if (smsCheck.getCheck()) {
            size += SendDataCenter.getInstance().getSize(MimeTypeUtils.MimeType.Category.SMS);
        }
        if (callLogCheck.getCheck()) {
            size += SendDataCenter.getInstance().getSize(MimeTypeUtils.MimeType.Category.CALLLOG);
        }

        // An unchecked app card clears apk data first, so apks count toward neither the total nor
        // the apk share.
        if (!appCheck.getCheck()) {
            SendDataCenter.getInstance().clearApks();
        }

        size += SendDataCenter.getInstance().getTotalSize();
        long size2 = 0;
        boolean isSubApk = false;
        // When apk data exists and RecoverUtils reports support, apk bytes are split off the main
        // total so each part is timed at its own rate.
        if (SendDataCenter.getInstance().getData(MimeTypeUtils.MimeType.Category.APK) != null && RecoverUtils.isSupported()) {
            size2 = SendDataCenter.getInstance().getSize(MimeTypeUtils.MimeType.Category.APK);
            size -= size2;
            isSubApk = true;
        }

        // 预估时间
        long timeNeed = size / getBatchLimit(false);
        // Seconds come from bytes over the per-second limits. Example: 50 MiB of other data and 5
        // MiB of apks give 52428800 / 5242880 = 10 plus 5242880 / 2621440 = 2, so 12 seconds.
        if (isSubApk) {
            timeNeed += size2 / getBatchLimit(true);
        }

        // The apk bytes are added back so the label and totalSelectedSize show the full total.
        size += size2;
        // A zero total shows the plain send label and leaves totalSelectedSize unchanged.
        if (size == 0) {
            sendButton.setText(getString(R.string.dialog_send));
        } else {
            totalSelectedSize = size;
            String strSize = CommonUtils.formatSize(totalSelectedSize);
            // Example: 600 MiB of non-apk data gives 120 seconds, so minutes is 2 and the minutes
            // label is used.
            long minutes = timeNeed / 60;
            if (sendButton != null) {
                if (minutes != 0) {
                    sendButton.setText(String.format(getString(R.string.send_main_btn_send_min), strSize, minutes));
                } else {
                    if (timeNeed == 0 && size == 0) {
                        sendButton.setText(String.format(getString(R.string.send_main_btn_send_second), strSize, 0));
                    } else {
                        // A non-zero size that rounds down to 0 seconds is shown as 1 second.
                        // Example: 1 MiB gives 1048576 / 5242880 = 0, shown as 1.
                        sendButton.setText(String.format(getString(R.string.send_main_btn_send_second), strSize, timeNeed == 0 ? 1
                                : timeNeed));
                    }
                }
            }
        }
    }

    /**
     * Per-second byte budgets for the estimate: 5 MiB (5242880) for ordinary data, 2.5 MiB
     * (2621440) for apks.
     */
    private long getBatchLimit(boolean isSubApk) {
        return isSubApk ? (long) (2.5f * 1024 * 1024) : (long) (5 * 1024 * 1024);
    }

    /**
     * The two steps sit in separate try blocks so a failure in destroyInstance still lets
     * clearClientCallBack run; from tags the log lines with the caller.
     */
    private void releaseClient(String from) {
        // 关闭客户端
        try {
            TransferManager.getInstance().getController(this).destroyInstance();
        } catch (Exception e) {
            TransferLog.logInfo("SendChooseDataActivity", "[" + from + "][Exception][destoryInstance]" + e);
        }
        // 清理监听
        try {
            TransferManager.getInstance().getController(this).clearClientCallBack();
        } catch (Exception e) {
            TransferLog.logInfo("SendChooseDataActivity", "[" + from + "][Exception][clearClientCallBack]" + e);
        }
    }

    // ======================================================================
    // implements PermissionCallback
    // ======================================================================

    @Override
    public void onPermissionResult(int count, List<Integer> groups) {
        // All three overlays are hidden first, so only groups in the current result show one; a
        // zero count or null list leaves all hidden.
        contactNoPermissionView.setVisibility(View.GONE);
        smsNoPermissionView.setVisibility(View.GONE);
        callLogNoPermissionView.setVisibility(View.GONE);
        if (count > 0 && groups != null) {
            for (final int g : groups) {
                // Group 3 maps to the contact overlay, 2 to SMS and 4 to call log; other group
                // values are ignored.
                if (g == 3) {
                    contactNoPermissionView.setVisibility(View.VISIBLE);
                } else if (g == 2) {
                    smsNoPermissionView.setVisibility(View.VISIBLE);
                } else if (g == 4) {
                    callLogNoPermissionView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

}
