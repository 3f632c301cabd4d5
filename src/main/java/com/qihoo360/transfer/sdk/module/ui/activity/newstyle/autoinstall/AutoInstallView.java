/*
 * A panel that shows one-key install progress and lets the user skip or install the current
 * package. It inflates auto_install_view and hands the templates to an AutoInstallController.
 * After start it acts as that controller's progress callback and as a network listener. Progress
 * callbacks rewrite the counters, and the finish callback swaps the skip/install row for a finish
 * row. dismiss, or detaching from the window, turns off the controller's accessibility mode,
 * releases the controller and unregisters the network listener, while a disconnected-network hint
 * is kept in step on the download line.
 */
package com.qihoo360.transfer.sdk.module.ui.activity.newstyle.autoinstall;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.modulation.protocol.impl.TemplateBase;
import com.qihoo360.transfer.R;

import java.util.List;

import beltaza.AppContext;
import beltaza.AutoInstallController;
import beltaza.InstallProgressTracker;
import beltaza.NetUtils;
import beltaza.NetworkStatusManager;

/**
 * 一键安装
 */
public class AutoInstallView extends LinearLayout implements View.OnClickListener,
                                                                InstallProgressTracker.ProgressListener,
                                                                NetworkStatusManager.NetworkListener {
    private static final String tag = AutoInstallView.class.getSimpleName();
    /**
     * Exact text appended to the download line and later stripped from it; refreshDisconnectHint
     * depends on finding this same string so that it never appends the hint twice.
     */
    private static String disconnectedHint = "(网络已断开)";

    private ImageView closeButton;

    private TextView titleView;
    private TextView descView;
    private TextView installingView;
    private TextView appNameView;
    private TextView waitInstallView;
    private TextView waitDownloadView;
    private View buttonLayout1;
    private Button leftButton;
    private Button rightButton;
    private View buttonLayout2;
    private Button finishButton;

    private List<? extends TemplateBase> templates;
    private AutoInstallController installController;

    public AutoInstallView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public AutoInstallView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public AutoInstallView(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.auto_install_view, this);

        closeButton = (ImageView) findViewById(R.id.common_dialog_close);

        titleView = (TextView)findViewById(R.id.common_dialog_title);
        descView = (TextView)findViewById(R.id.common_dialog_desc);
        installingView = (TextView)findViewById(R.id.common_dialog_installing);
        appNameView = (TextView)findViewById(R.id.common_dialog_cur_appname);
        waitInstallView = (TextView)findViewById(R.id.common_dialog_wait_install);
        waitDownloadView = (TextView)findViewById(R.id.common_dialog_wait_downloading);
        buttonLayout1 = findViewById(R.id.button_layout1);
        leftButton = (Button)findViewById(R.id.common_dialog_button_left);
        rightButton = (Button)findViewById(R.id.common_dialog_button_right);
        buttonLayout2 = findViewById(R.id.button_layout2);
        finishButton = (Button)findViewById(R.id.common_dialog_finish_quit);

        // Starts in the in-progress state, with button_layout1 (skip and install) shown and
        // button_layout2 (finish) hidden; onInstallFinished reverses this.
        buttonLayout1.setVisibility(VISIBLE);
        buttonLayout2.setVisibility(GONE);

        closeButton.setOnClickListener(this);
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        finishButton.setOnClickListener(this);

        // 拦截所有触摸事件，防止点穿
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        installController = new AutoInstallController();
    }

    /**
     * The templates go to the controller, which start later queries through buildStatus.
     */
    public void setInstallTemplates(List<? extends TemplateBase> templates) {
        this.templates = templates;
        installController.loadTemplates(templates);
    }

    /**
     * The callback and network listener are registered before the first status is shown, so later
     * changes reach this view. A null initial status dismisses at once, which also unregisters the
     * network listener that was just added.
     */
    public void start() {
        installController.setCallback(this);
        NetworkStatusManager.getInstance().addListener(this);

        setVisibility(VISIBLE);

        installController.setAccessibilityEnabled(true);

        InstallProgressTracker.InstallStatus installStatus = installController.buildStatus();
        if (installStatus != null) {
            onProgressChanged(installStatus);
        } else {
            dismiss();
        }
    }

    /**
     * Re-acquires the wake lock only while the controller still builds a status, and shows the
     * close button again after onInstallFinished hid it.
     */
    public void resume() {
        if (installController.buildStatus() != null) {
            installController.acquireWakeLock();
        }

        closeButton.setVisibility(VISIBLE);
    }

    public void dismiss() {
        installController.setAccessibilityEnabled(false);
        installController.release();
        setVisibility(INVISIBLE);

        NetworkStatusManager.getInstance().removeListener(this);
    }

    /**
     * Does the same cleanup as dismiss except for visibility, so removing the view from its window
     * releases the controller and stops network callbacks even when dismiss was never called.
     */
    @Override
    protected void onDetachedFromWindow() {
        installController.setAccessibilityEnabled(false);
        installController.release();
        NetworkStatusManager.getInstance().removeListener(this);

        super.onDetachedFromWindow();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == leftButton.getId()) {
            installController.skipCurrent();
        } else if (id == rightButton.getId()) {
            installController.installCurrent();
        } else if (id == finishButton.getId()) {
            dismiss();
        } else if (id == closeButton.getId()) {
            // Closing part way through, e.g. at 3/5, releases the controller and switches to the
            // finished screen with the partial counts, leaving the finish button to dismiss.
            // Closing when done equals total, or when there is no status, dismisses directly.
            InstallProgressTracker.InstallStatus installStatus = installController.buildStatus();
            if (installStatus != null && installStatus.done != installStatus.total) {
                installController.release();
                onInstallFinished(installStatus);
            } else {
                dismiss();
            }
        }
    }

    @Override
    public void onProgressChanged(InstallProgressTracker.InstallStatus installStatus) {
        if (installStatus != null) {
            final String curAppName = installStatus.appName;
            final String curPackageName = installStatus.packageName;

            final int total = installStatus.total;
            final int done = installStatus.done;

            final int installing = installStatus.installing;
            final int waitInstall = installStatus.waitInstall;
            final int waitDownload = installStatus.waitDownload;

            // The current app name is shown in parentheses only while an install is running:
            // installing 1 with name "Foo" gives "(Foo)", and installing 0 gives an empty line.
            String appNameTxt = installing != 0 ? ('(' + curAppName + ')') : "";

            // Re-asserts the in-progress button row on every update, in case an earlier state
            // changed it.
            buttonLayout1.setVisibility(VISIBLE);
            buttonLayout2.setVisibility(GONE);

            titleView.setText("一键安装处理程序");
            descView.setText("已完成 " + done + "/" + total);
            installingView.setText("正在安装： " + installing + "个  ");
            appNameView.setText(appNameTxt);
            waitInstallView.setText("待安装包： " + waitInstall + "个");
            waitDownloadView.setText("下载任务： " + waitDownload + "个  ");

            // Runs after the download text is rewritten, because setting that text removes any
            // hint added before.
            refreshDisconnectHint();
        }
    }

    @Override
    public void onInstallFinished(InstallProgressTracker.InstallStatus installStatus) {
        if (installStatus != null) {
            final String curAppName = installStatus.appName;
            final String curPackageName = installStatus.packageName;

            final int total = installStatus.total;
            final int done = installStatus.done;

            final int installing = installStatus.installing;
            final int waitInstall = installStatus.waitInstall;
            final int waitDownload = installStatus.waitDownload;
            final int skipped = installStatus.skipped;

            // In the finished state the finish row replaces skip/install, and the close button
            // stays hidden until resume shows it.
            buttonLayout1.setVisibility(GONE);
            buttonLayout2.setVisibility(VISIBLE);
            closeButton.setVisibility(GONE);

            titleView.setText("安装结束");
            titleView.setTextColor(Color.parseColor("#14B928"));

            descView.setText("已完成 " + done + "/" + total);
            // The installing line is reused here to show the skipped count.
            installingView.setText("跳过任务： " + skipped + "个  ");
            appNameView.setText("");
            waitInstallView.setText("待安装包： " + waitInstall + "个");
            waitDownloadView.setText("下载任务： " + waitDownload + "个  ");

            refreshDisconnectHint();
        }
    }

    @Override
    public void onNetworkChanged(boolean connected) {
        refreshDisconnectHint();
    }

    /**
     * Strips any existing hint and appends it again only when offline, so repeated calls never
     * stack it. For example, "下载任务： 2个  " becomes "下载任务： 2个  (网络已断开)" while disconnected and
     * returns to the plain text when connected; empty text is left alone.
     */
    private void refreshDisconnectHint() {
        boolean connected = NetUtils.isNetworkConnected(AppContext.getContext());
        if (waitDownloadView.getText() != null) {
            String txt = waitDownloadView.getText().toString();
            if (!TextUtils.isEmpty(txt)) {
                txt = txt.replace(disconnectedHint, "");
                txt += connected ? "" : disconnectedHint;
                waitDownloadView.setText(txt);
            }
        }
    }
}
