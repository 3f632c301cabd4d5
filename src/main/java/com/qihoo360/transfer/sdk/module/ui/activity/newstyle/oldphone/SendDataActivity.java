/*
 * Runs the sending side of a phone-to-phone transfer. It checks the connect session, starts the
 * send through SendSessionPresenter, and turns the callbacks it gets as a SendView and
 * ResultCallback into screen updates. onConnectWait switches to the progress layout and builds the
 * list adapter from SendDataCenter's category entries. After that, onCategoryBegin, onFileProgress
 * and onProgress update those entries, the per-file rows, the percentage and the remaining-time
 * text, sharing fileItems, adapter, sentFilePaths and apkPending. Space, client-exit and
 * server-exit callbacks lead to SendFinishActivity, while back or the stop button ask for
 * confirmation once sending has begun.
 */
package com.qihoo360.transfer.sdk.module.ui.activity.newstyle.oldphone;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.qihoo360.i.a.LoaderFragmentActivity;
import com.qihoo360.transfer.R;
import com.qihoo360.transfer.sdk.core.chainton.nearfield.dao.NioUserInfo;
import com.qihoo360.transfer.sdk.core.chainton.nio.dao.NioFileInfo;
import com.qihoo360.transfer.sdk.module.ui.activity.newstyle.TransferActivityZs;
import com.qihoo360.transfer.sdk.module.ui.activity.newstyle.oldphone.send.container.ContaierApkItem;
import com.qihoo360.transfer.sdk.module.ui.activity.newstyle.oldphone.send.container.ContainerApkLayer;
import com.qihoo360.transfer.sdk.module.ui.activity.newstyle.oldphone.send.container.ContainerCatogryLayer;
import com.qihoo360.transfer.sdk.util.util.MimeTypeUtils;
import com.qihoo360.transfer.sdk.util.util.MimeTypeUtils.MimeType.Category;
import com.qihoo360.transfer.sdk.util.widget.ImmersiveView;
import com.qiku.android.app.QKAlertDialog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import beltaza.AppInfo2;
import beltaza.CallbackRegistry;
import beltaza.CategoryItem;
import beltaza.CommonDialog;
import beltaza.ContainerRegistry;
import beltaza.DataSender;
import beltaza.DebugFlags;
import beltaza.ModulationAdapter;
import beltaza.ModulationItem;
import beltaza.CacheMap;
import beltaza.RecoverManager2;
import beltaza.ResendDatabase;
import beltaza.ResultCallback;
import beltaza.SendDataCenter;
import beltaza.SendSessionPresenter;
import beltaza.SendView;
import beltaza.StatHelper;
import beltaza.TransferController;
import beltaza.TransferEventDispatcher;
import beltaza.TransferFacade;
import beltaza.TransferFileInfo;
import beltaza.TransferItemUtils;
import beltaza.TransferLog;
import beltaza.TransferManager;
import beltaza.TransferSettings;
import beltaza.ApkItem;
import beltaza.ConnectSessionPresenter;
import beltaza.FlipView;
import beltaza.FileUtils2;
import beltaza.CommonUtils;
import beltaza.TransferFileItem;
import beltaza.WakeLockUtils;
import beltaza.AppContext;

/**
 * 数据发送页面
 */

@SuppressLint("NewApi")
public class SendDataActivity extends LoaderFragmentActivity implements View.OnClickListener, ResultCallback,
        FlipView.FlipListener, SendView {
    /**
     * One-shot guard for addPendingItems. It becomes true on the first call even when the adapter
     * is not ready, so pending APKs are looked at only once.
     */
    private boolean dataLoaded;

    private LinearLayout rootLayout;
    /**
     * Handler bound to the main looper; finishAndRelease removes every callback and message posted
     * to it.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    private LinearLayout progressLayout;

    private Button stopButton;
    private TextView titleView;
    private TextView presentView;
    private TextView progressInfoView;

    // current file name to send
    private TextView fileNameView;

    private ListView listView;

    /**
     * Red, green and blue parts passed to Color.rgb for the progress area background and the
     * immersive status view while sending.
     */
    private final int colorRed = 0xff;
    private final int colorGreen = 0xbb;
    private final int colorBlue = 0x14;

    private ModulationAdapter adapter;

    /**
     * Category entries shown in the list. initFileAdapter replaces SendDataCenter's list with a
     * filtered copy, and onCategoryBegin indexes that filtered copy, so its order matters.
     */
    private ArrayList<TransferFileInfo> fileItems = null;
    private int selectedPosition = -1;

    private long lastUpdateTime = -1L;
    private CommonDialog disconnectDialog;
    private boolean checkEnabled = true;

    private boolean sending = false;

    /**
     * Set in onResume and onPause together with TransferSettings.activityPaused, so both track
     * whether this screen is in the foreground.
     */
    private boolean paused = false;

    /**
     * Decides what back does. It is false until onConnectWait shows the sending view, so back ends
     * the activity directly. After that it is true, so back opens the stop confirmation instead.
     */
    private boolean sendingInProgress = false;

    /**
     * Full paths already seen by updateFileProgress. The first event for a path adds or announces
     * the file, and later events for that path only update it.
     */
    private Set<String> sentFilePaths = new HashSet<String>();

    /**
     * Offset of the APK category entry, written by initFileAdapter before the zero-offset filter.
     * The last APK entry seen wins.
     */
    private long apkTotalSize = 0L;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImmersiveView.setImmerseOn(this);
        setContentView(R.layout.activity_send_data_sending);

        // The presenter is prepared before this view attaches, and attachView must come before
        // initSending, because startSend may start delivering SendView callbacks to this activity.
        SendSessionPresenter.getInstance().prepare();
        SendSessionPresenter.getInstance().attachView(this);
        initRootView();
        initSending();

        // register this activity's callbacks
        CallbackRegistry.registerCallback(SendDataActivity.class.getSimpleName(),
                this);

        StatHelper.logEvent("huanji_1004_0");

    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
        TransferSettings.getInstance().activityPaused = false;
        // The wake lock is created on the first resume and reused after that. It is re-acquired
        // only when onPause has released it, so a lock that is already held is not acquired twice.
        // ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is taken, and
        // SCREEN_DIM_WAKE_LOCK keeps it at least dim during the transfer.
        if (wakeLock == null) {
            wakeLock = WakeLockUtils.acquireWakeLock(
                    PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.SCREEN_DIM_WAKE_LOCK, "360transfersend");
        } else {
            if (!wakeLock.isHeld()) {
                wakeLock.acquire();
            }
        }
    }

    @Override
    protected void onPause() {
        // Pausing marks both this activity and the global settings as paused, and releases the
        // wake lock so the screen may turn off while another screen is in front.
        paused = true;
        TransferSettings.getInstance().activityPaused = true;
        WakeLockUtils.releaseWakeLock(wakeLock);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        TransferLog.log("SendDataActivity", "SendData onDestroy!!!!");
        // Dialogs are dismissed before the presenter is torn down and before super.onDestroy, so
        // no dialog outlives its window.
        dismissDialogs();
        // The presenter is destroyed and then told to stop with the reason "onDestroy". The
        // callback registered in onCreate is then removed under the same simple-class-name key.
        SendSessionPresenter.getInstance().destroy();
        SendSessionPresenter.getInstance().stopWithReason("onDestroy");
        // 移除回调
        CallbackRegistry.unregisterCallback(SendDataActivity.class
                .getSimpleName());
        // Drops the listeners that updateFileProgress notifies through TransferEventDispatcher.
        TransferEventDispatcher.clearListeners();
        // 调用父类的onDestroy
        super.onDestroy();
    }

    /**
     * 在super之前调用，先关闭对话框
     */
    private void dismissDialogs() {
        // Either dialog may still be null if it was never built; only a dialog that is currently
        // showing is dismissed.
        if (spaceDialog != null && spaceDialog.isShowing()) {
            spaceDialog.dismiss();
        }
        if (disconnectDialog != null && disconnectDialog.isShowing()) {
            disconnectDialog.dismiss();
        }
    }

    /**
     * 方法描述：initUI初始化控件视图对象
     */
    private void initRootView() {
        rootLayout = (LinearLayout) findViewById(R.id.ll_view);
        rootLayout.setVisibility(View.VISIBLE);
        // Records the ready-to-send screen being shown. The sending layout itself is filled in
        // later, by showSendingView.
        StatHelper.logEventProperty("hjsq", "readysend", "show", null, null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        // Only the back key is handled here. It clears TransferActivityZs.resendPending, then
        // finishes at once if sending has not begun, or asks for confirmation if it has. Returning
        // true consumes the key, and every other key goes to the superclass.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                TransferActivityZs.resendPending = false;
                if (!sendingInProgress) {
                    finishSend("onKeyDown");
                } else {
                    showStopConfirmDialog();
                }
                result = true;
                break;
            default:
                result = super.onKeyDown(keyCode, event);
                break;
        }
        return result;
    }

    @Override
    public void onBackPressed() {
        // Same choice as the back key in onKeyDown, except that resendPending is cleared only on
        // the direct-finish path.
        if (!sendingInProgress) {
            TransferActivityZs.resendPending = false;
            finishSend("onBackPressed");
        } else {
            showStopConfirmDialog();
        }
    }

    @Override
    public void onClick(View v) {
        // Only the stop button wired in showSendingView is handled, and its click asks for
        // confirmation rather than stopping at once.
        if (v.getId() == R.id.button) {
            showStopConfirmDialog();
            StatHelper.logEvent("huanji_1004_1");
        }
    }

    private void showSpaceNotEnoughDialog() {
        // With a known connected user, a blocking dialog names that user and the selected size;
        // without one, a short toast is shown instead.
        final NioUserInfo user = ConnectSessionPresenter.getInstance().connectedUser;
        if (user != null) {
            // The required size comes from the launching intent's "mTotalSelSize" extra, which
            // defaults to 0 when absent, and is formatted by CommonUtils.formatSize for the title.
            long requiredSize = getIntent().getLongExtra("mTotalSelSize", 0);
            String spaceNotEnoughTip = CommonUtils.formatSize(requiredSize);

            // Cancel via the back key and the OK button both disconnect the controller, when there
            // is one, and finish this activity. The send does not go on past this dialog.
            DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    TransferLog.log("SendDataAcitivity", "cancel");
                    if (transferController != null) {
                        transferController.disconnect();
                    }

                    finish();
                }
            };

            DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    TransferLog.log("SendDataAcitivity", "ok");
                    if (transferController != null) {
                        transferController.disconnect();
                    }
                    dialog.dismiss();

                    finish();
                }
            };

            QKAlertDialog.Builder builder = new QKAlertDialog.Builder(this);
            builder.setTitle(String.format(getString(R.string.space_not_enough_msg), user.nickName, spaceNotEnoughTip));
            builder.setMessage(getString(R.string.space_not_enough_msg2));
            builder.setPositiveButton(R.string.dialog_ok, clickListener);
            spaceDialog = builder.create();
            // Touching outside does not close the dialog; only OK or the back key do.
            spaceDialog.setCanceledOnTouchOutside(false);
            spaceDialog.setOnCancelListener(cancelListener);
            // The dialog is shown only while the activity is not finishing, so no window is opened
            // for a screen that is going away.
            if (!isFinishing()) {
                spaceDialog.show();
            }
        } else {
            Toast.makeText(AppContext.getContext(), "新手机存储空间不足，可能发送失败哦", Toast.LENGTH_SHORT).show();
        }
        // Runs after both branches, so the connect session ends whether the dialog or the toast
        // was shown.
        ConnectSessionPresenter.getInstance().destroy("SendChooseDataActivity showSpaceNotEnoughDialog");
    }

    /**
     * Controller taken in initSending. The space dialog disconnects through it, and
     * finishAndRelease destroys it.
     */
    private TransferController transferController = null;
    private PowerManager.WakeLock wakeLock = null;

    private QKAlertDialog spaceDialog = null;

    private void initSending() {
        transferController = TransferManager.getInstance().getController(this);
        // Marks the global settings as send-only, and keeps sendingInProgress false until
        // onConnectWait.
        TransferSettings.getInstance().receiveMode = false;
        TransferSettings.getInstance().sendMode = true;
        TransferSettings.getInstance().resendMode = false;
        sendingInProgress = false;
        SendDataCenter.getInstance().setSendMode(0);


        // The send starts only when the connect session has not ended and isCurrentCircle holds.
        // In both other cases the disconnect dialog is shown instead; it ends the connect session
        // and finishes this activity once it is answered or cancelled.
        if (ConnectSessionPresenter.getInstance().isSessionEnded()) {
            showDisconnectDialog(this);
        } else {
            if (ConnectSessionPresenter.getInstance().isCurrentCircle()) {

                SendSessionPresenter.getInstance().startSend();
            } else {
                showDisconnectDialog(this);
            }
        }

    }

    @Override
    public void onFinish() {
        // Completion callback: drops DataSender's category cache and its pending APK list.
        DataSender.releaseCategoryCache();
        DataSender.clearPendingApks();
    }

    @Override
    public void onReady() {
        // onReady is answered with the not-enough-space dialog, or the toast when no connected
        // user is known.
        this.showSpaceNotEnoughDialog();
    }

    @Override
    public void onConnectWait() {
        // The sending layout is built only when the presenter reports onConnectWait. The views and
        // adapter used by the progress callbacks exist from then on.
        showSendingView();
    }

    private void showSendingView() {
        if (DebugFlags.DEBUG) {
            TransferLog.log("SendDataAcitivity", "go to SendingDataActivity");
        }
        // From here on, back and stop ask for confirmation. resendPending is set, and it is
        // cleared again when the user confirms stop or leaves with back.
        sendingInProgress = true;
        TransferActivityZs.resendPending = true;
        sending = true;
        progressLayout = (LinearLayout) findViewById(R.id.progressview);
        progressLayout.setBackgroundColor(Color.rgb(colorRed, colorGreen,
                colorBlue));
        ImmersiveView view = (ImmersiveView) findViewById(R.id.immersive_view);
        ImmersiveView.setColor(view, Color.rgb(colorRed, colorGreen,
                colorBlue));

        titleView = (TextView) findViewById(R.id.title);
        titleView.setText(R.string.activity_sending_data_sending);
        presentView = (TextView) findViewById(R.id.presentview);
        progressInfoView = (TextView) findViewById(R.id.progressinfo);
        progressInfoView.setVisibility(View.VISIBLE);
        presentView.setText("0%");

        fileNameView = (TextView) findViewById(R.id.filename_text);

        // setup list view
        listView = (ListView) findViewById(R.id.listview);
        // initFileAdapter returns true on its only return path, so the adapter is attached
        // whenever this line is reached.
        if (initFileAdapter()) {
            listView.setAdapter(adapter);
        }

        stopButton = (Button) findViewById(R.id.button);
        stopButton.setText(R.string.stop_send);
        stopButton.setOnClickListener(this);
        if (Build.VERSION.SDK_INT <= 19) {
            Drawable drawable = getResources().getDrawable(
                    R.drawable.bg_btn_grey_white);
            stopButton.setBackground(drawable);
        }
        rootLayout.setVisibility(View.VISIBLE);
        StatHelper.logEventProperty("hjsq", "startsend", "show", null, null);
    }

    /**
     * Expects PROGRESS as an Integer and REMAIN, CURRENTSIZE and TOTALSIZE as Longs in the map. A
     * missing numeric key fails when it is unboxed.
     */
    private void updateProgress(CacheMap<String, Object> param) {
        stopButton.setText(R.string.stop_send);
        int progress = (Integer) param.get("PROGRESS");
        String name = (String) param.get("FILE_NAME");
        if (DebugFlags.DEBUG) {
            TransferLog.log("SendDataAcitivity", "send file = " + name);
        }

        long remain = (Long) param.get("REMAIN");
        long currentSize = (Long) param.get("CURRENTSIZE");
        long totalSize = (Long) param.get("TOTALSIZE");
        // Remaining milliseconds are truncated to whole seconds. Above three minutes only minutes
        // are shown, from one to three minutes it shows minutes and seconds, and under one minute
        // only seconds. For example, 250000 ms gives 250 s and the text "4 minutes"; 150000 ms
        // gives 2 minutes 30 seconds; 45000 ms gives 45 seconds.
        int remainSec = (int) (remain / 1000.0);
        String remainInfo = "";
        if (remainSec >= 60) {
            int remainMinute = remainSec / 60;
            remainSec = remainSec % 60;
            if (remainMinute > 3) {
                remainInfo = String.format(
                        getString(R.string.activity_sending_data_remin_minute),
                        remainMinute);
            } else {
                remainInfo = String
                        .format(getString(R.string.activity_sending_data_remin_minute_second),
                                remainMinute, remainSec);
            }
        } else {
            remainInfo = String.format(
                    getString(R.string.activity_sending_data_remin_second),
                    remainSec % 60);
        }
        // At 100 percent the text is forced to zero seconds, whatever REMAIN reported.
        if (progress == 100) {
            remainInfo = String.format(
                    getString(R.string.activity_sending_data_remin_second), 0);
        }
        progressInfoView.setText(remainInfo);
        String text = (int) progress + "%";
        presentView.setText(text);

        fileNameView.setText(name);
    }
    private boolean apkPending = true;

    /**
     * APK files are listed in this activity's own adapter. The first event for a path adds a row
     * and passes apkPending, so only the first APK row added gets true. Other categories are only
     * sent to TransferEventDispatcher listeners. Later events for a known APK path update the row
     * and also notify listeners, while non-APK files just notify again.
     */
    private void updateFileProgress(NioUserInfo userInfo, NioFileInfo info, Category currentCategory, int progress,
                                    float speed, long bytes) {
        TransferLog.log("SendDataAcitivity",
                "Receive FileName:" + info.fileDisplayName + " progress=" + progress + "%"
                        + " fileSize=" + bytes);

        // Keyed by sendFileFullPath, so two events carrying the same full path count as the same
        // file.
        if (!sentFilePaths.contains(info.sendFileFullPath)) {
            if (currentCategory != null && currentCategory == MimeTypeUtils.MimeType.Category.APK) {
                TransferItemUtils
                        .addFileItem(adapter.getItems(), userInfo, info, currentCategory, progress, speed, bytes, apkPending);
                if (apkPending) {
                    apkPending = false;
                }
                adapter.notifyDataSetChanged();
            } else {
                TransferEventDispatcher
                        .notifyFileEvent(userInfo, info, currentCategory, progress, speed, bytes);
            }
            // Recorded after handling, so the add branch runs once per path.
            sentFilePaths.add(info.sendFileFullPath);
        } else {
            if (currentCategory != null && currentCategory == MimeTypeUtils.MimeType.Category.APK) {
                TransferItemUtils
                        .updateFileItemProgress(adapter.getItems(), userInfo, info, currentCategory, progress, speed,
                                bytes);
                TransferEventDispatcher
                        .notifyFileEvent(userInfo, info, currentCategory, progress, speed, bytes);
            } else {
                TransferEventDispatcher
                        .notifyFileEvent(userInfo, info, currentCategory, progress, speed, bytes);
            }
        }
    }

    private void showDisconnectDialog(Context ctx) {
        // A new dialog is built only if none is showing, so repeated disconnect reports do not
        // stack dialogs. The visible button, the hidden negative button and cancel (including an
        // outside touch) all finish this activity.
        if (disconnectDialog == null || !disconnectDialog.isShowing()) {
            CommonDialog.Builder builder = new CommonDialog.Builder(ctx);
            builder.hideNegativeButton();
            builder.setIcon(R.drawable.common_dialog_tip_alert);
            builder.setTitle(ctx.getString(R.string.common_dialog_title));
            builder.setMessage(ctx.getString(R.string.choose_data_disconnect_desc));
            builder.setDescription(ctx.getString(R.string.scan_dialog_content_known));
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
            disconnectDialog.setCanceledOnTouchOutside(true);
            disconnectDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    finish();
                }
            });
            disconnectDialog.show();
            // The connect session is destroyed as soon as the dialog is shown, before the user
            // answers.
            ConnectSessionPresenter.getInstance().destroy("SendChooseDataActivity handleDisconnectException");
        }
    }

    private void finishSend(String fromID) {
        // Used when the user leaves before sending has begun. It releases the controller and then
        // finishes without opening the finish screen.
        TransferLog.log("SendDataAcitivity", "[Finished] " + fromID);
        releaseSendController("startFinishActivity");
        finishAndRelease();
    }

    /**
     * 方法描述：initFileAdapter
     *
     * @return boolean
     */
    private boolean initFileAdapter() {
        // Entries with a null or UNKNOWN category, and entries whose offset is zero or less, are
        // dropped. For example, IMAGE offset 10, VIDEO 0 and APK 5 leaves IMAGE and APK, and
        // apkTotalSize becomes 5. An APK entry with offset 0 still sets apkTotalSize to 0 before
        // it is dropped.
        fileItems = SendDataCenter.getInstance().getCategoryInfos();
        int len = fileItems.size();
        ArrayList<TransferFileInfo> infos = new ArrayList<TransferFileInfo>();
        for (int i = 0; i < len; i++) {
            TransferFileInfo fb = fileItems.get(i);
            TransferLog.log("SendDataAcitivity", "fileBean Category = " + fb.category);
            if (fb.category == null
                    || fb.category == MimeTypeUtils.MimeType.Category.UNKNOWN)
                continue;
            if (fb.category == MimeTypeUtils.MimeType.Category.APK) {
                apkTotalSize = fb.offset;
            }
            if (fb.offset > 0) {
                infos.add(fb);
            }
        }
        // fileItems now holds only the kept entries in their original order, which
        // onCategoryBegin's lookup of the previous entry relies on.
        fileItems = infos;
        List<ModulationItem> itemList = TransferItemUtils
                .buildItemList(fileItems);
        // Registers, for each item class the list can hold, the container class that renders it;
        // the adapter picks the container through this resolver.
        ContainerRegistry resolver = new ContainerRegistry();
        resolver.registerContainer(CategoryItem.class,
                ContainerCatogryLayer.class);
        resolver.registerContainer(ApkItem.class, ContainerApkLayer.class);
        resolver.registerContainer(TransferFileItem.class,
                ContaierApkItem.class);

        adapter = new ModulationAdapter(this);
        adapter.setContainerResolver(resolver);
        adapter.setItems(itemList);
        return true;
    }

    private void addPendingItems() {
        // Adds the APKs that DataSender queued to the list, then clears that queue. The guard is
        // used up on the first call even when the adapter or its item list is null, so later calls
        // add nothing.
        if (!dataLoaded) {
            dataLoaded = true;
            if (adapter != null && adapter.getItems() != null) {
                List<AppInfo2> items = DataSender.getPendingApks();
                if (items != null && items.size() > 0) {
                    for (AppInfo2 info : items) {
                        if (info != null) {
                            TransferItemUtils.addApkItem(adapter.getItems(), info);
                        }
                    }
                    adapter.notifyDataSetChanged();
                }
                DataSender.clearPendingApks();
            }
        }
    }

    /**
     * Picks the size source per category. APK, AUDIO, DOCUMENT, IMAGE and VIDEO come from
     * TransferFacade.getTransferSize. CALLLOG, CONTACT and SMS return the entry's own offset, so
     * onCategoryBegin always sees them as equal. OTHER adds RecoverManager2 progress for "Wifi"
     * and "Ringtone". Null, UNKNOWN or any other category gives 0.
     */
    private long getCategorySize(TransferFileInfo fileBean) {
        long categorySize = 0;
        Category category = fileBean.category;
        if (category != null && category != Category.UNKNOWN) {
            if (Category.APK == category) {
                categorySize = TransferFacade.getInstance().getTransferSize(
                        MimeTypeUtils.MimeType.Category.APK);
            } else if (Category.AUDIO == category) {
                categorySize = TransferFacade.getInstance().getTransferSize(
                        MimeTypeUtils.MimeType.Category.AUDIO);
            } else if (Category.CALLLOG == category) {
                categorySize = fileBean.offset;
            } else if (Category.CONTACT == category) {
                categorySize = fileBean.offset;
            } else if (Category.SMS == category) {
                categorySize = fileBean.offset;
            } else if (Category.OTHER == category) {
                categorySize = RecoverManager2.getInstance()
                        .getProgress(
                                "Wifi")
                        + RecoverManager2.getInstance().getProgress("Ringtone");

            } else if (Category.DOCUMENT == category) {
                categorySize = TransferFacade.getInstance().getTransferSize(
                        MimeTypeUtils.MimeType.Category.DOCUMENT);
            } else if (Category.IMAGE == category) {
                categorySize = TransferFacade.getInstance().getTransferSize(
                        MimeTypeUtils.MimeType.Category.IMAGE);
            } else if (Category.VIDEO == category) {
                categorySize = TransferFacade.getInstance().getTransferSize(
                        MimeTypeUtils.MimeType.Category.VIDEO);
            }
        }
        return categorySize;
    }

    /**
     * Speed updates are ignored; the remaining-time text comes only from onProgress.
     */
    @Override
    public void onSpeedChanged(float f) {

    }

    private void goToSendFinish(String tag1, boolean sendAllCancelOk) {
        // Only the first path to reach here moves on: once finish() has run, isFinishing is true
        // and later calls just log. The order is: close the database, release the controller,
        // start SendFinishActivity with the "from" tag (plus "userStop" true when sendAllCancelOk
        // is set), then finish.
        if (!isFinishing() && !isDestroyedCompat()) {
            closeDatabase();
            releaseSendController("startSendFinishedActivity");
            Intent intent = new Intent();
            intent.setClass(this, SendFinishActivity.class);
            intent.putExtra("from", tag1);
            if (sendAllCancelOk) {
                intent.putExtra("userStop", true);
            }
            startActivity(intent);
            TransferLog.log("SendDataActivity",
                    "SendData onSendFinish and start to sendfinishedActivity finish() with fromID " + tag1);
            finishAndRelease();
        } else {
            TransferLog.log("SendDataActivity",
                    "SendData onSendFinish and start to sendfinishedActivity finish() with fromID " + tag1
                            + " but return");
        }
    }

    private void finishAndRelease() {
        // finish() only schedules teardown. The controller instance is destroyed and all pending
        // handler work is removed right after, because a null token matches every callback and
        // message.
        finish();
        if (transferController != null) {
            transferController.destroyInstance();
        }
        handler.removeCallbacksAndMessages(null);
    }

    private boolean isDestroyedCompat() {
        // isDestroyed exists only from API 17. On older releases this reports false, leaving
        // isFinishing as the only guard in goToSendFinish.
        if (Build.VERSION.SDK_INT >= 17) {
            return isDestroyed();
        } else {
            return false;
        }
    }

    private void closeDatabase() {
        // Closes the resend database only if it is open. Any exception is logged, so moving to the
        // finish screen carries on.
        try {
            if (ResendDatabase.getInstance(this).isOpen()) {
                ResendDatabase.getInstance(this).close();
            }
        } catch (Exception ex) {
            TransferLog.log("SendDataAcitivity", "[Exception][closeDB]" + ex);
        }
    }

    private void showStopConfirmDialog() {
        // Cancelling, via the back key, does nothing beyond closing the dialog.
        DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialogInterface) {
            }
        };

        DialogInterface.OnClickListener positiveClickListener = new DialogInterface.OnClickListener() {
            // Confirming registers the presenter's complete listener, clears resendPending and
            // logs a stat event. Nothing here finishes the activity or stops the controller
            // directly.
            public void onClick(DialogInterface dialogInterface, int id) {
                if (DebugFlags.DEBUG) {
                    TransferLog.log("SendDataAcitivity", "click button_dialogStopSend ");
                }
                SendSessionPresenter.getInstance().registerCompleteListener();
                TransferActivityZs.resendPending = false;
                StatHelper.logEvent("huanji_1008_8");
            }
        };

        DialogInterface.OnClickListener negativeClickListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int id) {
                if (DebugFlags.DEBUG) {
                    TransferLog.log("SendDataAcitivity", "click button_dialogCancel ");
                }
            }
        };
        QKAlertDialog.Builder builder = new QKAlertDialog.Builder(this);
        builder.setTitle(getString(R.string.stop_send));
        builder.setMessage(getString(R.string.send_data_stop_btn_msg));
        builder.setPositiveButton(R.string.dialog_still_stop, positiveClickListener);
        builder.setNegativeButton(R.string.dialog_cancel, negativeClickListener);
        QKAlertDialog dialog = builder.create();
        // Outside touches do not close this dialog; only a button or the back key do.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(cancelListener);
        if (!isFinishing()) {
            dialog.show();
        }
    }

    private void releaseSendController(String tag) {
        // Looks the controller up again from TransferManager rather than using the field.
        // destroyInstance and clearClientCallBack sit in separate try blocks, so a failure in the
        // first still lets the second run, and each failure is logged with the caller's tag.
        try {
            TransferManager.getInstance()
                    .getController(this).destroyInstance();
        } catch (Exception ex) {
            TransferLog.log("SendDataAcitivity", "[" + tag + "][Exception][destoryInstance]"
                    + ex);
        }
        try {
            TransferManager.getInstance()
                    .getController(this).clearClientCallBack();
        } catch (Exception ex) {
            TransferLog.log("SendDataAcitivity", "[" + tag + "][Exception][clearClientCallBack]"
                    + ex);
        }
    }

    @Override
    public void onResult(int code, Object obj) {
        // Only code 0 with a String payload is handled. "folder" sets flag to true on every
        // TransferFileItem in the list, and any other string sets it to false. Other item types
        // are left alone, and the adapter is notified once per file row changed.
        if (code == 0 && obj != null
                && obj instanceof String) {
            boolean isFolderMode = "folder"
                    .equals(obj);
            if (adapter != null) {
                List<ModulationItem> items = adapter.getItems();
                for (ModulationItem item : items) {
                    if (item != null && item instanceof TransferFileItem) {
                        TransferFileItem fileItem = (TransferFileItem) item;
                        fileItem.flag = isFolderMode;
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    @Override
    public void onCategoryBegin(Category category) {
        // Finds the first filtered entry whose category matches. Needs fileItems, which
        // initFileAdapter fills in showSendingView.
        TransferFileInfo fileBean = null;
        int i;
        for (i = 0; i < fileItems.size(); i++) {
            fileBean = fileItems.get(i);
            if (fileBean != null) {
                if (category == fileBean.category) {
                    break;
                }
            }
        }
        // no item of this category
        if (i >= fileItems.size()) {
            // When the loop runs off the end, fileBean still holds the last entry, so it is reset
            // here to skip the update.
            fileBean = null;
        }
        if (fileBean != null) {
            // The entry just before the match is closed out: if its count is not yet 2 or 3, it
            // gets its final size, and count 2 when the size equals the offset or 3 otherwise. For
            // example, with [IMAGE offset 100, VIDEO offset 50] and VIDEO beginning, an IMAGE size
            // of 100 gives 2 and 80 gives 3.
            int itemPos = i - 1;
            if (itemPos >= 0) {
                TransferFileInfo fb = fileItems.get(itemPos);
                // Counts 2 and 3 are final, so an entry that is already closed is not recomputed
                // when a later category begins.
                if (fb.count != 2 && fb.count != 3) {
                    fb.size = getCategorySize(fb);
                    if (fb.size == fb.offset) {
                        fb.count = (2);
                    } else {
                        fb.count = (3);
                    }
                    TransferItemUtils
                            .updateItemsForCategory(adapter.getItems(), fb);
                    adapter.notifyDataSetChanged();
                }
            }
            // The starting entry gets count 2 if its size already equals its offset, for example
            // CALLLOG, CONTACT or SMS; otherwise it gets 1.
            fileBean.size = getCategorySize(fileBean);
            if (fileBean.size == fileBean.offset) {
                fileBean.count = (2);
            } else {
                fileBean.count = (1);
            }
            TransferItemUtils
                    .updateItemsForCategory(adapter.getItems(), fileBean);
            adapter.notifyDataSetChanged();
        }
        // Runs on every category start, but its guard lets the pending APKs be added only on the
        // first one.
        addPendingItems();
    }

    @Override
    public void onProgress(CacheMap<String, Object> param) {
        updateProgress(param);

    }

    @Override
    public void onFileProgress(NioUserInfo userInfo, NioFileInfo info,
                  Category currentCategory, int progress, float speed,
                  long bytes) {
        // Logs only the file-name part of the path, then hands the event to updateFileProgress.
        TransferLog.log("SendDataAcitivity",
                "Send FileName:" + FileUtils2
                        .getFileName(info.sendFileFullPath)
                        + " progress=" + progress + "%" + " fileSize="
                        + bytes);
        updateFileProgress(userInfo, info, currentCategory, progress, speed, bytes);

    }

    @Override
    public void onSpaceNotEnough() {
        if (DebugFlags.DEBUG) {
            TransferLog.log("SendDataAcitivity",
                    "send finish go to SendFinishActivity");
        }
        // The list is redrawn before leaving. The finish screen gets "onSendFinish" as its source
        // and no userStop extra.
        listView.invalidate();
        goToSendFinish("onSendFinish", false);

    }

    @Override
    public void onClientExit() {
        // Client exit leads to the finish screen with userStop set to true.
        goToSendFinish("onReceiveFileAllCancelOk", true);

    }

    @Override
    public void onApServerExit() {
        // Same as onClientExit, differing only in the "from" tag passed to SendFinishActivity.
        goToSendFinish("onSendingDisconnectException", true);

    }
}
