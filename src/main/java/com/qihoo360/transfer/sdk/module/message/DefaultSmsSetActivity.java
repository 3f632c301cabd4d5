/*
 * Prompts the user to hand the default SMS role back to the package passed in the savedSmsApp
 * extra, and keeps prompting until that happens. onCreate finishes at once when the extra is empty
 * or that package is already the default. Otherwise it shows a dialog whose positive button opens
 * the system change-default screen through requestDefaultSms. onActivityResult re-shows the dialog
 * on cancel, and on success passes an empty package to saveDefaultSmsPackage and finishes. The
 * cancel button, back press and dialog cancel all show the dialog again instead of closing the
 * activity.
 */
package com.qihoo360.transfer.sdk.module.message;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Telephony;
import android.text.TextUtils;
import android.view.Window;

import com.qihoo360.i.a.LoaderFragmentActivity;
import com.qihoo360.transfer.R;
import com.qiku.android.app.QKAlertDialog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import beltaza.DefaultSmsAppHelper;
import beltaza.TransferLog;
import beltaza.ReflectionUtils;

@SuppressLint("NewApi")
public class DefaultSmsSetActivity extends LoaderFragmentActivity {

    private Context context;

    /**
     * Ties the change-default screen started in requestDefaultSms to the result handled in
     * onActivityResult.
     */
    private final int defaultSmsRequestCode = 110;

    /**
     * Starts as RESULT_CANCELED, so the first positive click opens the change screen; afterwards
     * it holds the result of the last change-default screen.
     */
    private int lastResultCode;
    private String savedPackage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;

        TransferLog.logInfo("SMS_CK", "DefaultSmsSetActivity checkOp=");

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        lastResultCode = Activity.RESULT_CANCELED;
        try {
            // A failure while reading the extra is treated like a missing extra, which makes
            // onCreate finish.
            savedPackage = getIntent().getStringExtra("savedSmsApp");
        } catch (Exception ignored) {
            // can not get intent extra
            savedPackage = null;
        }

        if (!TextUtils.isEmpty(savedPackage)) {
            if (!isDefaultSmsPackage(savedPackage)) {
                showSetDefaultDialog();
            } else {
                finish();
            }
        } else {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (defaultSmsRequestCode == requestCode) {
            // choose defaultSms dialog
            lastResultCode = resultCode;
            if (resultCode == Activity.RESULT_CANCELED) {
                showSetDefaultDialog();
            } else if (Activity.RESULT_OK == resultCode) {
                DefaultSmsAppHelper.saveDefaultSmsPackage(context, "");
                finish();
            }
        }
    }

    private void showSetDefaultDialog() {
        final QKAlertDialog.Builder builder = new QKAlertDialog.Builder(this);
        builder.setMessage(getString(R.string.restore_sms_guide_set_default_sms_msg2));
        builder.setPositiveButton(R.string.goto_set, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            	try
                {
                    // Calls Telephony.Sms.getDefaultSmsPackage statically by reflection; any
                    // failure is ignored and falls through to the result check below.
                    String mDefaultPackage = (String) ReflectionUtils.findDeclaredMethod(Telephony.Sms.class,
                            "getDefaultSmsPackage", new Class[] {
                                Context.class
                    }).invoke(null, DefaultSmsSetActivity.this);
                    if (TextUtils.equals(mDefaultPackage, savedPackage)) {
                        // 已经设置成功
                        finish();
                    }
                }
                catch (Exception ignored) {
                }
                // With the initial RESULT_CANCELED this opens the change screen; after an OK
                // result it only finishes.
                if (lastResultCode == Activity.RESULT_CANCELED) {
            	    requestDefaultSms();
                } else if (lastResultCode == Activity.RESULT_OK) {
                    finish();
                }
            }
        });
        builder.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The negative button only replaces the dialog with a fresh copy of itself.
                showSetDefaultDialog();
            }
        });
        QKAlertDialog dialog = builder.create();
        // Outside taps are ignored, and a back-press cancel goes to onCancel, which also re-shows
        // the dialog.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                showSetDefaultDialog();
            }
        });
        dialog.show();
    }

    private void requestDefaultSms() {
        Intent mIntent = new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
        mIntent.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, savedPackage);
        startActivityForResult(mIntent, defaultSmsRequestCode);
    }

    private boolean isDefaultSmsPackage(String savedPackage) {
        try {
            Method getDefaultSmsPackage = ReflectionUtils.findDeclaredMethod(
                    Telephony.Sms.class, "getDefaultSmsPackage",
                    new Class[] {
                            Context.class
                    });

            String defaultPkg = (String) getDefaultSmsPackage.invoke(null, this);
            // Comparison ignores case, unlike the TextUtils.equals check in the positive button.
            // When no default SMS app is set, defaultPkg is null, and the resulting
            // NullPointerException is caught below, so the method returns false.
            if (defaultPkg.equalsIgnoreCase(savedPackage)) {
                return true;
            }
        } catch (IllegalArgumentException e) {
            TransferLog.logInfo("DefaultSmsSetActiviy",
                    "[isSetSuccess][IllegalArgumentException]" + e);
        } catch (IllegalAccessException e) {
            TransferLog.logInfo("DefaultSmsSetActiviy", "[isSetSuccess][IllegalAccessException]"
                    + e);
        } catch (InvocationTargetException e) {
            TransferLog.logInfo("DefaultSmsSetActiviy", "[isSetSuccess][InvocationTargetException]"
                    + e);
        } catch (Exception e) {
            TransferLog.logInfo("DefaultSmsSetActiviy", "[isSetSuccess][Exception]" + e);
        }
        return false;
    }
}
