/*
 * Scans a QR code with the camera, reads a network name and key from it, and asks the shared
 * ConnectSessionPresenter to find and join that network; once a peer connects it passes both
 * values to SendChooseDataActivity and finishes. Camera setup follows the surface: onResume builds
 * a CameraManager and either calls initCamera at once or waits for surfaceCreated, and initCamera
 * opens the driver, creates the CaptureActivityHandler and starts the preview, whose decoded
 * frames come back through handleDecode. Presenter callbacks arrive through ConnectViewListener
 * and mostly open dialogs, all held in one shared dialog field so that a new one only opens when
 * none is showing. Tapping the scan view opens a bottom sheet holding a QR code of a download URL.
 */
package com.qihoo360.transfer.sdk.module.ui.activity.newstyle.oldphone;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.qihoo360.transfer.R;
import com.qihoo360.transfer.sdk.core.chainton.nearfield.dao.NioUserInfo;
import com.qihoo360.transfer.sdk.core.chainton.wifi.dao.ApShareCircleInfo;
import com.qihoo360.transfer.sdk.library.zxing.android.CaptureActivityHandler;
import com.qihoo360.transfer.sdk.library.zxing.android.CaptureBaseActivity;
import com.qihoo360.transfer.sdk.library.zxing.android.IntentSource;
import com.qihoo360.transfer.sdk.library.zxing.view.ViewfinderBaseView;
import com.qihoo360.transfer.sdk.util.widget.ImmersiveView;

import java.io.IOException;
import java.util.Collection;

import beltaza.BeepManager;
import beltaza.BottomSheet;
import beltaza.CameraManager;
import beltaza.CameraPermissionChecker;
import beltaza.CommonDialog;
import beltaza.ConnectSessionPresenter;
import beltaza.ConnectViewListener;
import beltaza.DecodeResult;
import beltaza.DensityUtils;
import beltaza.DownloadUrlProvider;
import beltaza.InactivityTimer;
import beltaza.NetUtils;
import beltaza.OemConfigManager;
import beltaza.QrCodeEncoder;
import beltaza.AppContext;
import beltaza.Base64Util;
import beltaza.StatHelper;
import beltaza.TransferSettings;
import beltaza.UrlUtils;

/**
 * Serves both as the capture host that CaptureBaseActivity needs (supplying the view finder,
 * handler and camera manager) and as the view that ConnectSessionPresenter sends search and
 * session events to.
 */
public class SendScanWifiActivity extends CaptureBaseActivity implements
        SurfaceHolder.Callback, ConnectViewListener {
    /**
     * Created in initCamera and quit and set to null in onPause, so every message sent through it
     * is null-checked first.
     */
    private CaptureActivityHandler captureHandler;
    /**
     * True between surfaceCreated and surfaceDestroyed; onResume reads it to decide whether to
     * open the camera right away or register for the surface callback.
     */
    private boolean hasSurface;
    private InactivityTimer inactivityTimer;
    private BeepManager beepManager;
    /**
     * Replaced with a new instance on every onResume and closed in onPause.
     */
    private CameraManager cameraManager;

    private IntentSource intentSource;
    private String characterSet;
    private SendScanWifiView scanView;
    private ImageButton backButton;
    /**
     * Credentials taken from the last good scan, reset to empty strings in onCreate; the retry
     * button re-sends them, onCircleFound compares against them, and openChooseDataPage passes
     * them on.
     */
    public String ssid, preSharedKey;

    /**
     * After showQrCode this and lastQrBitmap refer to the same bitmap; onDestroy checks isRecycled
     * before each recycle so the shared bitmap is not recycled twice.
     */
    private Bitmap qrCodeBitmap;

    /**
     * One slot for whichever dialog is on screen; each show method opens a new dialog only when
     * this is null or not showing, so dialogs never stack.
     */
    private CommonDialog dialog;

    /**
     * Overlay shown while a connection attempt runs and hidden again when a connect dialog
     * replaces it; adjustConnectingLayout places it over the framing rectangle.
     */
    private View connectingLayout;

    private BottomSheet popWindow;

    private Bitmap lastQrBitmap;
    /**
     * Set to null on each resume and passed as-is to the CaptureActivityHandler built in
     * initCamera.
     */
    private Collection<BarcodeFormat> decodeFormats;

    /**
     * Bound to the main looper, so finishWithToast shows its toast and finishes on the main thread
     * whichever thread calls it.
     */
    private Handler mainHandler;

    private ProgressBar progressBar;
    private TextView progressText;

    @Override
    public ViewfinderBaseView getViewfinderView() {
        return scanView;
    }

    @Override
    public Handler getHandler() {
        return captureHandler;
    }

    @Override
    public CameraManager getCameraManager() {
        return cameraManager;
    }

    @Override
    public void redrawViewfinder() {
        scanView.drawViewfinder();
    }

    /**
     * Reads the "s" and "k" query parameters of the scanned text, Base64-decodes each, and starts
     * a connection only when the decoded name is non-empty; the key may be empty. An empty scan
     * text returns false at once, and handleDecode turns any false into the scan error dialog.
     */
    private boolean parseScanResult(String result, Bitmap bitmap) {
        if (!TextUtils.isEmpty(result)) {
            String sContent = UrlUtils.getUrlParam(result, "s", "");
            String kContent = UrlUtils.getUrlParam(result, "k", "");
            sContent = Base64Util.decode(sContent);
            kContent = Base64Util.decode(kContent);
            if (!TextUtils.isEmpty(sContent)) {
                connectToWifi(sContent, kContent);
                return true;
            }
        }
        return false;
    }

    private void onScanFailed() {
        showScanErrorDialog(SendScanWifiActivity.this);
    }

    /**
     * Stores the credentials before anything else so that the retry button and onCircleFound see
     * the values of this attempt; it is called both from a fresh scan and from the retry button of
     * showConnectDialog.
     */
    private void connectToWifi(String ssid, String preSharedKey) {
        this.ssid = ssid;
        this.preSharedKey = preSharedKey;
        ConnectSessionPresenter.getInstance().setView(this);
        ConnectSessionPresenter.getInstance().startSearch(ssid, preSharedKey);
        connectingLayout.setVisibility(View.VISIBLE);
        // Turns off the frame bound drawing while the connecting overlay covers the scan area.
        scanView.setDrawFrameBoundEnable(false);
        StatHelper.logEvent("huanji_1008_1");
    }

    /**
     * When the found circle has the scanned name but a different key, the scanned key overwrites
     * it so the connection uses the key from the QR code; for example a circle with the scanned
     * name and an empty shareKey is joined with the scanned key. The info reaches connectToCircle
     * whether or not it matched.
     */
    @Override
    public void onCircleFound(ApShareCircleInfo info) {
        if(info != null && TextUtils.equals(info.SSID, ssid) && !TextUtils.equals(info.shareKey, preSharedKey)
                ){
            info.shareKey = preSharedKey;
        }
        ConnectSessionPresenter.getInstance().connectToCircle(info);
        StatHelper.logEvent("huanji_1008_2");
        StatHelper.logEvent("huanji_1008_3");
    }

    /**
     * Fills the search error text with the OEM device name and offers retry or cancel through
     * showConnectDialog.
     */
    @Override
    public void onSearchError(String error) {
        showConnectDialog(SendScanWifiActivity.this,
                String.format(AppContext.getString(R.string.connect_dialog_search_error),
                        OemConfigManager.getOemConfig().getDeviceName()),
                "onScanWifiFail");
    }

    /**
     * A connected peer ends scanning and moves on to picking data.
     */
    @Override
    public void onUserConnected(NioUserInfo userInfo) {
        openChooseDataPage(userInfo);
        StatHelper.logEvent("huanji_1008_4");
    }

    /**
     * Each reason string here is passed to ConnectSessionPresenter.destroy only when the user
     * cancels the dialog.
     */
    @Override
    public void onSessionClosed() {
        showConnectDialog(SendScanWifiActivity.this, AppContext.getString(R.string.connect_dialog_connect_error), "onWifiConnectFailed");
    }

    @Override
    public void onExceptionDisconnected() {
        showConnectDialog(SendScanWifiActivity.this, AppContext.getString(R.string.connect_dialog_exception_error), "onWifiDisconnectByException");
    }

    /**
     * Closes without a dialog, unlike the session-closed and exception cases, which offer a retry.
     */
    @Override
    public void onUserDisconnected() {
        finishWithToast(AppContext.getString(R.string.connect_tip_connect_fail), "onWifiDisconnectByUser");
    }

    /**
     * Shows a dialog that has no retry; every way out of it ends the session and the activity.
     */
    @Override
    public void onServerDisconnected() {
        showConnectRefusedDialog(SendScanWifiActivity.this,"onWifiDisconnectByUser");
    }

    @Override
    public void onSessionAborted() {
        // Closes without a dialog, showing a version error toast.
        finishWithToast(AppContext.getString(R.string.connect_tip_version_error), "onWifiDisconnectByException");
    }

    /**
     * Hides the sheet if it is already up, encodes the redirect URL into a 115 dp square bitmap,
     * and shows it; the bitmap from the previous call is recycled only after the new one is set on
     * the ImageView, so the view never draws a recycled bitmap.
     */
    private void showQrCode(){
        if (popWindow != null && popWindow.isShowing()) {
            popWindow.hide();
        }
        qrCodeBitmap = QrCodeEncoder.encode(DownloadUrlProvider.getRedirectUrl(),
                DensityUtils.dpToPx(115), DensityUtils.dpToPx(115), null);
        ImageView qrCodeIV = (ImageView) popWindow.findContentView(R.id.qrcode_image);
        qrCodeIV.setImageBitmap(qrCodeBitmap);
        if(lastQrBitmap != null && !lastQrBitmap.isRecycled()){
            lastQrBitmap.recycle();
        }
        lastQrBitmap = qrCodeBitmap;
        // Only the close image and outside touches dismiss the sheet.
        popWindow.findContentView(R.id.dismiss_pop_view_image).setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                popWindow.hide();
            }
        });
        popWindow.findContentView(R.id.pop_content_view).setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                //消耗点击事件，防止点击内容区域误关闭
            }
        });

        // Lets touches outside the sheet close it, while the content listener above keeps taps
        // inside from doing so.
        popWindow.setOutsideTouchEnabled(true);
        popWindow.show();
    }

    /**
     * A delay of 0 still posts the work to the end of the main queue, so the toast, session
     * teardown and finish run after the current callback returns.
     */
    private void finishWithToast(final String msg, final String reason) {
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(AppContext.getContext(), msg, Toast.LENGTH_SHORT).show();
                ConnectSessionPresenter.getInstance().destroy(reason);
                finish();
            }
        }, 0);
    }

    /**
     * Both buttons only dismiss; the dismiss listener then restarts the preview, so scanning
     * resumes after an unreadable code.
     */
    private void showScanErrorDialog(final Context context) {
        // Same as dialog == null || !dialog.isShowing(): a dialog already on screen suppresses
        // this one.
        if (((dialog != null) && !dialog.isShowing()) || (dialog == null)) {
            final CommonDialog.Builder builder = new CommonDialog.Builder(context);
            builder.hideNegativeButton();
            builder.setIcon(R.drawable.common_dialog_tip_alert);
            builder.setTitle(context.getString(R.string.common_dialog_title));
            builder.setMessage(context.getString(R.string.scan_dialog_content_scan_err));
            builder.setDescription(context.getString(R.string.scan_dialog_content_known));
            builder.setButtonListener(new CommonDialog.OnButtonClickListener() {
                @Override
                public void onPositiveClick(DialogInterface dialog) {
                    dialog.dismiss();
                }

                @Override
                public void onNegativeClick(DialogInterface dialog) {
                    dialog.dismiss();
                }
            });
            dialog = builder.create();
            dialog.setCanceledOnTouchOutside(true);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // The handler is null while paused, so a dismissal then restarts nothing.
                    if (captureHandler != null) {
                        captureHandler.sendEmptyMessage(R.id.restart_preview);
                    }
                }
            });
            dialog.show();
        }
    }

    /**
     * Hides the connecting overlay and offers two choices: the positive button retries with the
     * stored ssid and key, while the negative button or a cancel ends the session with the given
     * reason and finishes. An empty msg falls back to the default connection text.
     */
    private void showConnectDialog(final Context context, final String msg, final String reason) {
        if (((dialog != null) && !dialog.isShowing()) || (dialog == null)) {
            connectingLayout.setVisibility(View.GONE);
            final CommonDialog.Builder builder = new CommonDialog.Builder(context);
            builder.setIcon(R.drawable.common_dialog_tip_alert);
            builder.setTitle(context.getString(R.string.common_dialog_title));
            builder.setMessage(TextUtils.isEmpty(msg) ? context
                    .getString(R.string.scan_dialog_content_conn_desc) : msg);
            builder.setDescription(context.getString(R.string.scan_dialog_content_conn_ok));
            builder.setNegativeText(context.getString(R.string.scan_dialog_content_conn_cancel));
            builder.setButtonListener(new CommonDialog.OnButtonClickListener() {
                @Override
                public void onPositiveClick(DialogInterface dialog) {
                    connectToWifi(ssid, preSharedKey);
                    dialog.dismiss();
                }

                @Override
                public void onNegativeClick(DialogInterface dialog) {
                    dialog.dismiss();
                    ConnectSessionPresenter.getInstance().destroy(reason);
                    SendScanWifiActivity.this.finish();
                }
            });

            dialog = builder.create();
            dialog.setCanceledOnTouchOutside(true);
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    ConnectSessionPresenter.getInstance().destroy(reason);
                    SendScanWifiActivity.this.finish();
                }
            });
            dialog.show();
            // Logged at error level with the reason so failed attempts can be found in the log.
            Log.e("SendScanWifiActivity", "[Finished] " + reason);
        }
    }

    /**
     * Has no negative button, and every path, whether the button, a cancel or an outside touch,
     * ends the session with the reason and finishes.
     */
    private void showConnectRefusedDialog(final Context context, final String reason) {
        if (((dialog != null) && !dialog.isShowing()) || (dialog == null)) {
            final CommonDialog.Builder builder = new CommonDialog.Builder(context);
            builder.hideNegativeButton();
            builder.setIcon(R.drawable.common_dialog_tip_alert);
            builder.setTitle(context.getString(R.string.common_dialog_title));
            builder.setMessage(context.getString(R.string.connect_tip_connect_refuse));
            builder.setDescription(context.getString(R.string.scan_dialog_content_known));
            builder.setButtonListener(new CommonDialog.OnButtonClickListener() {
                @Override
                public void onPositiveClick(DialogInterface dialog) {
                    dialog.dismiss();
                    ConnectSessionPresenter.getInstance().destroy(reason);
                    SendScanWifiActivity.this.finish();
                }

                @Override
                public void onNegativeClick(DialogInterface dialog) {
                    dialog.dismiss();
                    ConnectSessionPresenter.getInstance().destroy(reason);
                    SendScanWifiActivity.this.finish();
                }
            });

            dialog = builder.create();
            dialog.setCanceledOnTouchOutside(true);
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    dialog.dismiss();
                    ConnectSessionPresenter.getInstance().destroy(reason);
                    SendScanWifiActivity.this.finish();
                }
            });
            dialog.show();
        }
    }

    /**
     * Shows the network dialog only when NetUtils.getNetworkType returns a value above 1.
     */
    private void checkMobileDataTip() {
        if (NetUtils.getNetworkType() > 1) {
            showNetworkDialog("checkDataNetTipShow");
        }
    }

    /**
     * The positive button tries to open the system settings, catching any failure, and then ends
     * the session and finishes anyway; the negative button and a cancel do the same without
     * opening settings, so every choice closes this screen.
     */
    private void showNetworkDialog(final String reason) {
        if (((dialog != null) && !dialog.isShowing()) || (dialog == null)) {
            final CommonDialog.Builder builder = new CommonDialog.Builder(this);
            builder.setIcon(R.drawable.common_dialog_tip_alert);
            builder.setTitle(getString(R.string.closephonenet_title));
            builder.setMessage(getString(R.string.closephonenet_message));
            builder.setDescription(getString(R.string.closephonenet_gotoset));
            builder.setNegativeText(getString(R.string.dialog_cancel));
            builder.setButtonListener(new CommonDialog.OnButtonClickListener() {
                @Override
                public void onPositiveClick(DialogInterface dialog) {
                    dialog.dismiss();
                    Intent intent = null;
                    try {
                        intent = new Intent(
                                Settings.ACTION_SETTINGS);
                        SendScanWifiActivity.this.startActivity(intent);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    ConnectSessionPresenter.getInstance().destroy(reason);
                    SendScanWifiActivity.this.finish();
                }

                @Override
                public void onNegativeClick(DialogInterface dialog) {
                    dialog.dismiss();
                    ConnectSessionPresenter.getInstance().destroy(reason);
                    SendScanWifiActivity.this.finish();
                }
            });
            dialog = builder.create();
            dialog.setCanceledOnTouchOutside(true);
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    dialog.dismiss();
                    ConnectSessionPresenter.getInstance().destroy(reason);
                    SendScanWifiActivity.this.finish();
                }
            });
            dialog.show();
        }
    }

    /**
     * Sets photoSelected in the shared settings, hands the ssid and key to SendChooseDataActivity
     * as extras, and finishes so that going back does not return to the scanner.
     */
    public void openChooseDataPage(NioUserInfo userInfo) {
        TransferSettings.getInstance().photoSelected = true;
        Intent i = new Intent(this,
                SendChooseDataActivity.class);
        i.putExtra("ssid", ssid);
        i.putExtra("preSharedKey", preSharedKey);
        startActivity(i);
        finish();
    }

    /**
     * Order matters: the presenter is prepared and given this view before any scan can call
     * connectToWifi, the overlay starts hidden, and the sheet texts are filled once with the OEM
     * app and device names. The permission check runs before the mobile data tip.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("xiezh", "onCreate");
        ImmersiveView.setImmerseOn(this);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_send_scan_wifi);
        ConnectSessionPresenter.getInstance().prepare();
        ConnectSessionPresenter.getInstance().setView(this);
        inactivityTimer = new InactivityTimer(this);
        beepManager = new BeepManager(this);

        scanView = (SendScanWifiView) findViewById(R.id.viewfinder_view);
        backButton = (ImageButton) findViewById(R.id.capture_imageview_back);
        // Same teardown as the system back key: end the session, then close.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConnectSessionPresenter.getInstance().destroy("onBackPressed");
                SendScanWifiActivity.this.finish();
            }
        });
        connectingLayout = (View) findViewById(R.id.connecting_layout);
        progressBar = (ProgressBar) findViewById(R.id.circle_progress);
        progressText = (TextView) findViewById(R.id.circular_progress_text);

        connectingLayout.setVisibility(View.GONE);

        popWindow = new BottomSheet(this, R.layout.send_scan_wifi_pop_view);

        TextView step1Text = (TextView) popWindow.findContentView(R.id.step1_desc_text);
        step1Text.setText(String.format(AppContext.getString(R.string.scan_qrcode_install_desc0), OemConfigManager.getOemConfig().getAppName()));
        TextView step2Text = (TextView) popWindow.findContentView(R.id.step2_desc_text);
        step2Text.setText(String.format(AppContext.getString(R.string.scan_qrcode_install_desc), OemConfigManager.getOemConfig().getAppName(), OemConfigManager.getOemConfig().getDeviceName()));

        // No surface exists yet; surfaceCreated sets this once the preview surface is ready.
        hasSurface = false;
        ssid = "";
        preSharedKey = "";

        mainHandler = new Handler(Looper.getMainLooper());

        // When this opens the permission dialog, the dialog slot is showing, so the network dialog
        // from checkMobileDataTip is skipped.
        showCameraPermissionDialog();

        checkMobileDataTip();
        StatHelper.logEvent("huanji_1009_0");
    }

    /**
     * Builds a new CameraManager on each resume and links it to the scan view; a click on the scan
     * view opens the QR sheet. The camera opens here only if the surface outlived the pause,
     * otherwise surfaceCreated opens it.
     */
    @Override
    protected void onResume() {
        super.onResume();
        cameraManager = new CameraManager(getApplication());
        scanView.setCameraManager(cameraManager);
        scanView.setOnClickLister(new SendScanWifiView.ResultClickListener(){

            @Override
            public void onClick(View v, Rect resultBounds) {
                showQrCode();
            }});
        // Cleared so that initCamera creates a new capture handler for this resume.
        captureHandler = null;

        SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        if (hasSurface) {
            // The surface still exists, so surfaceCreated() won't be called;
            // init the camera here.
            initCamera(surfaceHolder);
        } else {
            // Install the callback and wait for surfaceCreated() to init the
            // camera.
            surfaceHolder.addCallback(this);
        }

        beepManager.updatePrefs();
        inactivityTimer.onResume();

        intentSource = IntentSource.NONE;
        decodeFormats = null;
        characterSet = null;
        // Called here even when the camera is not open yet; a null framing rect then keeps the
        // overlay centred, and initCamera calls it again once the preview starts.
        adjustConnectingLayout();
    }

    /**
     * Quits the capture handler synchronously before closing the camera driver. The surface
     * callback is removed only when no surface exists; when one exists it stays registered so that
     * surfaceDestroyed can still clear hasSurface.
     */
    @Override
    protected void onPause() {
        if (captureHandler != null) {
            captureHandler.quitSynchronously();
            captureHandler = null;
        }
        inactivityTimer.onPause();
        beepManager.close();
        cameraManager.closeDriver();
        if (!hasSurface) {
            SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
            SurfaceHolder surfaceHolder = surfaceView.getHolder();
            surfaceHolder.removeCallback(this);
        }
        super.onPause();
    }

    /**
     * Dismisses a showing dialog before the window goes away, unregisters from the presenter, and
     * recycles the QR bitmaps, checking isRecycled because both fields can hold the same bitmap.
     */
    @Override
    public void onDestroy() {
        Log.d("xiezh", "onDestroy");
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        inactivityTimer.shutdown();
        ConnectSessionPresenter.getInstance().removeView(this);
        if(qrCodeBitmap != null && !qrCodeBitmap.isRecycled()){
            qrCodeBitmap.recycle();
        }
        if(lastQrBitmap != null && !lastQrBitmap.isRecycled()){
            lastQrBitmap.recycle();
        }
        super.onDestroy();
    }

    /**
     * Does nothing when the camera permission is granted. Otherwise the positive button opens this
     * app's details settings in a new task, showing a toast if that cannot start, and then
     * finishes; cancel and the negative button just finish.
     */
    private void showCameraPermissionDialog() {
        if (!CameraPermissionChecker.hasCameraPermission(AppContext.getContext())) {
            if (dialog != null && !dialog.isShowing()) {
                dialog.dismiss();
            }
            CommonDialog.Builder builder = new CommonDialog.Builder(this);
            builder.setIcon(R.drawable.common_dialog_tip_alert);
            builder.setTitle(getString(R.string.common_dialog_title));
            builder.setMessage(getString(R.string.scan_dialog_camare_permission_deny));
            builder.setDescription(getString(R.string.gps_tips_sure_on_transfer_activity));
            builder.setNegativeText(getString(R.string.dialog_cancel));
            builder.setButtonListener(new CommonDialog.OnButtonClickListener() {
                @Override
                public void onPositiveClick(DialogInterface dialog) {
                    dialog.dismiss();
                    try {
                        Intent appDetailIntent = new Intent();
                        appDetailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        appDetailIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        appDetailIntent.setData(Uri.fromParts("package", AppContext.getContext().getPackageName(), null));
                        SendScanWifiActivity.this.startActivity(appDetailIntent);
                    } catch (Throwable e) {
                        e.printStackTrace();
                        Toast.makeText(AppContext.getContext(), "该手机无法跳转到权限设置页面，请手动进行系统设置哦", Toast.LENGTH_SHORT).show();
                    }
                    SendScanWifiActivity.this.finish();
                }

                @Override
                public void onNegativeClick(DialogInterface dialog) {
                    dialog.dismiss();
                    SendScanWifiActivity.this.finish();
                }
            });
            dialog = builder.create();
            dialog.setCanceledOnTouchOutside(true);
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    dialog.dismiss();
                    SendScanWifiActivity.this.finish();
                }
            });
            dialog.show();
            StatHelper.logEvent(" huanji_1022_0");
        }
    }


    /**
     * Ends the session before the default back handling closes the activity.
     */
    @Override
    public void onBackPressed() {
        ConnectSessionPresenter.getInstance().destroy("onBackPressed");
        super.onBackPressed();
    }

    /**
     * The guard skips a second camera setup when the surface is reported again without being
     * destroyed.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (hasSurface) {
            return;
        }
        hasSurface = true;
        initCamera(holder);
    }

    /**
     * Cleared so that the next onResume waits for surfaceCreated instead of using a gone surface.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    /**
     * A non-null barcode bitmap marks a live scan: it beeps, parses, and opens the scan error
     * dialog on failure, whose dismissal later restarts the preview. On success the preview is not
     * restarted and the connecting overlay takes over. With no bitmap the preview restarts at
     * once.
     */
    @Override
    public void handleDecode(DecodeResult rawResult, Bitmap barcode, float scaleFactor) {
        boolean fromLiveScan = barcode != null;
        if (fromLiveScan) {
            beepManager.playBeepSoundAndVibrate();
            boolean parseResult = parseScanResult(rawResult.getText(), barcode);
            if (!parseResult) {
                onScanFailed();
            }
        } else {
            if (captureHandler != null) {
                captureHandler.sendEmptyMessage(R.id.restart_preview);
            }
        }
    }

    /**
     * A null holder is a programming error and throws. Returning early when the camera is already
     * open stops a double open when both onResume and surfaceCreated get here. The layout is
     * adjusted after the preview starts because the framing rect may only exist from then on.
     */
    private void initCamera(SurfaceHolder surfaceHolder) {
        if (surfaceHolder == null) {
            throw new IllegalStateException("No SurfaceHolder provided");
        }
        if (cameraManager.isOpen()) {
            return;
        }
        try {
            cameraManager.openDriver(surfaceHolder);
            if (captureHandler == null) {
                captureHandler = new CaptureActivityHandler(this, decodeFormats, null, characterSet,
                        cameraManager);
            }
            cameraManager.startPreview();
            adjustConnectingLayout();
        } catch (IOException ioe) {
            Log.w(SendScanWifiActivity.class.getSimpleName(), ioe);
            reportFrameworkBug();
        } catch (RuntimeException e) {
            Log.w(SendScanWifiActivity.class.getSimpleName(), "Unexpected error initializing camera", e);
            reportFrameworkBug();
        }
    }

    /**
     * With a framing rect the overlay's top margin centres a 20 dp band on the rect: for a rect
     * from 400 to 800 px and 20 dp = 60 px, top is 600 - 30 = 570, and the CENTER_IN_PARENT rule
     * is removed so the margin applies. With no rect the centre rule is put back; -1 is the
     * RelativeLayout.TRUE value.
     */
    private void adjustConnectingLayout(){
        if(cameraManager != null) {
            Rect framingRect = cameraManager.getFramingRect();
            if(framingRect != null){
                int top = (framingRect.top + framingRect.bottom)/2 - DensityUtils.dpToPx(20)/2;
                if (connectingLayout != null) {
                    ViewGroup.LayoutParams params = connectingLayout.getLayoutParams();
                    if (params != null && params instanceof RelativeLayout.LayoutParams) {
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) params;
                        layoutParams.removeRule(RelativeLayout.CENTER_IN_PARENT);
                        layoutParams.setMargins(layoutParams.leftMargin, top,layoutParams.rightMargin,layoutParams.bottomMargin);
                        connectingLayout.setLayoutParams(layoutParams);
                    }
                }
            }else{
                ViewGroup.LayoutParams params = connectingLayout.getLayoutParams();
                if (params != null && params instanceof RelativeLayout.LayoutParams) {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) params;
                    layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT,-1);
                    connectingLayout.setLayoutParams(layoutParams);
                }
            }

        }
    }

    /**
     * Only logs; the activity is not closed.
     */
    private void reportFrameworkBug() {
        Log.e(SendScanWifiActivity.class.getSimpleName(), "displayFrameworkBugMessageAndExit");
    }
}
