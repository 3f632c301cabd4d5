/*
 * Drives the transfer home screen: the user picks the sending (old phone) or receiving (new phone)
 * side, and each choice must pass storage checks and then a chain of location, app-settings,
 * network and write-settings dialogs whose last step starts the matching screen. On create it
 * starts the transfer controller's scan and offers to recover a broken transfer. When a saved
 * device id and name exist and the resend database reports unsent data, it shows a dialog of
 * per-category send results with retry or discard. The static resendDialogShown flag keeps
 * onCreate and onResume from showing that dialog twice. Settings screens opened for result come
 * back through onActivityResult, which re-runs the same checks using request codes 36001 to 36003.
 */
package com.qihoo360.transfer.sdk.module.ui.activity.newstyle;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.ak.juhe.sdk.FirmSDKManager;
import com.qihoo.utils.AndroidUtilsCompat;
import com.qihoo360.i.a.LoaderFragmentActivity;
import com.qihoo360.transfer.R;
import com.qihoo360.transfer.sdk.module.ui.activity.EraseActivity;
import com.qihoo360.transfer.sdk.module.ui.activity.RestoreDataOnlyActivity;
import com.qihoo360.transfer.sdk.module.ui.activity.newstyle.newphone.ReceiveDataActivity;
import com.qihoo360.transfer.sdk.module.ui.activity.newstyle.oem.LoginOemActivity;
import com.qihoo360.transfer.sdk.module.ui.activity.newstyle.oldphone.SendScanWifiActivity;
import com.qihoo360.transfer.sdk.module.ui.activity.newstyle.permission.PermissionActivity;
import com.qihoo360.transfer.sdk.module.ui.activity.newstyle.received.ReceiveSoftActivity;
import com.qihoo360.transfer.sdk.module.ui.activity.newstyle.resent.ReSendScanWifiActivity;
import com.qihoo360.transfer.sdk.util.util.MimeTypeUtils;
import com.qihoo360.transfer.sdk.util.widget.ImmersiveView;
import com.qiku.android.app.QKAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import beltaza.EraseTipsSettingsApi;
import beltaza.ComponentFactory;
import beltaza.AppInitializer;
import beltaza.LocalApkAdManager;
import beltaza.ActivityLifecycleDispatcher;
import beltaza.OemConfigManager;
import beltaza.PermissionChecker;
import beltaza.InviteDialog;
import beltaza.TransferLog;
import beltaza.ResendDatabase;
import beltaza.RecoverManager;
import beltaza.SdCardUtils;
import beltaza.StorageManager2;
import beltaza.CommonUtils;
import beltaza.CommonDialog;
import beltaza.CacheMap;
import beltaza.LocationPermissionChecker;
import beltaza.WriteSettingsHelper;
import beltaza.SharedPrefsHelper;
import beltaza.EventBusHolder;
import beltaza.StatHelper;
import beltaza.AppContext;
import beltaza.TransferSettings;
import beltaza.DataSender;
import beltaza.TransferController;
import beltaza.TransferManager;

/**
 * Besides its own clicks, the activity receives PermissionChecker results, which decide whether
 * the install link under the buttons is visible.
 */
public class TransferActivityZs
extends LoaderFragmentActivity
implements View.OnClickListener,
PermissionChecker.PermissionCallback {
    /**
     * Static, so it outlives a single activity instance within the process. It is set before the
     * resend dialog is built and cleared by every dialog button, by cancel and by onResendClicked.
     */
    private static boolean resendDialogShown = false;
    /**
     * Read and reset only in showResendDialog. If it is true when the dialog is shown, the
     * countdown runnable is armed once.
     */
    public static boolean resendPending = false;
    /**
     * Static text and counter read by resendCountdown. Both are reset in the static block and set
     * together in showResendDialog, with the counter set to 5.
     */
    private static String resendButtonText;
    private static int resendCount;
    protected TextView appNameText = null;
    public View downloadLayout;
    public TextView installText = null;
    public View newPhoneLayout = null;
    public View oldPhoneLayout = null;
    public View questionLayout;
    protected View loginLayout;
    private CommonDialog resendDialog;
    /**
     * Bound to the main looper, so resendCountdown can touch the dialog's button. onDestroy
     * removes every pending callback and message.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Its callback is registered and the permission check rerun on every onResume, and cleared in
     * onDestroy.
     */
    private PermissionChecker transferStateHelper = new PermissionChecker();
    private RelativeLayout optionLayoutOne = null;
    private RelativeLayout optionLayoutThree = null;
    private RelativeLayout optionLayoutTwo = null;
    private TransferController transferSession;
    /**
     * Runs on the main thread. If the counter is 0 it restores the button and triggers the resend
     * path itself. Otherwise it only restores the text and enables the button. With the value 5
     * set in showResendDialog, the first run takes the second branch.
     */
    private Runnable resendCountdown = new Runnable(){

        @Override
        public void run() {
            TransferLog.logInfo("ResentTAG", "[Resend][Count]" + resendCount);
            if (resendDialog != null) {
                if (resendCount == 0) {
                    resendDialog.getPositiveButton().setEnabled(true);
                    resendDialog.getPositiveButton().setText(resendButtonText);
                    resendDialog.getPositiveButton().setTextColor(resendDialog.getPositiveButton().getCurrentTextColor());
                    // Drops any other queued copy before onResendClicked dismisses the dialog, so
                    // the runnable cannot fire again on a dismissed dialog.
                    handler.removeCallbacks(resendCountdown);
                    TransferActivityZs.this.onResendClicked();
                    return;
                }
                resendDialog.getPositiveButton().setText(resendButtonText);
                resendDialog.getPositiveButton().setEnabled(true);
            }
        }
    };
    /**
     * Opened by hasDeviceIdentity only when both saved device values are non-empty. It is closed
     * on every exit of the resend dialog and by checkResendOnStart when nothing needs resending.
     */
    private ResendDatabase transferHelper;

    /**
     * Called once from onCreate. The dialog only appears when RecoverManager reports leftover
     * recoverable data.
     */
    private void checkBrokenTransfer() {
        RecoverManager recoverMgr = new RecoverManager(this);
        if (recoverMgr.hasRecoverable()) {
            this.showBrokenRecoveryDialog();
        }
    }

    private void checkEraseRequired() {
        // The component factory may return null when no erase-tips component exists, which is why
        // the null check comes before the flag read.
        EraseTipsSettingsApi settingsApi = (EraseTipsSettingsApi) ComponentFactory.getInstance((Context)this).get(EraseTipsSettingsApi.class);
        // Checked on every onResume. The dialog's confirm button clears the flag through
        // clearEraseFlag, which keeps it from reappearing on the next resume.
        if (settingsApi != null && settingsApi.isEraseTipNeeded()) {
            this.showEraseTips();
        }
    }

    /**
     * Runs in onCreate after initManagers, because hasDeviceIdentity needs transferHelper. Setting
     * the flag first stops autoShowResendDialog in the following onResume from building a second
     * dialog.
     */
    private void checkResendOnStart() {
        if (this.hasDeviceIdentity()) {
            resendDialogShown = true;
            this.prepareResendDialog();
            return;
        }
        // hasDeviceIdentity may have opened the database even though it returned false, so it is
        // closed here when no dialog will own it.
        if (this.transferHelper.isOpen()) {
            this.transferHelper.close();
        }
    }

    /**
     * Passing false is what the erase-tips check later reads as "no tip needed", so the erase
     * dialog stops showing on resume.
     */
    private void clearEraseFlag() {
        EraseTipsSettingsApi settingsApi = (EraseTipsSettingsApi) ComponentFactory.getInstance((Context)this).get(EraseTipsSettingsApi.class);
        if (settingsApi != null) {
            settingsApi.markEraseTipShown(false);
        }
    }

    /**
     * Adds 0.5 before truncating to round to the nearest pixel. At density 2.75, 19dp gives 52.25
     * + 0.5 = 52.75, which becomes 52. At density 3.0, 360dp gives 1080.
     */
    public static int dpToPx(Context context, float dp) {
        return (int)(context.getResources().getDisplayMetrics().density * dp + 0.5f);
    }

    private void initChannel() {
        FirmSDKManager manager = FirmSDKManager.getInstance();
        manager.setChannel(OemConfigManager.getUserIdKey());
    }

    /**
     * Must run before checkResendOnStart in onCreate, which reads transferHelper. The scan started
     * here is stopped in onDestroy.
     */
    private void initManagers() {
        this.transferHelper = ResendDatabase.getInstance((Context)this);
        this.transferSession = TransferManager.getInstance().getController((Context)this);
        this.transferSession.startScan();
    }

    /**
     * Does the same work as the resend dialog's positive button. It is reached from
     * resendCountdown when the counter hits 0.
     */
    private void onResendClicked() {
        TransferLog.logInfo("ResentTAG", "[Resend][resendBtnClick][Count]" + resendCount);
        if (this.resendDialog != null) {
            this.resendDialog.dismiss();
        }
        // Marks the transfer settings so the resend flow runs with sorted data. The discard paths
        // set this back to false.
        TransferSettings.getInstance().sorted = true;
        this.transferHelper.close();
        // Category data is reloaded before the resend scan screen can read it.
        DataSender.reloadCategoryCache();
        this.gotoResendScanWifi();
        // Cleared last so a later onResume may show the dialog again if the database still reports
        // unsent data.
        resendDialogShown = false;
    }

    private void refreshMediaIfNeeded() {
        // The flag is cleared inside scanTransferFile, so one mount event causes one scan.
        if (TransferSettings.getInstance().sdCardMounted) {
            this.scanTransferFile();
        }
    }

    private void registerTransferListener() {
        // The callback must be set before checkPermissions so the result reaches
        // onPermissionResult. installText already exists because onCreate runs before onResume.
        this.transferStateHelper.setCallback(this);
        this.transferStateHelper.checkPermissions();
    }

    /**
     * 8 and 0 are View.GONE and View.VISIBLE. The install link is hidden by default and shown only
     * when state is positive and at least one permission is denied; a null or empty list keeps it
     * hidden.
     */
    @Override
    public void onPermissionResult(int state, List<Integer> deniedPermissions) {
        this.installText.setVisibility(8);
        if (state > 0 && deniedPermissions != null && deniedPermissions.size() > 0) {
            this.installText.setVisibility(0);
        }
    }

    /**
     * Also wires the three optional buttons (help, login, download) and the install link.
     * installText must be assigned here before registerTransferListener runs in onResume.
     */
    public void initViews() {
        this.appNameText = (TextView)this.findViewById(R.id.top_txt_appname);
        this.appNameText.setText((CharSequence)OemConfigManager.getOemConfig().getAppName());
        this.oldPhoneLayout = this.findViewById(R.id.old_phone_layout);
        this.oldPhoneLayout.setOnClickListener((View.OnClickListener)this);
        this.newPhoneLayout = this.findViewById(R.id.new_phone_layout);
        this.newPhoneLayout.setOnClickListener((View.OnClickListener)this);
        this.questionLayout = this.findViewById(R.id.rl_btn_question);
        this.questionLayout.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                // In plugin mode the help page address goes out as a sticky event with an empty
                // bundle, not as a browser intent.
                if (AppContext.isPluginMode()) {
                    Bundle bundle = new Bundle();
                    EventBusHolder.postSticky("https://help.example/transfer/help.html", bundle);
                } else {
                    Uri webUri = Uri.parse((String)"https://help.example/transfer/help.html");
                    Intent intent = new Intent("android.intent.action.VIEW", webUri);
                    TransferActivityZs.this.startActivity(intent);
                }
                StatHelper.logEvent("huanji_1000_1");
            }
        });
        // loginLayout is only looked up and wired when login is enabled, so it stays null
        // otherwise.
        if (OemConfigManager.getOemConfig().isLoginEnabled()) {
            this.loginLayout = this.findViewById(R.id.rl_btn_login);
            this.loginLayout.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(TransferActivityZs.this, LoginOemActivity.class);
                    TransferActivityZs.this.startActivity(intent);
                }
            });
            this.loginLayout.setVisibility(View.VISIBLE);
        }
        this.downloadLayout = this.findViewById(R.id.rl_btn_download);
        this.downloadLayout.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TransferActivityZs.this, ReceiveSoftActivity.class);
                TransferActivityZs.this.startActivity(intent);
                StatHelper.logEvent("huanji_1000_2");
            }
        });
        this.installText = (TextView)this.findViewById(R.id.tv_install);
        this.installText.getPaint().setAntiAlias(true);
        // Flag value 8 is Paint's underline flag, so the install link draws underlined.
        this.installText.getPaint().setFlags(8);
        // Stays hidden until onPermissionResult reports denied permissions.
        this.installText.setVisibility(View.GONE);
        this.installText.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                PermissionActivity.launch(TransferActivityZs.this, false);
                StatHelper.logEvent("huanji_1000_3");
            }
        });
        StatHelper.logEvent("huanji_1000_0");
    }

    /**
     * Immersive mode is set before the layout is inflated.
     */
    public void initWindow() {
        ImmersiveView.setImmerseOn(this);
        this.setContentView(R.layout.activity_transfer_360);
    }

    /**
     * Builds the rows first and then the dialog, so the dialog always gets a list, even an empty
     * one.
     */
    private void prepareResendDialog() {
        ArrayList<Map<String, String>> dataList = new ArrayList<Map<String, String>>();
        this.fillSendFailedInfo(dataList);
        this.showResendDialog(dataList);
    }

    /**
     * Clears sdCardMounted first so refreshMediaIfNeeded does not trigger another scan for the
     * same mount. On API 19 and later one file is sent as a media-scanner request. Older versions
     * get a MEDIA_MOUNTED broadcast with a file URI.
     */
    public void scanTransferFile() {
        TransferSettings.getInstance().sdCardMounted = false;
        File booksDir = new File(StorageManager2.getBooksDir().getPath());
        if (Build.VERSION.SDK_INT >= 19) {
            Intent intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
            Uri contentUri = AndroidUtilsCompat.getUriForFile(this, booksDir, intent);
            intent.setData(contentUri);
            this.sendBroadcast(intent);
            return;
        }
        this.sendBroadcast(new Intent("android.intent.action.MEDIA_MOUNTED", Uri.parse((String)("file://" + StorageManager2.getBooksDir().getPath()))));
    }

    /**
     * Fixes the list at 360dp so a long list scrolls inside the dialog instead of stretching it.
     * It is only called when there are more than 5 rows.
     */
    public void setListViewHeight(ListView list) {
        int listHeight = TransferActivityZs.dpToPx(this.getApplicationContext(), 360.0f);
        ViewGroup.LayoutParams lp = list.getLayoutParams();
        lp.height = listHeight;
        list.setLayoutParams(lp);
    }

    /**
     * The confirm button clears the erase flag, closes the dialog and opens EraseActivity. There
     * is no cancel path that clears the flag, so the tip can return on the next resume.
     */
    private void showEraseDialog() {
        final LayoutInflater inflater = this.getLayoutInflater();
        View view = inflater.inflate(R.layout.activity_transfer_erase_dialog, null);
        TextView message = (TextView)view.findViewById(R.id.erase_tips_msg_text);
        message.setText((CharSequence)String.format(AppContext.getString(R.string.erase_tips_msg1), OemConfigManager.getOemConfig().getProductName()));
        Button confirmBtn = (Button)view.findViewById(R.id.i_know);
        InviteDialog.Builder builder = new InviteDialog.Builder(this);
        builder.setContentView(view);
        final InviteDialog dialog = builder.create();
        dialog.show();
        // The listener is attached to the inflated view after show(). It still works because the
        // button belongs to the view the dialog displays.
        confirmBtn.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                TransferActivityZs.this.clearEraseFlag();
                if (dialog != null) {
                    dialog.dismiss();
                }
                TransferActivityZs.this.startActivity(new Intent(TransferActivityZs.this, EraseActivity.class));
            }
        });
    }

    /**
     * Shows the failed-transfer list with a header naming the previous device. Positive retries
     * through gotoResendScanWifi. Negative or cancel wipes the resend database and the saved path
     * fields.
     */
    private void showResendDialog(List<Map<String, String>> dataList) {
        // previousPath holds the saved device name that hasDeviceIdentity just loaded.
        String curDevname = TransferSettings.getInstance().previousPath;
        String msgTips = curDevname + this.getString(R.string.retransfer_no_complete);
        int green = Color.rgb((int)72, (int)187, (int)49);
        int red = Color.rgb((int)247, (int)89, (int)58);
        // Shared by every row. Each row's text gets a new SpannableStringBuilder, so the same span
        // objects are attached to each row's own copy.
        final ForegroundColorSpan greenForeSpan = new ForegroundColorSpan(green);
        final ForegroundColorSpan redForeSpan = new ForegroundColorSpan(red);
        ListView list = new ListView((Context)this);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT.
        list.setLayoutParams(new ViewGroup.LayoutParams(-1, -2));
        list.setFadingEdgeLength(0);
        list.setFastScrollEnabled(false);
        list.setSelector(R.color.transparent);
        // The keys "title", "tips" and "count" match the map entries written by
        // fillSendFailedInfo, in that order, onto text1 to text3.
        SimpleAdapter adapter = new SimpleAdapter(this, dataList, R.layout.item, new String[]{"title", "tips", "count"}, new int[]{R.id.text1, R.id.text2, R.id.text3}){

            @Override
            @SuppressLint(value={"NewApi"})
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                TextView text1 = (TextView)view.findViewById(R.id.text1);
                TextView text2 = (TextView)view.findViewById(R.id.text2);
                view.setBackgroundResource(R.drawable.bg_btn_ripple_background);
                text1.getText().toString();
                String tips = text2.getText().toString();
                // A fully successful or fully failed row gets a single colour. Only the
                // partial-result text is split into two colours below.
                if (tips.equals(TransferActivityZs.this.getString(R.string.send_ios_success))) {
                    text2.setTextColor(Color.rgb((int)72, (int)187, (int)49));
                } else if (tips.equals(TransferActivityZs.this.getString(R.string.send_data_failed_msg))) {
                    text2.setTextColor(Color.rgb((int)247, (int)89, (int)58));
                } else {
                    // Colours the text before the "unsent" marker green and from the marker to the
                    // end red. If the marker is missing, indexOf gives -1, setSpan throws, and the
                    // catch paints the whole text red.
                    int tipsLen = tips.length();
                    try {
                        SpannableStringBuilder spn = new SpannableStringBuilder((CharSequence)tips);
                        int index = tips.indexOf(TransferActivityZs.this.getString(R.string.unsend));
                        // 33 is SPAN_EXCLUSIVE_INCLUSIVE.
                        spn.setSpan((Object)greenForeSpan, 0, index, 33);
                        spn.setSpan((Object)redForeSpan, index, tipsLen, 33);
                        text2.setText((CharSequence)spn);
                    }
                    catch (Exception e) {
                        text2.setTextColor(Color.rgb((int)247, (int)89, (int)58));
                        text2.setText((CharSequence)tips);
                        TransferLog.logInfo("TransferActivty", "[Exception]" + e);
                    }
                }
                return view;
            }
        };
        // The header is built as a list row, so it scrolls with the items and takes AbsListView
        // layout params. 19dp of bottom padding separates it from the first item.
        TextView headerView = new TextView((Context)this);
        headerView.setText((CharSequence)msgTips);
        headerView.setLayoutParams(new AbsListView.LayoutParams(-1, -2));
        headerView.setTextSize(1, 12.0f);
        headerView.setTextColor(Color.rgb((int)128, (int)128, (int)128));
        headerView.setPadding(0, 0, 0, TransferActivityZs.dpToPx(this, 19.0f));
        list.setDividerHeight(1);
        // The header is added before setAdapter, which older ListView versions require.
        list.addHeaderView((View)headerView);
        list.setAdapter(adapter);
        list.setVerticalScrollBarEnabled(false);
        // Up to 5 rows use wrap-content height. Six or more switch to the fixed 360dp height.
        if (dataList != null && dataList.size() > 5) {
            this.setListViewHeight(list);
        }
        CommonDialog.Builder builder = new CommonDialog.Builder(this);
        builder.setIcon(R.drawable.common_dialog_tip_hint);
        builder.setTitle(this.getString(R.string.retransfer));
        builder.setCustomView((View)list);
        builder.setDescription(this.getString(R.string.qihoo_fc_ok));
        builder.setNegativeText(this.getString(R.string.cancel));
        builder.setButtonListener(new CommonDialog.OnButtonClickListener(){

            @Override
            public void onNegativeClick(DialogInterface dialog) {
                dialog.dismiss();
                TransferActivityZs.this.handler.removeCallbacks(TransferActivityZs.this.resendCountdown);
                TransferSettings.getInstance().sorted = false;
                TransferSettings.getInstance().currentPath = null;
                TransferSettings.getInstance().previousPath = null;
                TransferActivityZs.this.transferHelper.clearAll();
                TransferActivityZs.this.transferHelper.close();
                resendDialogShown = false;
            }

            @Override
            public void onPositiveClick(DialogInterface dialog) {
                dialog.dismiss();
                TransferActivityZs.this.handler.removeCallbacks(TransferActivityZs.this.resendCountdown);
                TransferSettings.getInstance().sorted = true;
                TransferActivityZs.this.transferHelper.close();
                DataSender.reloadCategoryCache();
                TransferActivityZs.this.gotoResendScanWifi();
                resendDialogShown = false;
            }
        });
        this.resendDialog = builder.create();
        // Touching outside does nothing. Only the buttons or the back key can end the dialog.
        this.resendDialog.setCanceledOnTouchOutside(false);
        // The back key takes the same discard path as the negative button.
        this.resendDialog.setOnCancelListener(new DialogInterface.OnCancelListener(){

            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
                TransferActivityZs.this.handler.removeCallbacks(TransferActivityZs.this.resendCountdown);
                TransferActivityZs.this.transferHelper.clearAll();
                TransferActivityZs.this.transferHelper.close();
                TransferSettings.getInstance().sorted = false;
                TransferSettings.getInstance().currentPath = null;
                TransferSettings.getInstance().previousPath = null;
                resendDialogShown = false;
            }
        });
        // Showing a dialog while the activity is finishing would attach a window to a dying
        // activity, so both the dialog and the countdown are skipped then.
        if (!this.isFinishing()) {
            this.resendDialog.show();
            // The pending flag is consumed here, so the countdown arms only once per request.
            if (resendPending) {
                resendPending = false;
                resendButtonText = this.getString(R.string.connect_reconnect_positive_btn);
                resendCount = 5;
                // Removing before posting keeps at most one copy of the runnable queued.
                this.handler.removeCallbacks(this.resendCountdown);
                this.handler.post(this.resendCountdown);
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (!SdCardUtils.isExternalMounted()) {
            Toast.makeText((Context)this, (CharSequence)this.getString(R.string.no_sdcard_error), (int)1).show();
            return;
        }
        if (!SdCardUtils.hasFreeSpaceOver5Mb()) {
            Toast.makeText((Context)this, (CharSequence)this.getString(R.string.sdcard_not_enough_error), (int)1).show();
            return;
        }
        // Only the old-phone and new-phone layouts use this listener. Their click events are
        // logged after the navigation chain has started.
        int viewId = view.getId();
        if (viewId == R.id.old_phone_layout) {
            this.gotoSendScanWifi(false);
            StatHelper.logEvent("huanji_1000_5");
        } else if (viewId == R.id.new_phone_layout) {
            this.gotoReceiveData();
            StatHelper.logEvent("huanji_1000_4");
        }
    }

    // Resumes the pending action after returning from the location or permission settings
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is ignored. Returning from settings simply re-enters the same goto method,
        // which repeats every check and shows the dialog again if location is still off.
        switch (requestCode) {
            case 36001: {
                this.gotoSendScanWifi(false);
                break;
            }
            case 36002: {
                this.gotoReceiveData();
                break;
            }
            case 36003: {
                this.gotoResendScanWifi();
                break;
            }
            default: {
                break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityLifecycleDispatcher.getInstance().onCreate(this, savedInstanceState);
        // 1 is FEATURE_NO_TITLE. Window features must be requested before setContentView, which
        // initWindow calls next.
        this.requestWindowFeature(1);
        this.initWindow();
        this.initViews();
        this.initManagers();
        // A broken-transfer dialog and a resend dialog can both be shown in the same onCreate.
        this.checkBrokenTransfer();
        this.checkResendOnStart();
        this.refreshMediaIfNeeded();
        this.initChannel();
    }

    @Override
    protected void onDestroy() {
        // Clears pending handler work first so resendCountdown cannot touch the dialog after
        // teardown. The content view is swapped for an empty layout before the helpers are
        // released.
        ActivityLifecycleDispatcher.getInstance().onDestroy(this);
        this.handler.removeCallbacksAndMessages(null);
        this.setContentView(R.layout.activity_null);
        AppInitializer.release(this);
        this.transferStateHelper.clearCallback();
        // Pairs with startScan in initManagers.
        this.transferSession.stopScan();
        this.transferSession.refresh();
        // An open dialog is dismissed before super.onDestroy so its window is not left attached to
        // the destroyed activity.
        if (this.resendDialog != null && this.resendDialog.isShowing()) {
            this.resendDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        ActivityLifecycleDispatcher.getInstance().onPause(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityLifecycleDispatcher.getInstance().onResume(this);
        // Permissions are rechecked on every resume, so the install link reflects changes made in
        // system settings while the app was in the background.
        this.registerTransferListener();
        this.checkEraseRequired();
        // Only shows the dialog if onCreate did not already show one and no earlier dialog is
        // still pending, per the static flag.
        this.autoShowResendDialog();
        TransferSettings.getInstance().loading = true;
        LocalApkAdManager.getInstance().startQueryAdInfo("TransferActivityZs");
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        ActivityLifecycleDispatcher.getInstance().onSaveInstanceState(this, savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        ActivityLifecycleDispatcher.getInstance().onStart(this);
    }

    @Override
    protected void onStop() {
        ActivityLifecycleDispatcher.getInstance().onStop(this);
        super.onStop();
    }

    static {
        // Explicit defaults for the countdown: empty text and a zero count.
        resendButtonText = "";
        resendCount = 0;
    }

    /**
     * The flag is set before building the dialog, so a resume during its construction cannot start
     * a second one.
     */
    private void autoShowResendDialog() {
        if (!resendDialogShown && this.hasDeviceIdentity()) {
            resendDialogShown = true;
            TransferLog.logInfo("resend dialog", "should show dialog! onResume");
            this.prepareResendDialog();
        }
    }

    /**
     * Reads the saved device id and name into the shared transfer settings as a side effect. When
     * both are non-empty it opens the resend database and returns its needs-resend answer. If the
     * id is empty, previousPath keeps its old value and the result is false.
     */
    private boolean hasDeviceIdentity() {
        boolean needResend = false;
        TransferSettings.getInstance().currentPath = SharedPrefsHelper.getSharedString("client_device_id", "", "device_id.xml");
        // Relies on getSharedString returning the empty-string default rather than null when the
        // key is absent.
        if (!TransferSettings.getInstance().currentPath.equals("")) {
            TransferSettings.getInstance().previousPath = SharedPrefsHelper.getSharedString("client_device_name", "", "device_id.xml");
            if (!TransferSettings.getInstance().previousPath.equals("")) {
                // The database stays open after this returns. The caller or a dialog path must
                // close it.
                this.transferHelper.open();
                needResend = this.transferHelper.isNeedResend();
            }
        }
        return needResend;
    }

    private void showEraseTips() {
        this.showEraseDialog();
    }

    /**
     * Appends one row per category that had anything sent, in a fixed order: contacts, SMS, call
     * log, images, music, video, apps. Categories with a send count of 0 get no row, so an empty
     * list is possible.
     */
    private void fillSendFailedInfo(List<Map<String, String>> dataList) {
        int contactAllCount = this.transferHelper.getSendCount(MimeTypeUtils.MimeType.Category.CONTACT);
        int smsAllCount = this.transferHelper.getSendCount(MimeTypeUtils.MimeType.Category.SMS);
        int callogAllCount = this.transferHelper.getSendCount(MimeTypeUtils.MimeType.Category.CALLLOG);
        this.transferHelper.getSendCount(MimeTypeUtils.MimeType.Category.DOCUMENT);
        int imageAllCount = this.transferHelper.getSendCount(MimeTypeUtils.MimeType.Category.IMAGE);
        int audioAllCount = this.transferHelper.getSendCount(MimeTypeUtils.MimeType.Category.AUDIO);
        int videoAllCount = this.transferHelper.getSendCount(MimeTypeUtils.MimeType.Category.VIDEO);
        int apkAllCount = this.transferHelper.getSendCount(MimeTypeUtils.MimeType.Category.APK);
        this.transferHelper.getSendCount(MimeTypeUtils.MimeType.Category.OTHER);
        int contactFailedCount = this.transferHelper.getFailedCount(MimeTypeUtils.MimeType.Category.CONTACT);
        int smsFailedCount = this.transferHelper.getFailedCount(MimeTypeUtils.MimeType.Category.SMS);
        int callogFailedCount = this.transferHelper.getFailedCount(MimeTypeUtils.MimeType.Category.CALLLOG);
        this.transferHelper.getFailedCount(MimeTypeUtils.MimeType.Category.DOCUMENT);
        int imageFailedCount = this.transferHelper.getFailedCount(MimeTypeUtils.MimeType.Category.IMAGE);
        int audioFailedCount = this.transferHelper.getFailedCount(MimeTypeUtils.MimeType.Category.AUDIO);
        int videoFailedCount = this.transferHelper.getFailedCount(MimeTypeUtils.MimeType.Category.VIDEO);
        int apkFailedCount = this.transferHelper.getFailedCount(MimeTypeUtils.MimeType.Category.APK);
        this.transferHelper.getFailedCount(MimeTypeUtils.MimeType.Category.OTHER);
        // Contacts, SMS and call log have only two outcomes: success when nothing failed,
        // otherwise the failure text, even for partial failures.
        if (contactAllCount > 0) {
            CacheMap<String, String> item = new CacheMap<String, String>();
            item.put("title", this.getString(R.string.title_contact));
            item.put("tips", contactFailedCount == 0 ? this.getString(R.string.send_ios_success) : this.getString(R.string.send_data_failed_msg));
            item.put("count", contactAllCount + "");
            dataList.add(item);
        }
        if (smsAllCount > 0) {
            CacheMap<String, String> item = new CacheMap<String, String>();
            item.put("title", this.getString(R.string.title_sms));
            item.put("tips", smsFailedCount == 0 ? this.getString(R.string.send_ios_success) : this.getString(R.string.send_data_failed_msg));
            item.put("count", smsAllCount + "");
            dataList.add(item);
        }
        if (callogAllCount > 0) {
            CacheMap<String, String> item = new CacheMap<String, String>();
            item.put("title", this.getString(R.string.title_calllog));
            item.put("tips", callogFailedCount == 0 ? this.getString(R.string.send_ios_success) : this.getString(R.string.send_data_failed_msg));
            item.put("count", callogAllCount + "");
            dataList.add(item);
        }
        // Media and apps have three outcomes. With 10 sent and 3 failed, the format receives 7
        // then 3. With 10 of 10 failed, the row shows the plain failure text.
        if (imageAllCount > 0) {
            CacheMap<String, String> item = new CacheMap<String, String>();
            item.put("title", this.getString(R.string.title_image));
            if (imageFailedCount == 0) {
                item.put("tips", this.getString(R.string.send_ios_success));
            } else if (imageFailedCount == imageAllCount) {
                item.put("tips", this.getString(R.string.send_data_failed_msg));
            } else {
                String format;
                Object[] arrobject = new Object[2];
                arrobject[0] = imageAllCount - imageFailedCount;
                arrobject[1] = imageFailedCount;
                item.put("tips", String.format(format = this.getString(R.string.dialog_send_notsend_persent), arrobject));
            }
            item.put("count", imageAllCount + "");
            dataList.add(item);
        }
        if (audioAllCount > 0) {
            CacheMap<String, String> item = new CacheMap<String, String>();
            item.put("title", this.getString(R.string.title_music));
            if (audioFailedCount == 0) {
                item.put("tips", this.getString(R.string.send_ios_success));
            } else if (audioFailedCount == audioAllCount) {
                item.put("tips", this.getString(R.string.send_data_failed_msg));
            } else {
                String format;
                Object[] arrobject = new Object[2];
                arrobject[0] = audioAllCount - audioFailedCount;
                arrobject[1] = audioFailedCount;
                item.put("tips", String.format(format = this.getString(R.string.dialog_send_notsend_persent), arrobject));
            }
            item.put("count", audioAllCount + "");
            dataList.add(item);
        }
        if (videoAllCount > 0) {
            CacheMap<String, String> item = new CacheMap<String, String>();
            item.put("title", this.getString(R.string.title_video));
            if (videoFailedCount == 0) {
                item.put("tips", this.getString(R.string.send_ios_success));
            } else if (videoFailedCount == videoAllCount) {
                item.put("tips", this.getString(R.string.send_data_failed_msg));
            } else {
                String format;
                Object[] arrobject = new Object[2];
                arrobject[0] = videoAllCount - videoFailedCount;
                arrobject[1] = videoFailedCount;
                item.put("tips", String.format(format = this.getString(R.string.dialog_send_notsend_persent), arrobject));
            }
            item.put("count", videoAllCount + "");
            dataList.add(item);
        }
        if (apkAllCount > 0) {
            CacheMap<String, String> item = new CacheMap<String, String>();
            item.put("title", this.getString(R.string.title_app));
            if (apkFailedCount == 0) {
                item.put("tips", this.getString(R.string.send_ios_success));
            } else if (apkFailedCount == apkAllCount) {
                item.put("tips", this.getString(R.string.send_data_failed_msg));
            } else {
                String format;
                Object[] arrobject = new Object[2];
                arrobject[0] = apkAllCount - apkFailedCount;
                arrobject[1] = apkFailedCount;
                item.put("tips", String.format(format = this.getString(R.string.dialog_send_notsend_persent), arrobject));
            }
            item.put("count", apkAllCount + "");
            dataList.add(item);
        }
        // Logs totals and failure counts for six categories. Apps are not included.
        TransferLog.logInfo("getSendFailedInfo", " imageAllCount " + imageAllCount + " videoAllCount " + videoAllCount + " audioAllCount " + audioAllCount + " contactAllCount " + contactAllCount + " smsAllCount " + smsAllCount + " callogAllCount " + callogAllCount + " imageFailedCount " + imageFailedCount + " videoFailedCount " + videoFailedCount + " audioFailedCount " + audioFailedCount + " contactFailedCount " + contactFailedCount + " smsFailedCount " + smsFailedCount + " callogFailedCount " + callogFailedCount);
    }

    @SuppressLint(value={"SdCardPath"})
    private void gotoSendScanWifi(boolean enableAfterAccept) {
        final Runnable launchTask = new Runnable(){

            @Override
            public void run() {
                Intent intent = new Intent();
                intent.setClass((Context)TransferActivityZs.this, SendScanWifiActivity.class);
                TransferActivityZs.this.startActivity(intent);
            }
        };
        if (Build.VERSION.SDK_INT >= 23) {
            if (!LocationPermissionChecker.isLocationEnabled(this)) {
                this.showLocationDialog(36001, launchTask, 0);
                return;
            }
            if (!LocationPermissionChecker.hasLocationPermission(this)) {
                this.showAppSettingsDialog(36001, launchTask, 0);
                return;
            }
            // A VPN only produces a long toast and a log line. The flow continues to the network
            // dialog.
            if (CommonUtils.isVpnUsed()) {
                Toast.makeText((Context)this.getApplicationContext(), (CharSequence)("" + this.getString(R.string.vpn_open_tips)), (int)1).show();
                TransferLog.logInfo("[isVpnUsed]", "[gotoReceive]>>>>>>>>>>>>>>>isVpnUsed>>>>>>>>>true");
            }
            // Type 0 means the network dialog's confirm runs the launch task directly, with no
            // write-settings step.
            this.showNetworkPermissionDialog(launchTask, 0);
            return;
        }
        if (CommonUtils.isVpnUsed()) {
            Toast.makeText((Context)this.getApplicationContext(), (CharSequence)("" + this.getString(R.string.vpn_open_tips)), (int)1).show();
            TransferLog.logInfo("[isVpnUsed]", "[gotoReceive]>>>>>>>>>>>>>>>isVpnUsed>>>>>>>>>true");
        }
        if (!LocationPermissionChecker.hasLocationPermission(this)) {
            this.showAppSettingsDialog(36001, launchTask, 0);
            return;
        }
        this.showNetworkPermissionDialog(launchTask, 0);
    }

    @SuppressLint(value={"SdCardPath"})
    private void gotoResendScanWifi() {
        final Runnable launchTask = new Runnable(){

            @Override
            public void run() {
                Intent intent = new Intent();
                intent.setClass((Context)TransferActivityZs.this, ReSendScanWifiActivity.class);
                TransferActivityZs.this.startActivity(intent);
            }
        };
        if (Build.VERSION.SDK_INT >= 23) {
            if (!LocationPermissionChecker.isLocationEnabled(this)) {
                this.showLocationDialog(36003, launchTask, 0);
                return;
            }
            if (!LocationPermissionChecker.hasLocationPermission(this)) {
                this.showAppSettingsDialog(36003, launchTask, 0);
                return;
            }
            if (CommonUtils.isVpnUsed()) {
                Toast.makeText((Context)this.getApplicationContext(), (CharSequence)("" + this.getString(R.string.vpn_open_tips)), (int)1).show();
                TransferLog.logInfo("[isVpnUsed]", "[gotoReceive]>>>>>>>>>>>>>>>isVpnUsed>>>>>>>>>true");
            }
            this.showNetworkPermissionDialog(launchTask, 0);
            return;
        }
        if (CommonUtils.isVpnUsed()) {
            Toast.makeText((Context)this.getApplicationContext(), (CharSequence)("" + this.getString(R.string.vpn_open_tips)), (int)1).show();
            TransferLog.logInfo("[isVpnUsed]", "[gotoReceive]>>>>>>>>>>>>>>>isVpnUsed>>>>>>>>>true");
        }
        if (!LocationPermissionChecker.hasLocationPermission(this)) {
            this.showAppSettingsDialog(36001, launchTask, 0);
            return;
        }
        this.showNetworkPermissionDialog(launchTask, 0);
    }

    /**
     * The receiving side uses type 1 and goes straight to the write-settings dialog after the
     * location checks. Below API 23 it does no location check at all. Request code 36002 routes a
     * settings return back here.
     */
    private void gotoReceiveData() {
        final Runnable launchTask = new Runnable(){

            @Override
            public void run() {
                Intent intent = new Intent();
                intent.setClass((Context)TransferActivityZs.this, ReceiveDataActivity.class);
                TransferActivityZs.this.startActivity(intent);
            }
        };
        if (Build.VERSION.SDK_INT >= 23) {
            if (!LocationPermissionChecker.isLocationEnabled(this)) {
                this.showLocationDialog(36002, launchTask, 1);
                return;
            }
            if (!LocationPermissionChecker.hasLocationPermission(this)) {
                this.showAppSettingsDialog(36002, launchTask, 1);
                return;
            }
            if (CommonUtils.isVpnUsed()) {
                Toast.makeText((Context)this.getApplicationContext(), (CharSequence)("" + this.getString(R.string.vpn_open_tips)), (int)1).show();
                TransferLog.logInfo("[isVpnUsed]", "[gotoReceive]>>>>>>>>>>>>>>>isVpnUsed>>>>>>>>>true");
            }
            // Skipping the network dialog means a device that can already write settings launches
            // ReceiveDataActivity with no further prompt.
            this.showWriteSettingsDialog(launchTask, 1);
            return;
        }
        if (CommonUtils.isVpnUsed()) {
            Toast.makeText((Context)this.getApplicationContext(), (CharSequence)("" + this.getString(R.string.vpn_open_tips)), (int)1).show();
            TransferLog.logInfo("[isVpnUsed]", "[gotoSend]>>>>>>>>>>>>>>>isVpnUsed>>>>>>>>>true");
        }
        this.showWriteSettingsDialog(launchTask, 1);
    }

    /**
     * Last prompt before launch on the sending side, also reached from the location-off dialog.
     * Only confirm moves forward. Negative and cancel drop the task, so the user has to tap the
     * side again.
     */
    private void showNetworkPermissionDialog(final Runnable task, final int type) {
        QKAlertDialog.Builder builder = new QKAlertDialog.Builder((Context)this);
        builder.setTitle(this.getString(R.string.transfer_net_title));
        builder.setMessage(String.format(this.getString(R.string.rw_new_phone_tips_content), new Object[]{OemConfigManager.getOemConfig().getProductName()}));
        builder.setPositiveButton(R.string.qihoo_fc_confirm, new DialogInterface.OnClickListener(){

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // For type 1 without write-settings permission, confirm moves to the
                // write-settings prompt instead of launching.
                if (type == 1 && !WriteSettingsHelper.canWriteSettings()) {
                    TransferActivityZs.this.showWriteSettingsDialog(task, type);
                } else if (task != null) {
                    task.run();
                }
            }
        });
        builder.setNegativeButton(R.string.transfer_net_no, new DialogInterface.OnClickListener(){

            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        QKAlertDialog dialog = builder.create();
        // Outside taps are ignored, so the flow can only end through a button or the back key.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener(){

            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });
        dialog.show();
    }

    /**
     * When write settings is already allowed, the task runs at once with no dialog. Otherwise the
     * prompt either opens the write-settings screen or lets the user continue without it.
     */
    private void showWriteSettingsDialog(final Runnable task, final int type) {
        if (!WriteSettingsHelper.canWriteSettings()) {
            QKAlertDialog.Builder builder = new QKAlertDialog.Builder((Context)this);
            builder.setTitle(this.getString(R.string.transfer_net_title));
            builder.setMessage(String.format(this.getString(R.string.rw_write_settings_tips_content), new Object[]{OemConfigManager.getOemConfig().getProductName()}));
            builder.setPositiveButton(R.string.qihoo_fc_confirm, new DialogInterface.OnClickListener(){

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The pending task is not run on this path. The user returns to this screen
                    // and must start the side again.
                    WriteSettingsHelper.openWriteSettings(TransferActivityZs.this);
                }
            });
            builder.setNegativeButton(R.string.transfer_net_no, new DialogInterface.OnClickListener(){

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Declining still launches the target screen, so write-settings permission is
                    // optional for the receiving flow.
                    if (task != null) {
                        task.run();
                    }
                }
            });
            QKAlertDialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(false);
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener(){

                @Override
                public void onCancel(DialogInterface dialog) {
                }
            });
            dialog.show();
            return;
        }
        if (task != null) {
            task.run();
        }
    }

    /**
     * Confirm opens RestoreDataOnlyActivity to recover the data. Negative and the back key both
     * delete the exported files, so the dialog will not come back on the next create.
     */
    private void showBrokenRecoveryDialog() {
        QKAlertDialog.Builder builder = new QKAlertDialog.Builder((Context)this);
        builder.setMessage(this.getString(R.string.reusme_broken_recovery_text));
        builder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener(){

            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent2 = new Intent((Context)TransferActivityZs.this, RestoreDataOnlyActivity.class);
                TransferActivityZs.this.startActivity(intent2);
            }
        });
        builder.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener(){

            @Override
            public void onClick(DialogInterface dialog, int which) {
                StorageManager2.deleteExportFiles();
            }
        });
        QKAlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener(){

            @Override
            public void onCancel(DialogInterface dialog) {
                StorageManager2.deleteExportFiles();
            }
        });
        dialog.show();
    }

    /**
     * Prompts to turn on location services. Confirm opens location settings for result with the
     * caller's request code. Cancel moves to the location-off dialog rather than ending the flow.
     */
    private void showLocationDialog(final int requestCode, final Runnable task, final int type) {
        QKAlertDialog.Builder builder = new QKAlertDialog.Builder((Context)this);
        builder.setTitle(this.getString(R.string.gps_tips_tip_on_transfer_activity));
        builder.setMessage(this.getString(R.string.gps_tips_on_transfer_activity));
        builder.setPositiveButton(R.string.gps_tips_sure_on_transfer_activity, new DialogInterface.OnClickListener(){

            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent("android.settings.LOCATION_SOURCE_SETTINGS");
                // Started for result so onActivityResult can re-enter the matching goto method
                // with requestCode.
                TransferActivityZs.this.startActivityForResult(intent, requestCode);
                StatHelper.logEvent(" huanji_1020_1");
            }
        });
        builder.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener(){

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The request code, task and type are passed through so the user can still
                // continue or retry from the next dialog.
                TransferActivityZs.this.showLocationOffDialog(requestCode, task, type);
            }
        });
        QKAlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener(){

            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });
        dialog.show();
        StatHelper.logEvent(" huanji_1020_0");
    }

    /**
     * Asks for the location permission through the app's details page in system settings. Cancel
     * moves to the location-off dialog like the location prompt does.
     */
    private void showAppSettingsDialog(final int requestCode, final Runnable task, final int type) {
        QKAlertDialog.Builder builder = new QKAlertDialog.Builder((Context)this);
        builder.setTitle(this.getString(R.string.gps_tips_tip_on_transfer_activity));
        builder.setMessage(this.getString(R.string.gps_tips_on_permission_activity));
        builder.setPositiveButton(R.string.gps_tips_sure_on_transfer_activity, new DialogInterface.OnClickListener(){

            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    Intent intent = new Intent();
                    // 268435456 is FLAG_ACTIVITY_NEW_TASK.
                    intent.addFlags(268435456);
                    intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                    Uri uri = Uri.fromParts((String)"package", (String)AppContext.getContext().getPackageName(), null);
                    intent.setData(uri);
                    // Started without a request code, so onActivityResult does not resume the
                    // flow. The user taps the side again after granting.
                    TransferActivityZs.this.startActivity(intent);
                }
                catch (Throwable e) {
                    e.printStackTrace();
                    Toast.makeText((Context)AppContext.getContext(), (CharSequence)"\u8be5\u624b\u673a\u65e0\u6cd5\u8df3\u8f6c\u5230\u6743\u9650\u8bbe\u7f6e\u9875\u9762\uff0c\u8bf7\u624b\u52a8\u8fdb\u884c\u7cfb\u7edf\u8bbe\u7f6e\u54e6", (int)0).show();
                }
                StatHelper.logEvent(" huanji_1021_1");
            }
        });
        builder.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener(){

            @Override
            public void onClick(DialogInterface dialog, int which) {
                TransferActivityZs.this.showLocationOffDialog(requestCode, task, type);
            }
        });
        QKAlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener(){

            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });
        dialog.show();
        StatHelper.logEvent(" huanji_1021_0");
    }

    /**
     * Final choice about location. Positive opens location settings for result again. Negative
     * carries on to the network dialog with the same task and type, so the transfer can start
     * without location.
     */
    private void showLocationOffDialog(final int requestCode, final Runnable task, final int type) {
        QKAlertDialog.Builder builder = new QKAlertDialog.Builder((Context)this);
        builder.setTitle(this.getString(R.string.gps_tips_tip_on_transfer_activity));
        builder.setMessage(this.getString(R.string.gps_tips_sure_off_tips_transfer_activity));
        builder.setPositiveButton(R.string.gps_tips_sure_on_transfer_activity, new DialogInterface.OnClickListener(){

            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent("android.settings.LOCATION_SOURCE_SETTINGS");
                TransferActivityZs.this.startActivityForResult(intent, requestCode);
            }
        });
        builder.setNegativeButton(R.string.gps_tips_sure_off_transfer_activity, new DialogInterface.OnClickListener(){

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // For the receiving side (type 1) this network dialog still leads to the
                // write-settings check before launching.
                TransferActivityZs.this.showNetworkPermissionDialog(task, type);
            }
        });
        QKAlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener(){

            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });
        dialog.show();
    }

}
