/*
 * Drives the new phone's side of a phone-to-phone transfer, from opening a hotspot to handing off
 * to the finish or recovery screen. On creation it starts the accept session, and a timeout
 * retries it or shows a failure or permission dialog. Once accepted, the hotspot's SSID and key go
 * into a QR code and the receive presenter is started. Presenter callbacks then switch the screen
 * to the receiving view, fill a category and APK list from the recover store, and update progress
 * text and per-file items. When the transfer ends it triggers a media scan, waits two seconds, and
 * opens the recovery screen if there are received results, otherwise the finish screen.
 */
package com.qihoo360.transfer.sdk.module.ui.activity.newstyle.newphone;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.qihoo.utils.AndroidUtilsCompat;
import com.qihoo360.i.a.LoaderFragmentActivity;
import com.qihoo360.transfer.R;
import com.qihoo360.transfer.sdk.core.chainton.nearfield.dao.NioUserInfo;
import com.qihoo360.transfer.sdk.core.chainton.nio.dao.NioFileInfo;
import com.qihoo360.transfer.sdk.core.msg.payload.Payload;
import com.qihoo360.transfer.sdk.module.ui.activity.newstyle.newphone.receive.container.ContaierApkItem;
import com.qihoo360.transfer.sdk.module.ui.activity.newstyle.newphone.receive.container.ContainerApkLayer;
import com.qihoo360.transfer.sdk.module.ui.activity.newstyle.newphone.receive.container.ContainerCatogryLayer;
import com.qihoo360.transfer.sdk.util.util.MimeTypeUtils.MimeType.Category;
import com.qihoo360.transfer.sdk.util.widget.ImmersiveView;
import com.qihoo360.transfer.sdk.util.widget.TopNavigationBar;
import com.qihoo360.transfer.sdk.util.widget.WaveView;
import com.qiku.android.app.QKAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import beltaza.AccessibilityHelper;
import beltaza.ApkItem;
import beltaza.AppContext;
import beltaza.AppInfo2;
import beltaza.AppPackageManager;
import beltaza.AcceptSessionListener;
import beltaza.AcceptSessionPresenter;
import beltaza.Base64Util;
import beltaza.CacheMap;
import beltaza.CallbackRegistry;
import beltaza.CategoryItem;
import beltaza.CommonDialog;
import beltaza.ContainerRegistry;
import beltaza.DebugFlags;
import beltaza.DensityUtils;
import beltaza.DownloadUrlProvider;
import beltaza.DrawableUtils;
import beltaza.TransferFileItem;
import beltaza.ModulationAdapter;
import beltaza.ModulationItem;
import beltaza.NetUtils;
import beltaza.OemConfigManager;
import beltaza.PermissionChecker2;
import beltaza.BottomSheet;
import beltaza.QrCodeEncoder;
import beltaza.ReceiveContract;
import beltaza.RecoverStore;
import beltaza.ReceivePresenter;
import beltaza.ReceiveListAdapter;
import beltaza.RecoverManager;
import beltaza.ResultCallback;
import beltaza.StatHelper;
import beltaza.StopFileCallback;
import beltaza.StorageManager2;
import beltaza.TransferController;
import beltaza.TransferFacade;
import beltaza.TransferFileInfo;
import beltaza.TransferItemUtils;
import beltaza.TransferLog;
import beltaza.TransferManager;
import beltaza.TransferEventDispatcher;
import beltaza.TransferSettings;
import beltaza.WakeLockUtils;

/**
 * Acts as the listener for the accept session, the receive presenter, app package changes,
 * stop-file requests and registry results, so most methods below are callbacks fired by those
 * components.
 */
@SuppressLint("NewApi")
public class ReceiveDataActivity extends LoaderFragmentActivity implements View.OnClickListener, ResultCallback,
        AcceptSessionListener, ReceiveContract.ReceiveView, AppPackageManager.AppChangeListener, StopFileCallback {
    /**
     * Runs the delayed hand-off after the transfer ends; its queue is cleared in onDestroy so that
     * hand-off cannot run after teardown.
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper());
    /**
     * Drives the animated "hotspot starting" text on the launch button; cleared once the QR code
     * is shown and again in onDestroy.
     */
    private Handler tipHandler = new Handler(Looper.getMainLooper());
    /**
     * Four animation frames with the same visible width, shown in turn every 800 ms by the
     * runnable posted in initViews.
     */
    private String[] hotspotTipTexts = {
            "热点开启中   ",
            "热点开启中.  ",
            "热点开启中.. ",
            "热点开启中..."
    };
    /** 开启热点次数 */
    private final int maxRetryCount = 3;
    /** 开启热点尝试次数 */
    private int retryCount = 0;

    /**
     * Acquired in onResume and released in onPause, so the screen stays awake only while this
     * screen is in the foreground.
     */
    private PowerManager.WakeLock wakeLock;

    /**
     * Set by showReceivingUi; while true, Back asks for confirmation instead of closing at once.
     */
    private boolean receiving = false;

    /**
     * Fetched once when the activity is constructed; handleSpaceNotEnough and stopReceivingByUser
     * send through it.
     */
    private TransferController transferSession = TransferManager.getInstance().getController(AppContext.get());
    private ListView listView;
    // 进度显示区
    private LinearLayout progressView;
    private TextView titleView;
    private TextView percentView;
    private TextView progressInfoView;
    private TextView fileNameView;
    private Button stopButton;
    private TopNavigationBar navigationBar;
    private LinearLayout frameContentLayout = null;
    private LinearLayout linearContentLayout = null;
    private LinearLayout wifiApLaunchLayout;
    private ImageView qrImageView;
    private TextView installTipView;
    private TextView enterTipView;
    private Button launchButton;
    private WaveView waveView;
    private QKAlertDialog phoneNetDialog = null;
    private CommonDialog alertDialog;

    /**
     * Built next to containerAdapter in loadFileList, but the list view is bound to
     * containerAdapter.
     */
    private ReceiveListAdapter fileAdapter;	// 接收文件数据的适配器
    private ModulationAdapter containerAdapter;

    /**
     * Read from the launching intent; the Back and navigation-bar paths reset it before closing.
     */
    private boolean isResend = false; //重新发送
    private String resendTaskId; //重新发送的任务ID
    private String resendTaskTag; //重新发送的tag

    /**
     * Offset of the APK category entry, taken from the recover store's progress list in
     * loadFileList.
     */
    private long apkTotalSize = 0;

    /**
     * Starts empty and is replaced by the recover store's progress list in loadFileList;
     * onCategoryBegin scans only its first fileCount entries.
     */
    private ArrayList<TransferFileInfo> fileBeans = new ArrayList<TransferFileInfo>();

    /**
     * These three channels make the progress-area colour 0x14, 0xBE, 0x3C (20, 190, 60), the same
     * colour as the "#14BE3C" immersive tint set in showReceivingUi.
     */
    private final int redChannel = 0x14;
    private final int greenChannel = 0xbe;
    private final int blueChannel = 0x3c;

    /**
     * Stays 0 until loadFileList runs, so onCategoryBegin does nothing before the receiving UI has
     * loaded its list.
     */
    private int fileCount = 0;

    /**
     * Checked in handleReceiveEnd, which scrolls the list back to the top unless this equals 0.
     */
    private int scrollPosition = -1;
    private long lastActionTime = -1;

    // 事项提醒
    private BottomSheet qrPopupView;
    /**
     * Records each sendFileFullPath already seen by updateFileProgress, so an item is added on the
     * first update and only refreshed after that.
     */
    private boolean firstRun = true;

    private Set<String> receivedFilePaths = new HashSet<String>();

    /**
     * wifiApBitmap and wifiApBitmapCache, and likewise popupQrBitmap and newQrBitmap, can point to
     * the same bitmap, which is why every recycle here first checks isRecycled.
     */
    private Bitmap wifiApBitmap;
    private Bitmap popupQrBitmap;
    private Bitmap newQrBitmap;
    private Bitmap wifiApBitmapCache;
    /**
     * Passed to addFileItem for the first APK file only, then cleared.
     */
    private boolean firstApkUpdate = true;
    private AccessibilityHelper.AccessibilityCheckHelper transferHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout has to be set before readIntentExtras and initViews look up views;
        // startHotspot follows so that the launch UI exists before any accept callback arrives.
        super.onCreate(savedInstanceState);
        ImmersiveView.setImmerseOn(this);
        setContentView(R.layout.activity_receive_data1);
        readIntentExtras();
        initViews();
        startHotspot();
        checkPhoneNetState();
        // Registered under the class's simple name; onDestroy unregisters with the same key.
        CallbackRegistry.registerCallback(ReceiveDataActivity.class.getSimpleName(), this);
        AppPackageManager.getInstance().addListener(this);
        StatHelper.logEvent("huanji_1002_0");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A wake lock is created on the first resume only; later resumes reacquire the same lock
        // if onPause released it.
        if (wakeLock == null) {
            wakeLock = WakeLockUtils.acquireWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP,
                    "360transfersend");
        } else {
            if (!wakeLock.isHeld()) {
                wakeLock.acquire();
            }
        }
        // The shared transfer settings flags are cleared while this screen is visible; onPause
        // sets hasError back to true.
        TransferSettings.getInstance().hasError = false;
        TransferSettings.getInstance().loading = false;
    }

    @Override
    protected void onPause() {
        WakeLockUtils.releaseWakeLock(wakeLock);
        TransferSettings.getInstance().hasError = true;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Listeners are removed before the presenters are destroyed, so teardown callbacks from
        // the presenters do not reach this half-destroyed activity.
        AcceptSessionPresenter.getInstance().removeListener(this);
        AcceptSessionPresenter.getInstance().destroy("ReceiveData onDestroy()");
        ReceivePresenter.getInstance().removeView(this);
        ReceivePresenter.getInstance().destroy("ReceiveData onDestroy()");
        TransferEventDispatcher.clearListeners();
        // Dropping every queued runnable stops the tip animation and the two-second hand-off in
        // handleReceiveEnd from touching views after destruction.
        uiHandler.removeCallbacksAndMessages(null);
        tipHandler.removeCallbacksAndMessages(null);
        // Swapping in an empty layout detaches the old view tree before the bitmaps it displays
        // are recycled below.
        setContentView(R.layout.activity_null);
        dismissDialogs();
        CallbackRegistry.unregisterCallback(ReceiveDataActivity.class.getSimpleName());
        AppPackageManager.getInstance().removeListener(this);
        if (transferHelper != null) {
            transferHelper.cancelCheck();
        }
        if (wifiApBitmapCache != null && !wifiApBitmapCache.isRecycled()) {
            wifiApBitmapCache.recycle();
        }
        if (wifiApBitmap != null && !wifiApBitmap.isRecycled()) {
            wifiApBitmap.recycle();
        }
        if (popupQrBitmap != null && !popupQrBitmap.isRecycled()) {
            popupQrBitmap.recycle();
        }
        if (newQrBitmap != null && !newQrBitmap.isRecycled()) {
            newQrBitmap.recycle();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Before the receiving UI appears the screen closes at once; during receiving the user
        // must confirm through showStopReceiveDialog.
        if (receiving) {
            showStopReceiveDialog();
        } else {
            isResend = false; //重新发送
            closeActivity("onBackPressed", true);
        }
    }

    private void startHotspot() {
        // The presenter is released before this activity registers as its listener, so an accept
        // session left from an earlier run is not reused.
        AcceptSessionPresenter.getInstance().release();
        AcceptSessionPresenter.getInstance().setListener(this);
        // When OEM config is enabled and CHANGE_WIFI_STATE is not granted, a permission dialog is
        // shown instead of starting the hotspot, and that dialog always closes the screen.
        if (OemConfigManager.getOemConfig().isOemEnabled() && !PermissionChecker2.checkPermission(AppContext.get(),
                -1, "android.permission.CHANGE_WIFI_STATE")) {
            showCreateApPermissionDialog(this);
        } else {
            AcceptSessionPresenter.getInstance().startAccept();
            //上报建立需要统计开始准备接受数据
            StatHelper.logEvent("huanji_1008_5");
        }
    }

    /**
     * Each timeout rechecks the permission, then restarts accepting while retryCount is 0 to 3 and
     * otherwise shows the failure dialog. For example, timeouts one through four restart, and the
     * fifth timeout (retryCount 4) shows the dialog.
     */
    @Override
    public void onTimeout() {
        //接受失败,先检测一下权限
        if (OemConfigManager.getOemConfig().isOemEnabled() && !PermissionChecker2.checkPermission(AppContext.get(), -1,
                "android.permission.CHANGE_WIFI_STATE")) {
            showCreateApPermissionDialog(this);
        } else {
            if (retryCount <= maxRetryCount) {
                AcceptSessionPresenter.getInstance().startAccept();
            } else {
                showCreateApServerFailDialog(this);
            }
        }
        retryCount++;
        // Every timeout puts the screen back to the launch layout, hiding the QR-code and
        // receiving views.
        wifiApLaunchLayout.setVisibility(View.VISIBLE);
        frameContentLayout.setVisibility(View.GONE);
        linearContentLayout.setVisibility(View.GONE);
    }

    @Override
    public void onAccepted() {
        // The QR code is built first because it reads the AP configuration that accepting just set
        // up; the receive presenter is started afterwards.
        showWifiApQrCode();
        startServer();
        StatHelper.logEvent("huanji_1008_6");
    }

    private void startServer() {
        // Same release-then-register order as startHotspot: earlier presenter state is dropped
        // before this activity becomes its view and starts listening for clients.
        ReceivePresenter.getInstance().release();
        ReceivePresenter.getInstance().setView(this);
        ReceivePresenter.getInstance().registerClientListener();
    }

    @Override
    public void onClientEnter(NioUserInfo info) {
        // The tip text changes only when a nickname is present; the statistic is logged for every
        // client.
        if (null != info && !TextUtils.isEmpty(info.nickName)) {
            enterTipView.setText(info.nickName + "已连接成功！");
            enterTipView.setTextColor(Color.parseColor("#0e9d58"));
        }
        StatHelper.logEvent("huanji_1008_10");
    }

    @Override
    public void onClientExit(NioUserInfo info) {
        if (null != info && !TextUtils.isEmpty(info.nickName)) {
            enterTipView.setText(info.nickName + "已断开连接！");
            enterTipView.setTextColor(Color.parseColor("#333333"));
        }
        // A client leaving always ends with the error dialog, whose every button and cancel path
        // closes the screen.
        showErrorDialog(this, getString(R.string.receive_dialog_send_client_exit), "onClientExit");
    }

    @Override
    public void onSendFinished() {
        // Shows the connect-failure toast and opens the finish screen without the userStop extra.
        Toast.makeText(this, getString(R.string.on_connect_fail), Toast.LENGTH_LONG).show();
        openFinishActivity("onReceivingError", false);
    }

    @Override
    public void onApServerExit() {
        showErrorDialog(this, getString(R.string.receive_dialog_ap_server_exit), "onApServerExit");
    }

    @Override
    public void onConnectWait() {
        // Clears the cached APK list that refreshFileItems would otherwise add to the container
        // list.
        RecoverStore.clearApkCache();
    }

    @Override
    public void onSpaceNotEnough() {
        handleSpaceNotEnough();
    }

    @Override
    public void onReceiveBegin() {
        showReceivingUi();
    }

    /**
     * Finds the first loaded entry whose category matches. The entry just before it, if not
     * already 2 or 3, is closed with count 2 when its size equals its offset and 3 otherwise. The
     * matching entry gets count 1, or 2 when size already equals offset. Example: with entries
     * [CONTACT, IMAGE], IMAGE beginning makes CONTACT size equal its own offset, so CONTACT
     * becomes 2.
     */
    @Override
    public void onCategoryBegin(Category category) {
        TransferFileInfo startBean = null;
        int size = fileCount;
        for (int i = 0; i < size; i++) {
            TransferFileInfo fileBean = fileBeans.get(i);
            if (fileBean == null) {
                continue;
            }
            // Category comparison uses identity, which holds because Category values are enum-like
            // constants; the break means only the first match is updated.
            if (category == fileBean.category) {
                if (i - 1 >= 0) {
                    startBean = fileBeans.get(i - 1);
                    if (startBean.count != 2 && startBean.count != 3) {
                        startBean.size = getCategorySize(startBean);
                        if (startBean.size == startBean.offset) {
                            startBean.count = 2;
                        } else {
                            startBean.count = 3;
                        }
                        // The preceding entry is pushed to the adapter here because startBean is
                        // replaced by the current entry below, and only that one is refreshed
                        // after the loop.
                        TransferItemUtils.updateItemsForCategory(containerAdapter.getItems(), startBean);
                        containerAdapter.notifyDataSetChanged();
                    }
                }
                fileBean.size = getCategorySize(fileBean);
                if (fileBean.size == fileBean.offset) {
                    fileBean.count = 2;
                } else {
                    fileBean.count = 1;
                }
                startBean = fileBean;
                break;
            }
        }
        // startBean is non-null only when a matching entry was found.
        if (startBean != null) {
            TransferItemUtils.updateItemsForCategory(containerAdapter.getItems(), startBean);
            containerAdapter.notifyDataSetChanged();
        }
        // Runs on every category start but does work only on the first call, guarded by
        // itemsLoaded.
        refreshFileItems();
    }

    @Override
    public void onDataProgress(CacheMap values) {
        updateProgress(values);
    }

    @Override
    public void onFileProgress(NioUserInfo info, NioFileInfo file, Category category, int progress, float speed,
                               long fileSize) {
        updateFileProgress(info, file, category, progress, speed, fileSize);
    }

    @Override
    public void onReceiveFinish() {
        handleReceiveEnd();
    }

    private void showCreateApServerFailDialog(Context context) {
        // Shown only when no other alert dialog is visible, so an error or permission dialog
        // already on screen takes precedence.
        if (alertDialog == null || !alertDialog.isShowing()) {
            CommonDialog.Builder builder = new CommonDialog.Builder(context);
            builder.setTitle(context.getString(R.string.common_dialog_title));
            builder.setMessage(context.getString(R.string.create_apserver_dialog_create_fail));
            builder.setDescription(context.getString(R.string.scan_dialog_content_conn_ok));
            builder.setNegativeText(context.getString(R.string.scan_dialog_content_conn_cancel));
            builder.setButtonListener(new CommonDialog.OnButtonClickListener() {
                @Override
                public void onPositiveClick(DialogInterface dialog) {
                    // Retry restarts the accept session; retryCount is not reset, so the next
                    // timeout shows this dialog again.
                    AcceptSessionPresenter.getInstance().startAccept();
                    dialog.dismiss();
                }

                @Override
                public void onNegativeClick(DialogInterface dialog) {
                    dialog.dismiss();
                    closeActivity("CREATE_WIFI_AND_SERVER_FAIL", true);
                }
            });

            alertDialog = builder.create();
            // Touching outside or pressing Back cancels, which destroys the accept session and
            // closes the screen, unlike the Cancel button, which only closes.
            alertDialog.setCanceledOnTouchOutside(true);
            //监听是否点击的返回，是就处理点击返回事件
            alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    AcceptSessionPresenter.getInstance().destroy("showCreateApServerFailDialog");
                    closeActivity("CREATE_WIFI_AND_SERVER_FAIL", true);
                }
            });
            alertDialog.show();
        }
    }

    private void showCreateApPermissionDialog(Context context) {
        // Unlike the other dialogs this one replaces whatever alert is showing, so the permission
        // prompt is never hidden behind a retry or error dialog.
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
        CommonDialog.Builder builder = new CommonDialog.Builder(context);
        builder.setTitle(context.getString(R.string.common_dialog_title));
        builder.setMessage(context.getString(R.string.wifi_ap_permission_content));
        builder.setDescription(context.getString(R.string.wifi_ap_permission_ok));
        builder.setNegativeText(context.getString(R.string.dialog_cancel));
        builder.setButtonListener(new CommonDialog.OnButtonClickListener() {
            @Override
            public void onPositiveClick(DialogInterface dialog) {
                // Opening system Settings can fail if no activity handles the intent; the error is
                // printed and the screen still closes.
                try {
                    Intent intent = new Intent(Settings.ACTION_SETTINGS);
                    startActivity(intent);
                } catch (Throwable t) {
                    t.printStackTrace();
                }
                dialog.dismiss();
                closeActivity("CREATE_WIFI_AP_PERMISSION", true);
            }

            @Override
            public void onNegativeClick(DialogInterface dialog) {
                dialog.dismiss();
                closeActivity("CREATE_WIFI_AP_PERMISSION", true);
            }
        });

        alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(true);
        //监听是否点击的返回，是就处理点击返回事件
        alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                AcceptSessionPresenter.getInstance().destroy("showCreateApPermissionDialog");
                closeActivity("CREATE_WIFI_AP_PERMISSION", true);
            }
        });
        alertDialog.show();
    }

    private void showErrorDialog(Context context, String msg, final String from) {
        // Only one alert is shown at a time; a later error while a dialog is visible is dropped.
        if (alertDialog == null || !alertDialog.isShowing()) {
            CommonDialog.Builder builder = new CommonDialog.Builder(context);
            // With the negative button hidden, the positive button, Back and an outside tap all
            // end by closing the screen, without the report flag.
            builder.hideNegativeButton();
            builder.setIcon(R.drawable.common_dialog_tip_alert);
            builder.setTitle(context.getString(R.string.common_dialog_title));
            builder.setMessage(msg);
            builder.setDescription(context.getString(R.string.scan_dialog_content_known));
            builder.setButtonListener(new CommonDialog.OnButtonClickListener() {
                @Override
                public void onPositiveClick(DialogInterface dialog) {
                    AcceptSessionPresenter.getInstance().startAccept();
                    dialog.dismiss();
                    closeActivity(from, false);
                }

                @Override
                public void onNegativeClick(DialogInterface dialog) {
                    dialog.dismiss();
                    closeActivity(from, false);
                }
            });

            alertDialog = builder.create();
            alertDialog.setCanceledOnTouchOutside(true);
            //监听是否点击的返回，是就处理点击返回事件
            alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    dialog.dismiss();
                    closeActivity(from, false);
                }
            });
            alertDialog.show();
        }
    }

    private void showQrCodePopup() {
        // Any visible popup is hidden before its QR image is rebuilt from the download redirect
        // URL.
        if (qrPopupView != null && qrPopupView.isShowing()) {
            qrPopupView.hide();
        }
        String url = DownloadUrlProvider.getRedirectUrl();
        // 115 dp is converted to pixels so the QR bitmap has the same physical size on any screen
        // density.
        int minWidth = DensityUtils.dpToPx(115);
        int minHeight = DensityUtils.dpToPx(115);
        newQrBitmap = QrCodeEncoder.encode(url, minWidth, minHeight, null);
        ImageView qrcodeImageView = (ImageView) qrPopupView.findContentView(R.id.qrcode_image);
        qrcodeImageView.setImageBitmap(newQrBitmap);
        // The previous popup bitmap is recycled only after the new one is set on the image view,
        // so the view never shows a recycled bitmap.
        if (popupQrBitmap != null && !popupQrBitmap.isRecycled()) {
            popupQrBitmap.recycle();
        }
        popupQrBitmap = newQrBitmap;
        qrPopupView.setBackground(Color.parseColor("#60000000"));
        qrPopupView.findContentView(R.id.dismiss_pop_view_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                qrPopupView.hide();
            }
        });
        // An empty click handler on the content area keeps taps on the popup body from reaching
        // the outside-touch handling that dismisses the sheet.
        qrPopupView.findContentView(R.id.pop_content_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ignore
            }
        });
        qrPopupView.setOutsideTouchEnabled(true);
        qrPopupView.show();
    }

    private void showWifiApQrCode() {
        // A null AP config means the hotspot details are not available; the screen then finishes
        // and shows a toast.
        WifiConfiguration wc = AcceptSessionPresenter.getInstance().getApConfig();
        if (wc != null) {
            String ssid = wc.SSID;
            String key = "";
            // An empty or null pre-shared key is sent as an empty string so that Base64Util always
            // gets a non-null value.
            if (TextUtils.isEmpty(wc.preSharedKey)) {
                key = "";
            } else {
                key = wc.preSharedKey;
            }
            StringBuilder sb = new StringBuilder();
            String prefix = DownloadUrlProvider.getRedirectUrl();
            sb.append(prefix);
            // The SSID and key are appended as query parameters: a redirect URL with no "?" gets
            // "?s=...&k=...", one that already has a query gets "&s=...&k=...". Both values are
            // Base64 encoded so the characters in them do not break the URL.
            if (!prefix.contains("?")) {
                sb.append("?");
            } else {
                sb.append("&");
            }
            sb.append("s=").append(Base64Util.encode(ssid)).append("&k=").append(Base64Util.encode(key));
            String url = sb.toString();
            int minWidth = DensityUtils.dpToPx(115);
            int minHeight = DensityUtils.dpToPx(115);
            wifiApBitmap = QrCodeEncoder.encode(url, minWidth, minHeight, null);
            wifiApLaunchLayout.setVisibility(View.GONE);
            frameContentLayout.setVisibility(View.VISIBLE);
            linearContentLayout.setVisibility(View.GONE);
            qrImageView.setImageBitmap(wifiApBitmap);
            // The previous QR bitmap is recycled before the cache takes the new one, so repeated
            // accepts do not keep old bitmaps alive.
            if (wifiApBitmapCache != null) {
                if (!wifiApBitmapCache.isRecycled()) {
                    wifiApBitmapCache.recycle();
                }
            }
            wifiApBitmapCache = wifiApBitmap;
            // Stopping the tip runnable before setting the success text keeps the animation from
            // overwriting it 800 ms later.
            tipHandler.removeCallbacksAndMessages(null);
            launchButton.setText("热点开启成功");
            startTransferHelper();

        } else {
            finish();
            Toast.makeText(AppContext.get(), "暂无法创建通信接口，请反馈给我们哦", Toast.LENGTH_SHORT).show();
        }
    }

    private void startTransferHelper() {
        // The accessibility check runs only in SDK mode; the helper is created once and reused,
        // and onDestroy cancels it.
        if (OemConfigManager.getOemConfig().isSdkModeEnabled()) {
            if (transferHelper == null) {
                transferHelper = new AccessibilityHelper.AccessibilityCheckHelper();
            }
            transferHelper.checkAndPrompt(this);
        }
    }

    private void checkPhoneNetState() {
        // The dialog is shown only when NetUtils reports more than one phone network.
        if (NetUtils.getPhoneNetCount() > 1) {
            showClosePhoneNetDialog();
        }
    }

    /**
     * 显示关闭移动网络弹出框
     */
    private void showClosePhoneNetDialog() {
        // Returns early when a phone-network dialog is already visible, so repeated checks do not
        // stack dialogs.
        if (!isFinishing() && phoneNetDialog != null && phoneNetDialog.isShowing()) {
            return;
        }
        QKAlertDialog.Builder builder = new QKAlertDialog.Builder(this);
        builder.setTitle(getString(R.string.closephonenet_title));
        builder.setMessage(getString(R.string.closephonenet_message));

        builder.setPositiveButton(getString(R.string.closephonenet_gotoset),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_SETTINGS);
                        // Opens system Settings with request code 0.
                        startActivityForResult(intent, 0);
                    }
                });
        builder.setNegativeButton(R.string.dialog_cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        phoneNetDialog = builder.create();
        phoneNetDialog.setCanceledOnTouchOutside(false);
        phoneNetDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });
        // Shows the dialog only if the activity is not finishing, since showing a dialog on a
        // finishing activity can fail.
        if (!isFinishing() && !phoneNetDialog.isShowing()) {
            phoneNetDialog.show();
        }
    }

    private void dismissDialogs() {
        // 关闭手机网络弹出框
        if (phoneNetDialog != null && phoneNetDialog.isShowing()) {
            phoneNetDialog.dismiss();
        }
        // 关闭二维码弹出框
        if (qrPopupView != null && qrPopupView.isShowing()) {
            qrPopupView.hide();
        }
        // 关闭alert dialog
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
    }

    /**
     * 从intent中读出是否是重新发送
     *
     */
    private void readIntentExtras() {
        // Errors reading the intent are ignored, leaving isResend false.
        try {
            isResend = getIntent().getBooleanExtra("isResend", false);
            // When resending, the task id and tag are left as they were, so they stay null unless
            // set elsewhere.
            if (!isResend) {
                resendTaskId = "";
                resendTaskTag = "";
            }
        } catch (Exception e) {
            // do nothing
        }
    }

    /**
     * 初始化时的操作界面包括 二维码显示 标题显示 连接状态提示
     *
     */
    private void initViews() {
        navigationBar = (TopNavigationBar) findViewById(R.id.xuinb);
        navigationBar.getLeftView().setImageResource(R.drawable.top_navigation_bar_icon_back_layer);
        // The back arrow closes the screen at once, even while receiving, without the confirmation
        // that Back uses.
        navigationBar.getLeftView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isResend = false; //重新发送
                closeActivity("OnBtnLeftClick", true);
            }
        });
        navigationBar.getTitleView().setText(getResources().getString(R.string.old_phone_send_title));
        navigationBar.setVisibility(View.VISIBLE);
        wifiApLaunchLayout = (LinearLayout) findViewById(R.id.wifi_ap_launch_layout);
        frameContentLayout = (LinearLayout) findViewById(R.id.fl_view);
        linearContentLayout = (LinearLayout) findViewById(R.id.ll_view);
        qrImageView = (ImageView) findViewById(R.id.img_rtImg);
        installTipView = (TextView) findViewById(R.id.tip_old_phone_install_appstore);
        enterTipView = (TextView) findViewById(R.id.receive_enter_tip);
        launchButton = (Button) findViewById(R.id.wifi_ap_launch_btn);
        waveView = (WaveView) findViewById(R.id.wifi_ap_launch_wave);
        // Starts on the launch layout with the QR and receiving layouts hidden; showWifiApQrCode
        // and showReceivingUi switch between the three later.
        wifiApLaunchLayout.setVisibility(View.VISIBLE);
        frameContentLayout.setVisibility(View.GONE);
        linearContentLayout.setVisibility(View.GONE);
        // The launch button only shows status text here, so it is disabled to ignore taps.
        launchButton.setEnabled(false);
        AndroidUtilsCompat.setBackground(launchButton, DrawableUtils.createUniformRoundRect(Color.parseColor("#4bc485"),
                Color.parseColor("#4bc485"), DensityUtils.dpToPx(27)));
        // Self-reposting runnable: every 800 ms tick advances and tick % 4 picks frames 0, 1, 2,
        // 3, 0 and so on; Math.min keeps the index inside the array even if it has fewer than four
        // entries.
        tipHandler.postDelayed(new Runnable() {
            private int tick = 0;

            @Override
            public void run() {
                int index = Math.min(hotspotTipTexts.length - 1, (tick++) % 4);
                launchButton.setText(hotspotTipTexts[index]);
                tipHandler.postDelayed(this, 800);
            }
        }, 800);
        // In OEM mode the install tip is plain text; otherwise it is underlined and opens the
        // QR-code popup that points to the download URL.
        if (OemConfigManager.getOemConfig().isOemEnabled()) {
            installTipView.setText(
                    String.format(AppContext.getString(R.string.receive_install_tip_for_sdk),
                            OemConfigManager.getOemConfig().getUserIdKey()));
            installTipView.setClickable(false);
        } else {
            installTipView
                    .setText(String.format(AppContext.getString(R.string.receive_install_tip),
                            OemConfigManager.getOemConfig().getUserIdKey()));
            installTipView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            installTipView.getPaint().setAntiAlias(true);
            installTipView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showQrCodePopup();
                }
            });
        }
        // The popup is built once here and filled in on each showQrCodePopup call; both step texts
        // are formatted from the OEM user-id key and app store name.
        qrPopupView = new BottomSheet(this,
                R.layout.receive_create_wifi_ap_pop_view);
        ((TextView) qrPopupView.findContentView(R.id.step1_desc_text))
                .setText(
                        String.format(AppContext.getString(R.string.receive_qrcode_install_desc0),
                                OemConfigManager.getOemConfig().getUserIdKey()));
        ((TextView) qrPopupView.findContentView(R.id.step2_desc_text))
                .setText(
                        String.format(AppContext.getString(R.string.receive_qrcode_install_desc),
                                OemConfigManager.getOemConfig().getUserIdKey(),
                                OemConfigManager.getOemConfig().getAppStoreName()));
        waveView.setVisibility(View.GONE);//默认不启用动画
        StatHelper.logEventProperty("hjsq", "readyreceive", "show", null, null);
    }

    /**
     * 显示接收数据的UI
     *
     */
    private void showReceivingUi() {
        try {
            // Set first so that Back asks for confirmation even if a later view lookup here
            // throws.
            receiving = true;
            navigationBar.setVisibility(View.GONE);
            wifiApLaunchLayout.setVisibility(View.GONE);
            frameContentLayout.setVisibility(View.GONE);
            linearContentLayout.setVisibility(View.VISIBLE);
            ImmersiveView rootView = (ImmersiveView) findViewById(R.id.immersive_view);
            // The status-bar tint matches the progress-area colour built from the three channel
            // fields.
            ImmersiveView.setImmersiveColor(rootView, Color.parseColor("#14BE3C"));
            if (qrPopupView != null && qrPopupView.isShowing()) {
                qrPopupView.hide();
            }
            StatHelper.logEventProperty("hjsq", "startreceive", "show", null, null);
            progressView = (LinearLayout) findViewById(R.id.progressview);
            progressView.setBackgroundColor(Color.rgb(redChannel, greenChannel, blueChannel));
            titleView = (TextView) findViewById(R.id.title);
            titleView.setText(R.string.activity_receiving_data_receiving);
            percentView = (TextView) findViewById(R.id.presentview);
            percentView.setText("0%");
            progressInfoView = (TextView) findViewById(R.id.progressinfo);
            progressInfoView.setVisibility(View.VISIBLE);
            fileNameView = (TextView) findViewById(R.id.filename_text);
            listView = (ListView) findViewById(R.id.listview);
            stopButton = (Button) findViewById(R.id.button);
            stopButton.setText(R.string.stop_receive);
            stopButton.setOnClickListener(this);
            // On API 19 and lower the stop button gets an explicit grey background drawable.
            if (Build.VERSION.SDK_INT <= 19) {
                stopButton.setBackground(getResources().getDrawable(R.drawable.bg_btn_grey_white));
            }
            // The adapter is attached only when the recover store returned a progress list;
            // otherwise the list stays empty and containerAdapter stays null.
            if (loadFileList()) {
                listView.setAdapter(containerAdapter);
            }
        } catch (Exception e) {
            // Any failure here is only logged, so the screen can stay in a partly switched state.
            TransferLog.logInfo("ReceiveDataAcitivity", "[onStartRecevingData][Exception]" + e);
        }
    }

    /**
     * 读列表数据
     */
    private boolean loadFileList() {
        boolean loaded = false;
        // Replaces the empty field list; if the store returns null, fileBeans becomes null and
        // fileCount keeps its old value.
        fileBeans = RecoverStore.getInstance().getProgressList();
        if (fileBeans != null) {
            int count = fileBeans.size();
            for (int i = 0; i < count; i++) {
                TransferFileInfo fileBean = fileBeans.get(i);
                TransferLog.logInfo("ReceiveDataAcitivity", "fileBean Category = " + fileBean.category);
                // If several APK entries exist, the last one's offset is kept.
                if (fileBean.category == Category.APK) {
                    apkTotalSize = fileBean.offset;
                }
                // Each entry's index is set to its list position so later item updates can find
                // it.
                fileBean.index = i;
            }
            fileCount = fileBeans.size();
            List<ModulationItem> items = TransferItemUtils.buildItemList(fileBeans);
            // Maps each list item class to the layer that renders it: category headers, APK groups
            // and individual file rows.
            ContainerRegistry registry = new ContainerRegistry();
            registry.registerContainer(CategoryItem.class, ContainerCatogryLayer.class);
            registry.registerContainer(ApkItem.class, ContainerApkLayer.class);
            registry.registerContainer(TransferFileItem.class, ContaierApkItem.class);

            containerAdapter = new ModulationAdapter(this);
            containerAdapter.setContainerResolver(registry);
            containerAdapter.setItems(items);
            fileAdapter = new ReceiveListAdapter(this, fileBeans, R.layout.sending_item, ListView.CHOICE_MODE_SINGLE);
            loaded = true;
        }
        return loaded;
    }

    /**
     * One-shot guard for refreshFileItems; it is never reset, so cached APKs are merged into the
     * list at most once.
     */
    private boolean itemsLoaded;

    private void refreshFileItems() {
        if (itemsLoaded) {
            return;
        }
        itemsLoaded = true;
        // The guard is set before the adapter check, so a call made before the list exists uses up
        // the single merge.
        if (containerAdapter != null && containerAdapter.getItems() != null) {
            List<AppInfo2> apkCache = RecoverStore.getApkCache();
            if (apkCache != null && apkCache.size() > 0) {
                for (AppInfo2 appInfo : apkCache) {
                    if (appInfo != null) {
                        TransferItemUtils.addApkItem(containerAdapter.getItems(), appInfo);
                    }
                }
                containerAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Call log, contact and SMS entries use their own offset as the size, so those categories
     * count as complete as soon as they begin. The media, document, APK and other categories ask
     * TransferFacade for the size. Null, UNKNOWN and any category not listed return 0.
     */
    private long getCategorySize(TransferFileInfo fileInfo) {
        long size = 0;
        Category category = fileInfo.category;
        if (category == null || Category.UNKNOWN == category) {
            return 0;
        }
        if (Category.APK == category) {
            size = TransferFacade.getInstance().getFileSize(Category.APK);
        } else if (Category.AUDIO == category) {
            size = TransferFacade.getInstance().getFileSize(Category.AUDIO);
        } else if (Category.CALLLOG == category) {
            size = fileInfo.offset;
        } else if (Category.CONTACT == category) {
            size = fileInfo.offset;
        } else if (Category.SMS == category) {
            size = fileInfo.offset;
        } else if (Category.OTHER == category) {
            size = TransferFacade.getInstance().getFileSize(Category.OTHER);
        } else if (Category.DOCUMENT == category) {
            size = TransferFacade.getInstance().getFileSize(Category.DOCUMENT);
        } else if (Category.IMAGE == category) {
            size = TransferFacade.getInstance().getFileSize(Category.IMAGE);
        } else if (Category.VIDEO == category) {
            size = TransferFacade.getInstance().getFileSize(Category.VIDEO);
        }
        return size;
    }

    @Override
    public void onAllSendFileCancelled() {
        // Opens the finish screen with the userStop extra.
        openFinishActivity("onServerStop", true);
    }

    /**
     * 显示停止接收数据的系统窗口
     *
     */
    private void showStopReceiveDialog() {
        QKAlertDialog.Builder builder = new QKAlertDialog.Builder(this);
        builder.setTitle(getString(R.string.stop_receive));
        builder.setMessage(getString(R.string.receive_data_stop_btn_msg));
        builder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                TransferLog.logInfo("ReceiveDataAcitivity", "showAskStopReceiveDialog button click");
                // Sends the stop request through the transfer controller before opening the finish
                // screen, which also closes this activity.
                RecoverStore.getInstance().sendRequest(
                        TransferManager.getInstance().getController(AppContext.get()),
                        ReceiveDataActivity.this);
                openFinishActivity("showAskStopReceiveDialog", true);
                if (DebugFlags.enabled) {
                    TransferLog.logInfo("ReceiveDataAcitivity", "finish");
                }
                StatHelper.logEvent("huanji_1008_11");
            }
        });
        builder.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        QKAlertDialog dialog = builder.create();
        // Outside touches cannot cancel the dialog; Back cancels it, which only logs and leaves
        // receiving running.
        dialog.setCanceledOnTouchOutside(false);
        //监听是否点击的返回，是就处理点击返回事件
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (DebugFlags.enabled) {
                    TransferLog.logInfo("ReceiveDataAcitivity", "Click dialog cancel button");
                }
            }
        });
        dialog.show();
    }

    /**
     * 接收完成处理逻辑
     */
    protected void handleReceiveEnd() {
        // Triggers the media scan first so that received media can be indexed while the list
        // refreshes and scrolls.
        scanSavedFile();
        fileAdapter.notifyDataSetChanged();
        listView.invalidate();

        // smoothScrollToPositionFromTop exists only from API 11; the list is scrolled back to the
        // top over 500 ms.
        if (scrollPosition != 0 && android.os.Build.VERSION.SDK_INT >= 11) {
            listView.smoothScrollToPositionFromTop(0, 0, 500);
        }

        // After two seconds, received results from RecoverManager send the user to the recovery
        // screen; otherwise the finish screen opens without the userStop extra.
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                RecoverManager rm = new RecoverManager(getApplicationContext());
                if (rm.getReceivedResults().size() > 0) {
                    openRecoveryActivity("receiveEnd run if");
                } else {
                    openFinishActivity("receiveEnd run else", false);
                }
            }
        }, 2000);
    }

    /**
     * 立刻扫描传输过来的文件
     */
    public void scanSavedFile() {
        // Scans the settings directory from StorageManager2, not the individual files.
        File file = new File(StorageManager2.getSettingsDir().getPath());
        // On API 19 and above a scan-file broadcast is sent with a URI from AndroidUtilsCompat;
        // older versions send ACTION_MEDIA_MOUNTED for the directory's file URI instead.
        if (Build.VERSION.SDK_INT >= 19) {
            // 这个Intent中需要指定一个Uri，内容是文件的目录路径
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            // 设置Uri
            Uri uri = AndroidUtilsCompat.getUriForFile(this, file, intent);
            // 将uri设置给这个Intent
            intent.setData(uri);
            // 发送消息
            sendBroadcast(intent);
        } else {
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" +
                    StorageManager2.getSettingsDir().getPath())));
        }
    }

    /**
     * 更新当前正在接收的文件的进度信息<br>
     * 把剩余时间、进度百分比和文件名显示到对应的textview中 <br>
     *
     */
    protected void updateProgress(CacheMap data) {
        try {
            // Each value is cast from the cache map; a missing key or a different boxed type
            // throws, and the catch block below logs it and skips this update.
            int progress = (int) data.get("PROGRESS");
            long remin = (long) data.get("REMAIN");
            String filename = (String) data.get("FILENAME");
            long totalSize = (long) data.get("TOTALSIZE");
            long currentSize = (long) data.get("CURRENTSIZE");
            // Remaining milliseconds become whole seconds. For example, 250000 ms gives 250 s,
            // which is 4 minutes, over 3, so only minutes are shown. 150000 ms gives 2 minutes 30
            // seconds. 45000 ms gives 45 seconds.
            int rt = (int) (remin / (double) 1000);
            String reminLabel;
            if (rt >= 60) {
                int second = rt % 60;
                int minute = rt / 60;
                if (minute > 3) {
                    reminLabel = String.format(getString(R.string.activity_sending_data_remin_minute), minute);
                } else {
                    reminLabel = String
                            .format(getString(R.string.activity_sending_data_remin_minute_second), minute, second);
                }
            } else {
                reminLabel = String.format(getString(R.string.activity_sending_data_remin_second), rt % 60);
            }
            // At 100 percent the label is forced to zero seconds, whatever remaining time was
            // reported.
            if (progress == 100) {
                reminLabel = String.format(getString(R.string.activity_sending_data_remin_second), 0);
            }
            progressInfoView.setText(reminLabel);
            String progressStr = progress + "%";
            percentView.setText(progressStr);
            fileNameView.setText(filename);
        } catch (Exception e) {
            TransferLog.logInfo("ReceiveDataAcitivity", "[onUpdateReceiveProgress][Exception]" + e);
        }
    }

    private void updateFileProgress(NioUserInfo info, NioFileInfo file, Category category,
                                    int progress, float speed, long fileSize) {
        TransferLog.logInfo("ReceiveDataAcitivity", "Receive FileName:" + file.fileDisplayName + " progress="
                + progress + "% fileSize=" + fileSize);
        // The first update for a path creates the row: APK files are added to the container list,
        // while other files only go to the event dispatcher. Later updates refresh the APK row,
        // and every path is dispatched again.
        if (!receivedFilePaths.contains(file.sendFileFullPath)) {
            // The null check is redundant with the equality test but makes clear that a null
            // category takes the dispatcher branch.
            if (category != null && category == Category.APK) {
                TransferItemUtils.addFileItem(containerAdapter.getItems(), info, file,
                        category, progress, speed, fileSize, firstApkUpdate);
                if (firstApkUpdate) {
                    firstApkUpdate = false;
                }
                containerAdapter.notifyDataSetChanged();
            } else {
                TransferEventDispatcher.notifyFileEvent(info, file, category, progress, speed, fileSize);
            }
            receivedFilePaths.add(file.sendFileFullPath);
        } else {
            if (category != null && category == Category.APK) {
                TransferItemUtils.updateFileItemProgress(containerAdapter.getItems(),
                        info, file, category, progress, speed, fileSize);
                TransferEventDispatcher.notifyFileEvent(info, file, category, progress, speed, fileSize);
            } else {
                TransferEventDispatcher.notifyFileEvent(info, file, category, progress, speed, fileSize);
            }
        }
    }

    @Override
    public void onAppChanged(int op, String packageName, int time) {
        // Matches packageName against TransferFileItem.uniqueId. If several items match, the last one
        // wins.
        TransferFileItem model = null;
        if (containerAdapter != null && containerAdapter.getItems() != null) {
            for (ModulationItem item : containerAdapter.getItems()) {
                if (item != null && item instanceof TransferFileItem) {
                    TransferFileItem target = (TransferFileItem) item;
                    if (TextUtils.equals(packageName, target.uniqueId)) {
                        model = target;
                    }
                }
            }
        }
        if (model != null) {
            // Only finished items (progress 100) change status: op 0 sets status 2, op 2 sets
            // status 1, and any other op only notifies the adapter.
            if (model.progress == 100) {
                if (op == 0) {
                    model.status = 2;
                } else if (op == 2) {
                    model.status = 1;
                }
                containerAdapter.notifyDataSetChanged();
            }
        }
    }

    private void openFinishActivity(String fromID, boolean stopTransfer) {
        // Opens the finish screen and finishes this one; userStop is put only for user or peer
        // stops, so the finish screen can tell them apart from a normal end.
        recordEvent("startSendFinishedActivity");

        Intent intent = new Intent();
        intent.setClass(this, ReceiveFinishActivity.class);
        intent.putExtra("from", fromID);
        if (stopTransfer) {
            intent.putExtra("userStop", true);
        }
        startActivity(intent);
        TransferLog.logInfo("ReceivingDataActivity", "ReceivingDataActivity with fromID" + " " + fromID);
        finish();
    }

    private void openRecoveryActivity(String fromID) {
        // Checked because this can run from the delayed runnable in handleReceiveEnd after the
        // user has already left the screen.
        if (!isFinishing() && !isActivityDestroyed()) {
            recordEvent("startRecoveryActivity");

            Intent intent = new Intent();
            intent.setClass(this, RecoringDataActivity.class);
            intent.putExtra("from", fromID);
            startActivity(intent);
            TransferLog.logInfo("ReceivingDataActivity",
                    "ReceivingDataActivity start to RecoringDataActivity with fromID " + fromID);
            finish();
        } else {
            TransferLog.logInfo("ReceivingDataActivity",
                    "ReceivingDataActivity  start to RecoringDataActivity with fromID " + fromID +
                            " but return");
        }
    }

    @TargetApi(17)
    private boolean isActivityDestroyed() {
        boolean destroyed = false;
        // isDestroyed exists only from API 17; below that this always reports false.
        if (Build.VERSION.SDK_INT >= 17) {
            destroyed = isDestroyed();
        }
        return destroyed;
    }

    private void stopReceivingByUser() {
        // Sends the stop request through the controller captured at construction, then opens the
        // finish screen with userStop set.
        RecoverStore.getInstance().sendRequest(transferSession, this);
        openFinishActivity("stopReceivingByUser", true);
    }

    @Override
    public void onClick(View v) {
        // Only the stop button is handled here; it asks for confirmation first, like Back during
        // receiving.
        if (v.getId() == R.id.button) {
            showStopReceiveDialog();
            StatHelper.logEvent("huanji_1002_1");
        }
    }

    @Override
    public void onAllReceiveFileCancelled() {
        // Same result as a sender-side cancel, but tagged with a different source id for the
        // finish screen.
        openFinishActivity("onClientStop", true);
    }

    private void handleSpaceNotEnough() {
        if (DebugFlags.enabled) {
            TransferLog.logInfo("ReceiveDataAcitivity", ">>> Receive Space Not Enough, stop receive !!!");
        }
        // The cancel message with code 105 and the user stop are sent only when a controller
        // exists; the toast and statistic are shown either way.
        if (transferSession != null) {
            Payload cancelCommand = new Payload(105, null);
            transferSession.sendMessage(cancelCommand, null);
            stopReceivingByUser();
        }
        Toast.makeText(this, R.string.receive_space_not_enough, Toast.LENGTH_LONG).show();
        StatHelper.logEventProperty("hjsq", "readyreceive", "faildshow", null,
                "sdcard not enough");
    }

    /**
     * Finishes straight away without opening the finish screen; the source tag is only logged.
     */
    private void closeActivity(String from, boolean report) {
        recordEvent("finishActivity");
        Log.e("ReceiveDataAcitivity", "[Finished] " + from);
        finish();
    }

    private void recordEvent(String eventid) {
    }

    @Override
    public void onResult(int resultCode, Object result) {
        // Only result code 0 with a String result is handled. "folder" pauses every TransferFileItem, and
        // any other string unpauses them all. The adapter is notified once per TransferFileItem.
        if (resultCode == 0) {
            if (result != null && result instanceof String) {
                String path = (String) result;
                boolean paused = "folder".equals(path);
                // containerAdapter is null until the receiving list has loaded, so a result before
                // then changes nothing.
                if (containerAdapter != null) {
                    for (ModulationItem item : containerAdapter.getItems()) {
                        if (item != null && item instanceof TransferFileItem) {
                            ((TransferFileItem) item).flag = paused;
                            containerAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        }
    }

}
