/*
 * Shows one login dialog over an otherwise empty layout. The stored login flag decides which form
 * it takes: an entry form that accepts a typed account number or starts a QR scan, or a logged-in
 * view that shows the stored number and offers logout. Typed and scanned logins both go through
 * saveUserId, which writes the flag and id to default shared preferences and sets the
 * FirmSDKManager channel; logout goes through clearUserId. Each close or cancel path shown also
 * finishes the activity, so the activity mostly lives only as long as its dialog, and loginDialog
 * keeps the current dialog so onDestroy can dismiss it.
 */
package com.qihoo360.transfer.sdk.module.ui.activity.newstyle.oem;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ak.juhe.sdk.FirmSDKManager;
import com.qihoo360.i.a.LoaderFragmentActivity;
import com.qihoo360.transfer.R;
import com.qihoo360.transfer.sdk.library.zxing.android.CaptureActivity;

import beltaza.AppContext;
import beltaza.CommonDialog;
import beltaza.OemConfigManager;
import beltaza.SharedPrefsHelper;

/**
 * OEM登录页
 */
public class LoginOemActivity extends LoaderFragmentActivity {
    /**
     * Holds the dialog last built by showLoginDialog or showLoggedInDialog; both reassign it, and
     * their isShowing guard stops a second dialog being built while one is visible.
     */
    private CommonDialog loginDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_null);

        // The flag alone picks the dialog; the id is read only for display in the logged-in view
        // and defaults to an empty string.
        boolean isRequestUserid = SharedPrefsHelper.getDefaultBoolean("key_user_id_request_success", false);
        final String userId = SharedPrefsHelper.getDefaultString("key_user_id", "");

        if (!isRequestUserid) {
            //未获取用户信息，输入/扫描登录
            showLoginDialog();
        } else {
            //已经登录
            showLoggedInDialog(userId);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Dismissed before super.onDestroy so the dialog window is not left attached to the
        // activity being destroyed.
        if (loginDialog != null && loginDialog.isShowing()) {
            loginDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * 输入/扫描登录 dialog
     */
    private void showLoginDialog() {
        if (loginDialog == null || !loginDialog.isShowing()) {
            // Inflated with no parent because the dialog, not the activity layout, hosts this
            // view.
            View customView = LayoutInflater.from(LoginOemActivity.this).inflate(R.layout.activity_transfer_oem_login_input, null);
            final EditText userIdInput = (EditText) customView.findViewById(R.id.userid_input_edit);

            CommonDialog.Builder dialogBuilder = new CommonDialog.Builder(LoginOemActivity.this);
            dialogBuilder.setGravity(Gravity.CENTER);
            dialogBuilder.setCancelable(false);
            dialogBuilder.setTitle(getString(R.string.common_dialog_title));
            dialogBuilder.setCustomView(customView);
            dialogBuilder.setNegativeText(getString(R.string.oem_transfer_login_dialog_login));
            dialogBuilder.setNegativeTextColor(Color.parseColor("#404040"));
            dialogBuilder.setDescription(getString(R.string.oem_transfer_login_dialog_scan));
            dialogBuilder.setPositiveTextColor(Color.parseColor("#058DE8"));
            // The negative button carries the login text and handles typed entry, while the
            // positive click launches the scanner.
            dialogBuilder.setButtonListener(new CommonDialog.OnButtonClickListener() {
                @Override
                public void onPositiveClick(DialogInterface dialog) {
                    //扫描
                    startScan();
                }

                @Override
                public void onNegativeClick(DialogInterface dialog) {
                    // 手动输入
                    String userId = userIdInput.getText().toString();
                    // Whitespace-only input counts as empty; otherwise the trimmed value is
                    // stored, e.g. " 12345 " is saved and shown as "12345".
                    if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(userId.trim())) {
                        Toast.makeText(AppContext.getContext(), "登录帐号不能为空", Toast.LENGTH_SHORT).show();
                    } else {
                        userId = userId.trim();
                        saveUserId(userId);
                        Toast.makeText(AppContext.getContext(), "登录成功，换机编号：" + userId, Toast.LENGTH_SHORT).show();
                        dialog.dismiss();
                        // Closes both the dialog and the activity once saveUserId has persisted
                        // the id.
                        finish();
                    }
                }
            });
            loginDialog = dialogBuilder.create();
            loginDialog.setCanceledOnTouchOutside(true);
            // Cancelling either dialog also ends the activity, so it does not stay open with only
            // the empty layout.
            loginDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    dialogInterface.dismiss();
                    finish();
                }
            });
            loginDialog.show();
        }
    }

    /**
     * 已经登录
     */
    private void showLoggedInDialog(String userId) {
        if (loginDialog == null || !loginDialog.isShowing()) {
            View customView = LayoutInflater.from(LoginOemActivity.this).inflate(R.layout.activity_transfer_oem_login_user, null);
            // 用户编号
            TextView userIdInfo = (TextView) customView.findViewById(R.id.userid_input_user_info);
            userIdInfo.setText("您的换机编号： " + userId);

            CommonDialog.Builder dialogBuilder = new CommonDialog.Builder(LoginOemActivity.this);
            dialogBuilder.setGravity(Gravity.CENTER);
            dialogBuilder.setCancelable(false);
            dialogBuilder.setTitle("已登录");
            dialogBuilder.setCustomView(customView);
            dialogBuilder.setNegativeText(getString(R.string.oem_transfer_login_dialog_quit));
            dialogBuilder.setDescription(getString(R.string.transfer_net_no));
            // In this dialog the positive click just closes, and the negative click logs out by
            // resetting both stored values.
            dialogBuilder.setButtonListener(new CommonDialog.OnButtonClickListener() {
                @Override
                public void onPositiveClick(DialogInterface dialog) {
                    //关闭
                    dialog.dismiss();
                    finish();
                }

                @Override
                public void onNegativeClick(DialogInterface dialog) {
                    clearUserId();
                    Toast.makeText(AppContext.getContext(), "已退出登录", Toast.LENGTH_SHORT).show();
                    dialog.dismiss();
                    finish();
                }
            });
            loginDialog = dialogBuilder.create();
            loginDialog.setCanceledOnTouchOutside(true);
            loginDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    dialogInterface.dismiss();
                    finish();
                }
            });
            loginDialog.show();
        }
    }

    /**
     * 扫描二维码
     */
    private void startScan() {
        Intent intent = new Intent(this, CaptureActivity.class);
        // Request code 0 is how onActivityResult recognises this scan's result.
        startActivityForResult(intent, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == 0) {
            if (Activity.RESULT_OK == resultCode) {
                if (intent != null) {
                    //扫描返回数据
                    String responseData = intent.getStringExtra("codedContent");
                    if (!TextUtils.isEmpty(responseData)) {
                        // 保存userId   判断请求结果
                        saveUserId(responseData);
                        // Reads back the flag and id just written by saveUserId and switches to
                        // the logged-in view only when the flag reads true.
                        boolean isRequestUserid = SharedPrefsHelper.getDefaultBoolean("key_user_id_request_success", false);
                        final String userId = SharedPrefsHelper.getDefaultString("key_user_id", "");

                        // 显示结果
                        if (isRequestUserid) {
                            // The entry dialog is normally still showing at this point, and
                            // showLoggedInDialog builds nothing while a dialog is visible, so it
                            // must be dismissed first.
                            if (loginDialog != null && loginDialog.isShowing()) {
                                loginDialog.dismiss();
                            }
                            showLoggedInDialog(userId);
                        }
                    }
                }
            }
        }
    }

    /**
     * 保存userId
     */
    private void saveUserId(String responseData) {
        // Writes the flag and id as a pair, which is what onCreate and onActivityResult read; the
        // channel then comes from OemConfigManager.getUserIdKey(), not from responseData.
        SharedPrefsHelper.putDefaultBoolean("key_user_id_request_success", true);
        SharedPrefsHelper.putDefaultString("key_user_id", responseData);
        FirmSDKManager.getInstance().setChannel(OemConfigManager.getUserIdKey());
    }

    /**
     * 清除userId
     */
    private void clearUserId() {
        // Resets both keys to the same defaults onCreate reads, so the next launch opens the entry
        // form.
        SharedPrefsHelper.putDefaultBoolean("key_user_id_request_success", false);
        SharedPrefsHelper.putDefaultString("key_user_id", "");
    }
}
