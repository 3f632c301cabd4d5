/*
 * Hosts the received-apps screen. It adds a ReceiveSoftFragment that owns the template list,
 * mirrors that list's check state in the title bar's right text and in the select-all bar, and
 * drives deleting and installing the checked items. Recommendation data arrives through
 * RecommendLoader callbacks and is posted to MessageHandler; it then becomes either a
 * RecommendFragment inside the list or a recommendation dialog. Installs go through
 * installWithNetworkCheck, which may ask for confirmation before installApks posts per-item work
 * on messageHandler. The one-key path also hands items to InstallTaskManager once accessibility is
 * on. NotifierRegistry messages, keyed by this instance's hashCode, feed back check changes and
 * reload requests.
 */
package com.qihoo360.transfer.sdk.module.ui.activity.newstyle.received;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.qihoo.modulation.fragment.newbase.LoadMoreListView;
import com.qihoo.modulation.protocol.impl.TemplateBase;
import com.qihoo.modulation.protocol.impl.TemplateCardRecommend2003;
import com.qihoo.modulation.protocol.impl.TemplateItemFlashApp1003;
import com.qihoo.modulation.protocol.impl.TemplateItemFlashPkgs1002;
import com.qihoo.modulation.protocol.impl.TemplateItemNeedInstall1001;
import com.qihoo.modulation.protocol.impl.TemplateItemRecommend1006;
import com.qihoo.modulation.protocol.impl.itembase.TemplateItemApk;
import com.qihoo360.i.a.LoaderFragmentActivity;
import com.qihoo360.transfer.R;
import com.qihoo360.transfer.sdk.module.ui.activity.newstyle.oem.recommend.RecommendFragment;
import com.qihoo360.transfer.sdk.util.widget.ImmersiveView;
import com.qihoo360.transfer.sdk.util.widget.TopNavigationT1Bar;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import beltaza.AccessibilityHelper;
import beltaza.ApkItemOpener;
import beltaza.AppContext;
import beltaza.AppPackageManager;
import beltaza.PageResponse;
import beltaza.CommonDialog;
import beltaza.DebugLog;
import beltaza.DownloadManager;
import beltaza.DownloadTask;
import beltaza.FlashItemBuilder;
import beltaza.InstallTaskManager;
import beltaza.ListUtil;
import beltaza.MediaPaths;
import beltaza.NetUtils;
import beltaza.NotifierRegistry;
import beltaza.NotifyListener;
import beltaza.OemConfigManager;
import beltaza.PackageUtil;
import beltaza.RecommendLoader;
import beltaza.SharedPrefsHelper;
import beltaza.TemplateAdapter;

/**
 * Listens to its own delete and install buttons through onClick and to NotifierRegistry through
 * onNotify. onCreate must build the views and the handler before requesting recommendations,
 * because the callbacks and onDestroy use messageHandler and installManager without null checks.
 */
public class ReceiveSoftActivity extends LoaderFragmentActivity implements View.OnClickListener, NotifyListener {
    // Handler 弱引用防止内存泄漏
    public static class MessageHandler extends Handler {
        /**
         * Holds the activity weakly, so a queued message or delayed runnable does not keep a
         * destroyed activity alive. Messages that arrive after it is collected, or while it is
         * finishing, are dropped.
         */
        private final WeakReference<ReceiveSoftActivity> activityRef;
        public MessageHandler(ReceiveSoftActivity activity) {
            activityRef = new WeakReference<>(activity);
        }
        @Override
        public void handleMessage(Message msg) {
            ReceiveSoftActivity activity = activityRef.get();
            if (activity == null || activity.isFinishing()) return;
            
            // what 0 comes from requestFirstRecommend and what 1 from requestBottomRecommend; any
            // other value is ignored.
            switch (msg.what) {
                case 0: // 首次推荐数据
                    activity.handleFirstRecommendMessage(msg);
                    break;
                case 1: // 底部推荐数据
                    activity.handleBottomRecommendMessage(msg);
                    break;
            }
        }
    }

    /**
     * Owns the received template list; every selection, delete and install method reads and
     * mutates its getTemplates() list directly.
     */
    private ReceiveSoftFragment receiveSoftFragment;
    /**
     * Created only when the first recommendation request returns at least one template.
     */
    private RecommendFragment recommendFragment;

    private TopNavigationT1Bar topNavigationBar;
    private LoadMoreListView recommendListView;
    /**
     * Set when the bottom recommendation dialog is built; updateRecommendButtonText counts checked
     * items from its first item.
     */
    private TemplateAdapter listAdapter;
    private View selectAllLayout;
    private Button deleteAllButton;
    private Button installAllButton;
    /**
     * Created in initViews and released in onDestroy; isInstalling also decides whether back
     * cancels the install or leaves the screen.
     */
    private InstallTaskManager installManager;
    /**
     * Shared by the bottom recommendation dialog and the data-network confirmation in
     * installWithNetworkCheck, so while either one is showing the other is not created.
     */
    private CommonDialog recommendDialog;
    /**
     * One-key install prompt; resumeAfterPermission only acts while it is still showing.
     */
    private CommonDialog installDialog;
    /**
     * Becomes true once showAutoInstallTip has consumed the stored flag, so later load-complete
     * callbacks skip the tip.
     */
    private boolean autoInstallTriggered;
    /**
     * True only between sending the user to accessibility settings and the next outcome: a dialog
     * button, a cancel, or a successful resume.
     */
    private boolean waitingPermission;
    /**
     * Created in onCreate with the no-argument Handler constructor, so it is bound to that
     * thread's looper, and recommendation handling and delayed install runnables run there.
     */
    private MessageHandler messageHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImmersiveView.setImmerseOn(this);
        setContentView(R.layout.activity_receive_soft_new);

        // initViews comes first because it creates messageHandler and installManager, which the
        // recommendation callbacks and the later lifecycle methods use.
        initViews();
        initFragment();
        requestFirstRecommend();

        // The owner key is this instance's hashCode as a string, matching the unregister calls in
        // onDestroy; both registrations route to onNotify.
        NotifierRegistry.register("ReceiveSoftFragment", hashCode() + "", this);
        NotifierRegistry.register("RecommendFirmSDK3", hashCode() + "", this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Called on every resume so that returning from the accessibility settings page can
        // continue a pending one-key install.
        resumeAfterPermission();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Teardown order: stop notifications and queued messages first, detach the loader
        // callbacks, dismiss any showing dialogs, then cancel and release the install manager
        // before the framework destroy.
        NotifierRegistry.unregister("ReceiveSoftFragment", hashCode() + "");
        NotifierRegistry.unregister("RecommendFirmSDK3", hashCode() + "");

        // Passing null removes every pending message and delayed runnable, including the posted
        // install and toast tasks.
        messageHandler.removeCallbacksAndMessages(null);
        RecommendLoader.removeCallback(hashCode());

        if (recommendDialog != null && recommendDialog.isShowing()) {
            recommendDialog.dismiss();
        }
        if (installDialog != null && installDialog.isShowing()) {
            installDialog.dismiss();
        }

        installManager.cancel();
        installManager.release();

        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Delete removes the checked items. Install collects checked items that are not yet
        // installed. When the OEM config enables auto install, it offers the accessibility-based
        // one-key dialog instead of installing right away.
        if (id == deleteAllButton.getId()) {
            uninstallChecked();
        } else if (id == installAllButton.getId()) {
            List<TemplateBase> installData = getSelectedApps(true);
            if (!ListUtil.isEmpty(installData)) {
                if (OemConfigManager.getOemConfig().isAutoInstallEnabled()) {
                    showOneKeyInstallDialog(installData);
                } else {
                    installDirectly(installData);
                }
            } else {
                Toast.makeText(AppContext.getContext(), "暂无需要安装的应用", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // While an install batch is running, back cancels it and keeps the screen open.
        if (installManager.isInstalling()) {
            installManager.cancel();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * 初始化所有视图
     * @return void
     */
    private void initViews() {
        messageHandler = new MessageHandler(this);

        topNavigationBar = (TopNavigationT1Bar) findViewById(R.id.xuinb_receive_soft);
        // The right text toggles between two strings. Clicking while it shows text_2 switches it
        // to text_21 and checks everything; clicking again reverses this. It stays invisible until
        // updateRightTextState finds data.
        topNavigationBar.getTitleView().setText(getResources().getString(R.string.more_soft_text));
        topNavigationBar.getRightText().setText(getResources().getString(R.string.coolcloud_netdisk_actionbar_text_2));
        topNavigationBar.getRightText().setVisibility(View.INVISIBLE);
        topNavigationBar.getRightText().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextView rightText = topNavigationBar.getRightText();
                // The current label decides the action, so the label and the check state must stay
                // in step. updateRightTextState resets the label from the real check state after
                // each load.
                if (rightText.getText().equals(getResources().getString(R.string.coolcloud_netdisk_actionbar_text_2))) {
                    topNavigationBar.getRightText().setText(getResources().getString(R.string.coolcloud_netdisk_actionbar_text_21));
                    setAllChecked(true);
                } else if (rightText.getText().equals(getResources().getString(R.string.coolcloud_netdisk_actionbar_text_21))) {
                    topNavigationBar.getRightText().setText(getResources().getString(R.string.coolcloud_netdisk_actionbar_text_2));
                    setAllChecked(false);
                }
            }
        });
        selectAllLayout = findViewById(R.id.selectall_layout);
        deleteAllButton = (Button) findViewById(R.id.btn_deleteallapp);
        installAllButton = (Button) findViewById(R.id.btn_installallapp);
        // The select-all bar stays hidden until at least one item is checked.
        selectAllLayout.setVisibility(View.GONE);
        deleteAllButton.setOnClickListener(this);
        installAllButton.setOnClickListener(this);

        installManager = new InstallTaskManager();
        // installManager is attached to this activity and to the root wrapper view before any
        // install can be started.
        installManager.attach(this, (ViewGroup) findViewById(R.id.common_activity_wrapper_root));
    }

    /**
     * 初始化 Fragment 并设置监听
     * @return void
     */
    private void initFragment() {
        receiveSoftFragment = new ReceiveSoftFragment();
        // The fragment reports each template load, so the title bar can follow the check state,
        // and each completed load, so the auto-install tip can run.
        receiveSoftFragment.setListener(new ReceiveSoftFragment.DataListener() {
            @Override
            public void onTemplatesLoaded(List<TemplateBase> receivedData) {
                updateRightTextState(receivedData);
            }

            @Override
            public void onLoadComplete() {
                if (!autoInstallTriggered) {
                    showAutoInstallTip();
                }
            }
        });

        getSupportFragmentManager().beginTransaction().add(R.id.common_content_layout, receiveSoftFragment).commit();
    }

    /**
     * 根据标记自动勾选全部应用，并在支持时弹出一键安装提示（仅触发一次）
     * @return void
     */
    private void showAutoInstallTip() {
        // Runs only while the stored flag is true. If any FlashPkgs item is present, the flag is
        // left set, so the tip is tried again on a later load.
        if (SharedPrefsHelper.getDefaultBoolean("showAutoInstallTip", false)) {
            // 判断是否存在 FlashPkgs 类型的条目
            boolean hasFlashPkgs = false;
            if (receiveSoftFragment != null && null != receiveSoftFragment.getTemplates()) {
                for (TemplateBase templateItem : receiveSoftFragment.getTemplates()) {
                    if (templateItem instanceof TemplateItemFlashPkgs1002) {
                        hasFlashPkgs = true;
                    }
                }
            }
            // Clearing the flag and setting autoInstallTriggered happen before anything else, so
            // even an empty install list consumes the tip.
            if (!hasFlashPkgs) {
                SharedPrefsHelper.putDefaultBoolean("showAutoInstallTip", false);
                autoInstallTriggered = true;
                // false ignores the check state: every NeedInstall or FlashApp item not already
                // installed counts. If that list is empty, nothing gets checked.
                List<TemplateBase> installData = getSelectedApps(false);
                if (!ListUtil.isEmpty(installData)) {
                    if (OemConfigManager.getOemConfig().isAutoInstallEnabled()) {
                        // Everything is checked first so the one-key dialog acts on the whole
                        // list. collectFlashApps then starts the FlashApp installs without opening
                        // the installer.
                        setAllChecked(true);
                        collectFlashApps();
                        showOneKeyInstallDialog(installData);
                    } else {
                        setAllChecked(true);
                    }
                }
            }
        }
    }

    /**
     * 请求首次推荐数据接口
     * @return void
     */
    private void requestFirstRecommend() {
        // The recommendation chain starts only when the OEM config enables it. The bottom request
        // is chained inside this callback, so without it neither request is made.
        if (OemConfigManager.getOemConfig().isRecommendEnabled()) {
            RecommendLoader.request(this, "RecommendFirmSDK2", new RecommendLoader.LoadCallback() {
                @Override
                public void onLoaded(PageResponse requestInfo, List<TemplateBase> templates) {
                    if (DebugLog.isEnabled()) {
                        DebugLog.log("ReceiveSoftActivity", "requestData onResponse1");
                    }
                    // The callback hands the list to messageHandler as what 0 rather than touching
                    // views here; handleMessage drops it if the activity is finishing.
                    Message msg = messageHandler.obtainMessage(0);
                    msg.obj = templates;
                    msg.sendToTarget();

                    requestBottomRecommend();
                }
            }, hashCode(), 1);
        }
    }

    /**
     * 请求底部推荐数据接口
     * @return void
     */
    private void requestBottomRecommend() {
        // The stored count grows each time the bottom dialog is shown, so once it reaches 2 no
        // further bottom request is made; for example, a count of 1 still requests and a count of
        // 2 does not.
        int showCount = SharedPrefsHelper.getDefaultInt("key_recommend_bottom_show_count", 0);
        if (showCount < 2) {
            RecommendLoader.request(this, "RecommendFirmSDK3", new RecommendLoader.LoadCallback() {
                @Override
                public void onLoaded(PageResponse requestInfo, List<TemplateBase> templates) {
                    if (DebugLog.isEnabled()) {
                        DebugLog.log("ReceiveSoftActivity", "requestData onResponse2");
                    }
                    Message msg = messageHandler.obtainMessage(1);
                    msg.obj = templates;
                    msg.sendToTarget();
                }
            }, hashCode(), 1);
        }
    }

    /**
     * 设置 Fragment 内所有模板的选中状态
     * @param checked true 全选， false 全不选
     * @return void
     */
    private void setAllChecked(boolean checked) {
        if (receiveSoftFragment != null && null != receiveSoftFragment.getTemplates()) {
            for (TemplateBase templateItem : receiveSoftFragment.getTemplates()) {
                // Only NeedInstall, FlashPkgs and FlashApp items carry a check flag here; other
                // template types and nulls are left unchanged.
                if (templateItem != null && templateItem instanceof TemplateItemNeedInstall1001) {
                    ((TemplateItemNeedInstall1001) templateItem).bChecked = checked;
                } else if (templateItem != null && templateItem instanceof TemplateItemFlashPkgs1002) {
                    ((TemplateItemFlashPkgs1002) templateItem).bChecked = checked;
                } else if (templateItem != null && templateItem instanceof TemplateItemFlashApp1003) {
                    ((TemplateItemFlashApp1003) templateItem).bChecked = checked;
                }
            }
            // The fragment redraws after the flags change; the select-all bar then follows the
            // requested state rather than a recount.
            receiveSoftFragment.refreshData();
            setSelectAllVisible(checked);
        }
    }

    /**
     * 根据当前数据刷新全选区域的显示状态
     * @return void
     */
    private void refreshSelectAllState() {
        if (receiveSoftFragment != null && null != receiveSoftFragment.getTemplates()) {
            // Recomputes whether any of the three checkable types is checked. For example, one
            // checked FlashPkgs item among unchecked items shows the bar, and none checked hides
            // it.
            boolean hasChecked = false;
            for (TemplateBase templateItem : receiveSoftFragment.getTemplates()) {
                if (templateItem != null && templateItem instanceof TemplateItemNeedInstall1001) {
                    hasChecked = hasChecked || ((TemplateItemNeedInstall1001) templateItem).bChecked;
                } else if (templateItem != null && templateItem instanceof TemplateItemFlashPkgs1002) {
                    hasChecked = hasChecked || ((TemplateItemFlashPkgs1002) templateItem).bChecked;
                } else if (templateItem != null && templateItem instanceof TemplateItemFlashApp1003) {
                    hasChecked = hasChecked || ((TemplateItemFlashApp1003) templateItem).bChecked;
                }
            }
            receiveSoftFragment.refreshData();
            setSelectAllVisible(hasChecked);
        }
    }

    @Override
    public void onNotify(String methodName, String owner, String type, Bundle arguments) {
        // Only the fragment-message method with non-null arguments is handled. The action code
        // picks the update: 1 recounts checks, 2 updates the recommendation dialog's button, 3
        // reloads the fragment. Anything else, including the default -1, does nothing.
        if (!"method_call_on_msg_to_fragment".equals(methodName) || arguments == null) {
            return;
        }
        int mode = arguments.getInt("key_fragment_msg_action", -1);
        if (1 == mode) {
            refreshSelectAllState();
        } else if (2 == mode) {
            updateRecommendButtonText();
        } else if (3 == mode) {
            refreshFragmentList();
        }
    }

    /**
     * 设置全选区域的可见性
     * @param visible true 显示，false 隐藏
     * @return void
     */
    private void setSelectAllVisible(boolean visible) {
        if (selectAllLayout != null) {
            selectAllLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 更新标题栏右侧按钮的显示/隐藏和选中状态
     * @param receivedData 当前接收数据
     * @return void
     */
    private void updateRightTextState(List<TemplateBase> receivedData) {
        // The right text is shown only when the list has items. Its label is text_21 if any
        // checkable item is checked, else text_2, matching what its click handler expects.
        boolean hasData = receivedData != null && receivedData.size() > 0;
        boolean hasChecked = false;
        if (topNavigationBar.getRightText() != null) {
            topNavigationBar.getRightText().setVisibility(hasData ? View.VISIBLE : View.GONE);
            if (null != receivedData) {
                for (TemplateBase templateItem : receivedData) {
                    if (templateItem != null && templateItem instanceof TemplateItemNeedInstall1001) {
                        hasChecked = hasChecked || ((TemplateItemNeedInstall1001) templateItem).bChecked;
                    } else if (templateItem != null && templateItem instanceof TemplateItemFlashPkgs1002) {
                        hasChecked = hasChecked || ((TemplateItemFlashPkgs1002) templateItem).bChecked;
                    } else if (templateItem != null && templateItem instanceof TemplateItemFlashApp1003) {
                        hasChecked = hasChecked || ((TemplateItemFlashApp1003) templateItem).bChecked;
                    }
                }
            }
            topNavigationBar.getRightText().setText(hasChecked ? getResources().getString(R.string.coolcloud_netdisk_actionbar_text_21)
                    : getResources().getString(R.string.coolcloud_netdisk_actionbar_text_2));
        }
    }

    /**
     * 触发 Fragment 刷新列表数据
     * @return void
     */
    private void refreshFragmentList() {
        if (receiveSoftFragment != null) {
            receiveSoftFragment.reloadData2();
        }
    }

    /**
     * 收集所有 FlashApp 条目并进行安装
     * @return void
     */
    private void collectFlashApps() {
        if (receiveSoftFragment != null && null != receiveSoftFragment.getTemplates()) {
            List<TemplateBase> templates = receiveSoftFragment.getTemplates();
            if (templates != null && templates.size() > 0) {
                // Takes every FlashApp item regardless of its check flag and installs them without
                // opening the installer; nothing happens when there are none.
                List<TemplateBase> flashApps = new ArrayList<TemplateBase>();
                for (TemplateBase item : templates) {
                    if (item != null && item instanceof TemplateItemFlashApp1003) {
                        flashApps.add((TemplateItemFlashApp1003) item);
                    }
                }
                if (flashApps.size() > 0) {
                    installWithNetworkCheck(flashApps, false);
                }
            }
        }
    }

    /**
     * 收集被选中的 FlashApp 条目并进行安装
     * @return void
     */
    private void collectCheckedFlashApps() {
        if (receiveSoftFragment != null && null != receiveSoftFragment.getTemplates()) {
            List<TemplateBase> templates = receiveSoftFragment.getTemplates();
            if (templates != null && templates.size() > 0) {
                // Same as collectFlashApps but keeps only checked FlashApp items; the one-key path
                // calls this alongside installManager.install.
                List<TemplateBase> checkedApps = new ArrayList<TemplateBase>();
                for (TemplateBase item : templates) {
                    if (item != null && item instanceof TemplateItemFlashApp1003) {
                        if (((TemplateItemFlashApp1003) item).bChecked) {
                            checkedApps.add((TemplateItemFlashApp1003) item);
                        }
                    }
                }
                if (checkedApps.size() > 0) {
                    installWithNetworkCheck(checkedApps, false);
                }
            }
        }
    }

    /**
     * 显示一键安装辅助功能引导弹窗
     * @param installData 需要安装的模板列表
     * @return void
     */
    private void showOneKeyInstallDialog(final List<TemplateBase> installData) {
        // Skips empty lists and never stacks a second one-key dialog while one is showing.
        if (!ListUtil.isEmpty(installData) && (installDialog == null || !installDialog.isShowing())) {
            // Captured because inside the listener, this refers to the listener, while
            // openAccessibilitySettings needs the activity.
            final ReceiveSoftActivity activity = this;
            CommonDialog.Builder builder = new CommonDialog.Builder(this);
            builder.setCancelable(false);
            builder.setIcon(R.drawable.common_dialog_tip_hint);
            builder.setTitle(getString(R.string.onekey_install_title));
            builder.setMessage(getString(R.string.onekey_install_content));
            builder.setNegativeText(getString(R.string.onekey_install_manual));
            builder.setDescription(getString(R.string.onekey_install_auto));
            builder.setButtonListener(new CommonDialog.OnButtonClickListener() {
                @Override
                public void onNegativeClick(DialogInterface dialog) {
                    // Manual choice: installs through installDirectly, which also unchecks
                    // everything, and clears any pending permission wait.
                    installDirectly(installData);
                    dialog.dismiss();
                    waitingPermission = false;
                }

                @Override
                public void onPositiveClick(DialogInterface dialog) {
                    // With accessibility already on, installs immediately. Otherwise it opens the
                    // settings page and leaves the dialog up, and onResume continues through
                    // resumeAfterPermission.
                    if (AccessibilityHelper.isAccessibilityEnabled()) {
                        collectCheckedFlashApps();
                        installManager.install(installData);
                        dialog.dismiss();
                        waitingPermission = false;
                    } else {
                        AccessibilityHelper.openAccessibilitySettings(activity);
                        waitingPermission = true;
                    }
                }
            });
            installDialog = builder.create();
            installDialog.setCanceledOnTouchOutside(true);
            // Cancelling the dialog clears the pending wait, so a later resume does nothing.
            installDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dp) {
                    dp.dismiss();
                    waitingPermission = false;
                }
            });
            installDialog.show();
        }
    }

    /**
     * 用户返回设置页后尝试继续一键安装流程
     * @return void
     */
    public void resumeAfterPermission() {
        // Proceeds only when the one-key dialog is still showing, nothing is installing, and the
        // user was sent to settings. If accessibility is still off, everything stays as it is for
        // the next resume.
        if (installDialog != null && installDialog.isShowing() && installManager != null
                && !installManager.isInstalling() && waitingPermission) {
            if (AccessibilityHelper.isAccessibilityEnabled()) {
                // Recomputes the checked list instead of reusing the dialog's installData; if it
                // is now empty, the dialog is still dismissed and the wait cleared.
                List<TemplateBase> installData = getSelectedApps(true);
                if (!ListUtil.isEmpty(installData)) {
                    // Like the positive button, this installs only the checked FlashApp items.
                    collectCheckedFlashApps();
                    installManager.install(installData);
                }
                installDialog.dismiss();
                waitingPermission = false;
            }
        }
    }

    /**
     * 删除当前选中的条目
     * @return void
     */
    private void uninstallChecked() {
        try {
            if (receiveSoftFragment != null && null != receiveSoftFragment.getTemplates()) {
                // Removal goes through the iterator so the fragment's own list can be edited while
                // it is walked. Each type clears its own cached or recorded data before removal.
                Iterator<TemplateBase> iterator = receiveSoftFragment.getTemplates().iterator();
                while (iterator.hasNext()) {
                    TemplateBase templateItem = iterator.next();
                    if (templateItem != null && templateItem instanceof TemplateItemNeedInstall1001) {
                        if (((TemplateItemNeedInstall1001) templateItem).bChecked) {
                            FlashItemBuilder.dropPkgCache(((TemplateItemNeedInstall1001) templateItem).mPackageName);
                            iterator.remove();
                        }
                    } else if (templateItem != null && templateItem instanceof TemplateItemFlashPkgs1002) {
                        if (((TemplateItemFlashPkgs1002) templateItem).bChecked) {
                            FlashItemBuilder.removeLocalPkg(((TemplateItemFlashPkgs1002) templateItem).mPackageName);
                            iterator.remove();
                        }
                    } else if (templateItem != null && templateItem instanceof TemplateItemFlashApp1003) {
                        if (((TemplateItemFlashApp1003) templateItem).bChecked) {
                            // FlashApp items are keyed by apk id and version code: their record is
                            // cleared and their task is cancelled.
                            FlashItemBuilder.clearPkgRecord(((TemplateItemFlashApp1003) templateItem).item_attr_apkid, ((TemplateItemFlashApp1003) templateItem).item_attr_version_code);
                            FlashItemBuilder.cancelTask(((TemplateItemFlashApp1003) templateItem).item_attr_apkid, ((TemplateItemFlashApp1003) templateItem).item_attr_version_code);
                            iterator.remove();
                        }
                    }
                }
            }
            // Recounts checks and redraws the fragment after removals. An exception anywhere in
            // the loop is only printed, and then this refresh is skipped.
            refreshSelectAllState();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 直接执行安装并清除选中状态
     * @param installData 需要安装的模板列表
     * @return void
     */
    private void installDirectly(List<TemplateBase> installData) {
        if (!ListUtil.isEmpty(installData)) {
            // openInstaller is true on this path; the checks are cleared even if the list was
            // empty.
            installWithNetworkCheck(installData, true);
        }
        setAllChecked(false);
    }

    /**
     * 根据当前选中状态获取尚未安装的应用列表
     * @param checkedOnly true 只返回被选中项，false 不考虑选中状态
     * @return 可安装的应用列表，无数据时为 null
     */
    private List<TemplateBase> getSelectedApps(boolean checkedOnly) {
        // Returns null when the fragment or its list is missing; callers pass the result to
        // ListUtil.isEmpty.
        if (receiveSoftFragment != null && null != receiveSoftFragment.getTemplates()) {
            List<TemplateBase> templates = receiveSoftFragment.getTemplates();
            List<TemplateBase> result = new ArrayList<TemplateBase>();
            for (TemplateBase item : templates) {
                // Only NeedInstall and FlashApp items qualify; FlashPkgs items are never returned.
                // NeedInstall items are tested by package name and versionCode turned into a
                // string, FlashApp items by apk id and version code; an item is kept when
                // isPackageVersionAtLeast returns false.
                if (item instanceof TemplateItemNeedInstall1001) {
                    if ((!checkedOnly || ((TemplateItemNeedInstall1001) item).bChecked) && !AppPackageManager
                            .getInstance().isPackageVersionAtLeast(((TemplateItemNeedInstall1001) item).mPackageName, "" + ((TemplateItemNeedInstall1001) item).versionCode, false)) {
                        result.add(item);
                    }
                } else if (item instanceof TemplateItemFlashApp1003) {
                    if ((!checkedOnly || ((TemplateItemFlashApp1003) item).bChecked) && !AppPackageManager
                            .getInstance().isPackageVersionAtLeast(((TemplateItemFlashApp1003) item).item_attr_apkid, ((TemplateItemFlashApp1003) item).item_attr_version_code, false)) {
                        result.add(item);
                    }
                }
            }
            return result;
        }
        return null;
    }

    /**
     * 延迟 100ms 后将文件路径交给 PackageUtil 处理
     * @param text 文件路径
     * @return void
     */
    private void showToastDelayed(final String text) {
        // Empty paths are ignored. Otherwise PackageUtil.showToast gets the path after 100 ms on
        // messageHandler, so the call is dropped if the activity is destroyed first.
        if (!TextUtils.isEmpty(text)) {
            messageHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    PackageUtil.showToast(AppContext.getContext(), text);
                }
            }, 100);
        }
    }

    /**
     * 处理首次推荐数据消息，将数据传递给 Fragment
     * @param msg 包含推荐数据的消息
     * @return void
     */
    private void handleFirstRecommendMessage(Message msg) {
        if (DebugLog.isEnabled()) {
            DebugLog.log("ReceiveSoftActivity", "initRecommendFragment");
        }
        // A missing or empty list adds nothing; otherwise a RecommendFragment for the same
        // RecommendFirmSDK2 key is given the templates.
        if (msg != null && msg.obj != null) {
            List<TemplateBase> templates = (List<TemplateBase>) msg.obj;
            if (templates != null && templates.size() >= 1) {
                recommendFragment = new RecommendFragment();
                recommendFragment.setUrl("RecommendFirmSDK2");
                recommendFragment.setTemplates(templates);
                // The height passed to the fragment is the sum of three dimensions: card title,
                // one item row and card bottom.
                int itemHeight = AppContext.getResources().getDimensionPixelOffset(R.dimen.card_2002_title_height)
                        + AppContext.getResources().getDimensionPixelOffset(R.dimen.item_1005_match_height)
                        + AppContext.getResources().getDimensionPixelOffset(R.dimen.card_2002_bottom_height);
                receiveSoftFragment.addRecommendFragment(recommendFragment, itemHeight);
            }
        }
    }

    // 处理底部推荐数据消息
    private void handleBottomRecommendMessage(Message msg) {
        if (DebugLog.isEnabled()) {
            DebugLog.log("ReceiveSoftActivity", "initRecommendFragment");
        }
        if (msg != null && msg.obj != null) {
            final List<TemplateBase> templates = (List<TemplateBase>) msg.obj;
            if (templates != null && templates.size() >= 1) {
                // Only the first template is examined, and it must be a recommendation card with
                // items; the whole list, not just the card, goes to the adapter.
                final TemplateBase templateCard = templates.get(0);
                if (templateCard != null && templateCard instanceof TemplateCardRecommend2003) {
                    if (null != ((TemplateCardRecommend2003) templateCard).items) {
                        recommendListView = (LoadMoreListView) LayoutInflater.from(this).inflate(R.layout.modulation_list_view, null, false);
                        listAdapter = new TemplateAdapter(this);
                        listAdapter.setItems(templates);
                        recommendListView.setAdapter(listAdapter);
                        // The dialog is built only if no recommendDialog is showing, and that
                        // includes the data-network prompt.
                        if (recommendDialog == null || !recommendDialog.isShowing()) {
                            CommonDialog.Builder builder = new CommonDialog.Builder(this);
                            builder.setIcon(R.drawable.common_dialog_tip_hint);
                            builder.setTitle("您可能需要这些软件");
                            builder.setCustomView(recommendListView);
                            // The description gets the ok text plus the card's total item count;
                            // for example, 4 items gives ok(4). updateRecommendButtonText later
                            // writes the checked count onto the positive button.
                            builder.setDescription(getString(R.string.dialog_ok) + "(" + ((TemplateCardRecommend2003) templateCard).items.size() + ")");
                            builder.setNegativeText(getString(R.string.dialog_cancel));
                            builder.setButtonListener(new CommonDialog.OnButtonClickListener() {
                                @Override
                                public void onNegativeClick(DialogInterface dialog) {
                                    dialog.dismiss();
                                }

                                @Override
                                public void onPositiveClick(DialogInterface dialog) {
                                    // Only checked recommendation items are installed, with the
                                    // installer opened. With none checked, the dialog stays open
                                    // and a toast asks for a choice.
                                    List<TemplateBase> installData = new ArrayList<TemplateBase>();
                                    for (TemplateBase item : ((TemplateCardRecommend2003) templateCard).items) {
                                        if (item != null && item instanceof TemplateItemRecommend1006) {
                                            if (((TemplateItemRecommend1006) item).bChecked) {
                                                installData.add((TemplateItemRecommend1006) item);
                                            }
                                        }
                                    }
                                    if (installData.size() > 0) {
                                        installWithNetworkCheck(installData, true);
                                        dialog.dismiss();
                                    } else {
                                        Toast.makeText(AppContext.getContext(), "您未选择需要下载的应用哦", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                            recommendDialog = builder.create();
                            recommendDialog.setCanceledOnTouchOutside(true);
                            recommendDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dp) {
                                    dp.dismiss();
                                }
                            });
                            recommendDialog.show();
                            // The count only grows when the dialog actually shows, which is what
                            // limits requestBottomRecommend.
                            SharedPrefsHelper.putDefaultInt("key_recommend_bottom_show_count", SharedPrefsHelper.getDefaultInt("key_recommend_bottom_show_count", 0) + 1);
                        }
                    }
                }
            }
        }

    }

    // 推荐弹窗更新按钮文字（已选数量）
    private void updateRecommendButtonText() {
        // Reads the adapter's first item as the recommendation card; reached through notify action
        // 2.
        if (listAdapter != null && listAdapter.getCount() > 0) {
            List<TemplateBase> templates = listAdapter.getItems();
            if (templates != null) {
                TemplateBase templateCard = templates.get(0);
                if (templateCard != null && templateCard instanceof TemplateCardRecommend2003) {
                    if (null != ((TemplateCardRecommend2003) templateCard).items) {
                        int checkedCount = 0;
                        for (TemplateBase item : ((TemplateCardRecommend2003) templateCard).items) {
                            if (item != null && item instanceof TemplateItemRecommend1006) {
                                if (((TemplateItemRecommend1006) item).bChecked) {
                                    checkedCount++;
                                }
                            }
                        }
                        if (recommendDialog != null) {
                            // Zero checked shows the plain ok label; for example, 2 checked shows
                            // ok(2).
                            if (checkedCount == 0) {
                                recommendDialog.getPositiveButton().setText(AppContext.getString(R.string.dialog_ok));
                            } else {
                                recommendDialog.getPositiveButton().setText(AppContext.getString(R.string.dialog_ok) + "(" + checkedCount + ")");
                            }
                        }
                    }
                }
            }
        }
    }

    // 安装推荐应用（含网络检测）
    private void installWithNetworkCheck(final List<TemplateBase> installData, final boolean openInstaller) {
        if (DebugLog.isEnabled()) {
            DebugLog.log("ReceiveSoftActivity", "initRecommendFragment");
        }
        // Pending downloads are FlashApp items whose download task exists and has not reached a
        // success status; lists without such items skip the prompt.
        List<TemplateItemFlashApp1003> downloads = filterDownloadable(installData);
        // A network type above 1 together with pending downloads asks before installing; otherwise
        // installApks runs at once.
        if (NetUtils.getNetworkType() > 1 && !ListUtil.isEmpty(downloads)) {
            // If recommendDialog is already showing, no prompt is created and this call installs
            // nothing.
            if (recommendDialog == null || !recommendDialog.isShowing()) {
                CommonDialog.Builder builder = new CommonDialog.Builder(this);
                builder.setIcon(R.drawable.common_dialog_tip_hint);
                builder.setTitle(getString(R.string.common_dialog_title));
                builder.setMessage("检测到您正在使用数据网络，是否继续下载？");
                builder.setDescription(getString(R.string.dialog_ok));
                builder.setNegativeText(getString(R.string.dialog_cancel));
                builder.setButtonListener(new CommonDialog.OnButtonClickListener() {
                    @Override
                    public void onPositiveClick(DialogInterface dialog) {
                        dialog.dismiss();
                        // Confirming installs the whole original list, not only the pending
                        // downloads.
                        installApks(installData, openInstaller);
                    }

                    @Override
                    public void onNegativeClick(DialogInterface dialog) {
                        dialog.dismiss();
                    }
                });
                recommendDialog = builder.create();
                recommendDialog.setCanceledOnTouchOutside(true);
                recommendDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dp) {
                        dp.dismiss();
                    }
                });
                recommendDialog.show();
            }
        } else {
            installApks(installData, openInstaller);
        }
    }

    // 安装APK列表
    private void installApks(List<TemplateBase> apkItem, boolean openInstaller) {
        if (null != apkItem) {
            // Each TemplateItemApk is opened 100 ms later through ApkItemOpener, with
            // openInstaller passed as its setNeedAuto flag.
            for (TemplateBase item : apkItem) {
                if (null != item && item instanceof TemplateItemApk) {
                    // Copied into finals so the anonymous runnable can capture them.
                    final boolean finalOpenInstaller = openInstaller;
                    final TemplateBase templateItem = item;
                    messageHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ApkItemOpener opener = new ApkItemOpener(((TemplateItemApk) templateItem).pageField, (TemplateItemApk) templateItem);
                            opener.setNeedAuto(finalOpenInstaller);
                            opener.handleClick(1, false);
                        }
                    }, 100);
                }
            }

            // NeedInstall items get their file path passed to showToastDelayed; with that method's
            // own 100 ms delay, this fires about 200 ms after the call.
            for (TemplateBase item : apkItem) {
                if (null != item && item instanceof TemplateItemNeedInstall1001) {
                    final TemplateBase templateItem = item;
                    messageHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showToastDelayed(((TemplateItemNeedInstall1001) templateItem).mFilePath);
                        }
                    }, 100);
                }
            }
        }

    }

    // 筛选出下载任务存在且尚未成功的 FlashApp 条目
    private static List<TemplateItemFlashApp1003> filterDownloadable(final List<TemplateBase> installData) {
        // Returns null for a null or empty input and an empty list when no item qualifies; the
        // caller passes either one to ListUtil.isEmpty.
        if (!ListUtil.isEmpty(installData)) {
            List<TemplateItemFlashApp1003> saveData = new ArrayList<TemplateItemFlashApp1003>();
            for (TemplateBase item : installData) {
                if (null != item && item instanceof TemplateItemFlashApp1003) {
                    DownloadTask task = DownloadManager.getInstance().getDownloadById(((TemplateItemFlashApp1003) item)
                            .getDownloadId());
                    if (null != task && !MediaPaths.isSuccessCode(task.status)) {
                        saveData.add((TemplateItemFlashApp1003) item);
                    }
                }
            }
            return saveData;
        }
        return null;
    }
}
