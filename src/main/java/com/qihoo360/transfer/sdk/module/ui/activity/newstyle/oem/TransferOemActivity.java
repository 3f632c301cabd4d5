/*
 * Acts as the OEM home screen for phone-to-phone transfer: on top of TransferActivityZs it sets a
 * layout with send and receive panels, a top bar with login and receive shortcuts, and a
 * RecommendOemFragment list. The back key and the top-left view both go through initManagers,
 * which may open a fixed home activity before finishing. Anti-cheat events are reported on open
 * (2), after one minute if still alive (3) and when leaving to that home (1). Each onResume checks
 * the device id and, if it is empty or matches a fixed key, shows a lazily built permission
 * dialog.
 */
package com.qihoo360.transfer.sdk.module.ui.activity.newstyle.oem;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.qihoo360.transfer.R;
import com.qihoo360.transfer.sdk.module.ui.activity.newstyle.TransferActivityZs;
import com.qihoo360.transfer.sdk.module.ui.activity.newstyle.oem.recommend.RecommendFragment;
import com.qihoo360.transfer.sdk.module.ui.activity.newstyle.oem.recommend.RecommendOemFragment;
import com.qihoo360.transfer.sdk.module.ui.activity.newstyle.received.ReceiveSoftActivity;
import com.qihoo360.transfer.sdk.util.widget.ImmersiveView;
import com.qihoo360.transfer.sdk.util.widget.TopNavigationBar;

import beltaza.AntiCheatReporter;
import beltaza.AppContext;
import beltaza.AppLifecycle;
import beltaza.DeviceInfo2;
import beltaza.AlertDialog;
import beltaza.PermissionManager;
import beltaza.StatHelper;

/**
 * Transfer OEM
 */
public class TransferOemActivity extends TransferActivityZs {

    private TopNavigationBar topBar;
    private RecommendFragment recommendFragment;

    private Intent intent;
    private int startFrom = -1;

    private AlertDialog imeiDialog;

    /**
     * Created on the thread that builds the activity; it runs both the delayed event 3 report and
     * the deferred IMEI dialog show.
     */
    private Handler handler2 = new Handler();
    private Runnable timeoutRunnable;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // opened as a home by the OEM host, past the splash that initializes the app
        AppLifecycle.getInstance().ensureInit();
        super.onCreate(savedInstanceState);

        intent = getIntent();
        if (intent != null) {
            // Stays -1 when there is no intent or no extra; only the value 0 changes what
            // initManagers does.
            startFrom = intent.getIntExtra("xtransfer_start_from", -1);
        }

        AntiCheatReporter.reportAntiCheatEvent(2);

        timeoutRunnable = new Runnable() {
            @Override
            public void run() {
                AntiCheatReporter.reportAntiCheatEvent(3);
            }
        };
        // 60 * 1000 = 60000 ms; onDestroy removes this runnable, so event 3 is reported only if
        // the activity is still alive one minute after creation.
        handler2.postDelayed(timeoutRunnable, 60 * 1000);
    }

    @Override
    public void initWindow() {
        ImmersiveView.setImmerseOn(this);
        setContentView(R.layout.activity_transfer_oem_huanji);
    }

    @Override
    public void initViews() {
        topBar = (TopNavigationBar)findViewById(R.id.top_bar);
        topBar.getTitleView().setText("新机必备");

        //右侧显示登录，接收
        topBar.getRightViewL().setVisibility(View.VISIBLE);
        topBar.getRightViewR().setVisibility(View.VISIBLE);
        topBar.getRightViewL().setImageResource(R.drawable.oem_login);
        topBar.getRightViewR().setImageResource(R.drawable.oem_login_receive);
        topBar.getRightViewL().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //登录页
                Intent intent = new Intent(TransferOemActivity.this, LoginOemActivity.class);
                startActivity(intent);
            }
        });
        topBar.getRightViewR().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //接收
                Intent intent = new Intent(TransferOemActivity.this, ReceiveSoftActivity.class);
                startActivity(intent);
                StatHelper.logEvent("huanji_1000_2");
            }
        });
        topBar.getToolBarDivider().setVisibility(View.GONE);
        // The top-left view behaves exactly like the back key.
        topBar.getLeftView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                initManagers();
            }
        });

        // 发送
        this.oldPhoneLayout = findViewById(R.id.old_phone_layout);
        oldPhoneLayout.setOnClickListener(this);
        // 接收
        this.newPhoneLayout = findViewById(R.id.new_phone_layout);
        newPhoneLayout.setOnClickListener(this);

        // These inherited fields are given views that are never added to the layout, except
        // downloadLayout, which is the receive icon on the top bar.
        this.questionLayout = new View(this);
        this.downloadLayout = topBar.getRightViewR();
        this.installText = new TextView(this);

        recommendFragment = new RecommendOemFragment();
        recommendFragment.setUrl("RecommendFirmSDK1");

        //这里没addToBackStack
        getSupportFragmentManager().beginTransaction()
                .add(R.id.common_content_layout, recommendFragment)
                .commit();

        StatHelper.logEvent("huanji_1000_0");// 统计
        // On screens 700 or narrower, as DeviceInfo2 measures them, both panel names shrink to
        // 13dip.
        if (DeviceInfo2.getScreenWidth(AppContext.getContext()) <= 700) {
            TextView mNewPhoneName = (TextView)findViewById(R.id.text_new_phone_name);
            TextView mOldPhoneName = (TextView)findViewById(R.id.text_old_phone_name);
            mNewPhoneName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);// 设置字体大小
            mOldPhoneName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Running on every resume repeats the IMEI check whenever the user comes back to this
        // screen.
        checkBrokenTransfer();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismissing avoids leaving the dialog window attached; removing the runnable stops a late
        // event 3.
        if (imeiDialog != null && imeiDialog.isShowing()) {
            imeiDialog.dismiss();
        }
        handler2.removeCallbacks(timeoutRunnable);
    }

    @Override
    public void onBackPressed() {
        this.initManagers();
    }

    private void initManagers() {
        // startFrom 为 0 时跳转应用商店主页
        if (startFrom == 0) {
            // Reuses the launch intent, keeping its extras, with only the target class replaced; a
            // new intent is made if none was stored.
            if (intent == null) {
                intent = new Intent();
            }
            intent.setClassName(this, "com.qihoo.appstore.home.MainActivity");
            startActivity(intent);
            AntiCheatReporter.reportAntiCheatEvent(1);
        }
        // Finishes in every case, whether or not the home activity was started.
        finish();
    }

    /************************* IMEI异常检测 *************************/
    /**
     * 取不到本机IMEI时弹出提示
     */
    private void checkBrokenTransfer() {
        String key = DeviceInfo2.getDeviceIdByFlag(true);
        boolean checkResult = false;
        // The id counts as broken when it is empty or equal, ignoring case, to the fixed key
        // string.
        if ("3b3ae7a8818fc1d8c4a2448d2bd371e7".equalsIgnoreCase(key) || TextUtils.isEmpty(key)) {
            checkResult = true;
        }
        if (checkResult) {
            checkResendOnStart();
        }
    }

    private void checkResendOnStart() {
        // Built once and reused on later resumes; the button listener refers back to this same
        // field.
        if (imeiDialog == null) {
            imeiDialog = new AlertDialog(this);
            imeiDialog.setCancelable(false);
            imeiDialog.setCanceledOnTouchOutside(false);
            imeiDialog.setTitle("注意");
            imeiDialog.setMessage("检测不到本机IMEI，将无法获取收益，请前往设置打开权限");
            imeiDialog.setButton(DialogInterface.BUTTON_POSITIVE, "我知道了", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    imeiDialog.dismiss();
                    // Permission 6 is requested when hasPermission(6) reports true; otherwise the
                    // check reruns, which shows the dialog again while the id still fails.
                    if (PermissionManager.getInstance().hasPermission(6)) {
                        PermissionManager.getInstance().requestPermission(6);
                    } else {
                        checkBrokenTransfer();
                    }
                }
            });
        }
        // A visible copy is dismissed first, then the show is posted to handler2 so it runs after
        // the current callback, such as onResume, has returned.
        if (imeiDialog.isShowing()) {
            imeiDialog.dismiss();
        }
        handler2.post(new Runnable() {
            @Override
            public void run() {
                imeiDialog.show();
            }
        });
    }
}
