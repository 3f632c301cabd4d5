/*
 * Asks the user to make the package from the pkg extra the default SMS app, and reports the
 * outcome in a local broadcast. onCreate skips the prompt when MountUtils.is360UI() is true and
 * checkOp(15) returns MODE_ALLOWED. Otherwise it shows a dialog whose button calls
 * startDefaultSmsChange to open the system change-default screen. The skip path and
 * onActivityResult both send the sms.user.result broadcast with a user_choose flag and then
 * finish. On the skip path, and on an OK result, the default_pkg extra is first stored through
 * saveDefaultSmsPackage.
 */
package com.qihoo360.transfer.sdk.module.message;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.provider.Telephony;
import android.view.Window;

import com.qihoo360.i.a.LoaderFragmentActivity;
import com.qihoo360.transfer.R;
import com.qiku.android.app.QKAlertDialog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import beltaza.DefaultSmsAppHelper;
import beltaza.TransferLog;
import beltaza.MountUtils;
import android.support.v4.content.LocalBroadcastManager;

public class SmsSetActivity extends LoaderFragmentActivity {

	private String requestedPkg;// recover's pkg
	private String defaultPkg;//default sms pkg
	
	private final int setDefaultRequestCode = 111;
	
	   
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TransferLog.logInfo("SMS_CK","SmsSetActivity");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        requestedPkg = getIntent().getStringExtra("pkg");
        defaultPkg = getIntent().getStringExtra("default_pkg");

        // checkOp returns -1 after a reflection failure, which never equals MODE_ALLOWED (0), so a
        // failure leads to the dialog.
        if (MountUtils.is360UI() && checkOp(15)== AppOpsManager.MODE_ALLOWED) {


			DefaultSmsAppHelper.saveDefaultSmsPackage(this, defaultPkg);
			Intent intent = new Intent("com.qihoo360.transfer.sms.user.result");
            intent.putExtra("user_choose", true);
            // Being local, the broadcast reaches only receivers registered through
            // LocalBroadcastManager in this process.
            LocalBroadcastManager.getInstance(SmsSetActivity.this).sendBroadcast(intent);
            finish();
		} else {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			QKAlertDialog.Builder builder = new QKAlertDialog.Builder(this);
			builder.setTitle(getString(R.string.restore_sms_guide_set_default_sms_title));
			builder.setMessage(getString(R.string.restore_sms_guide_set_default_sms_msg));
			builder.setPositiveButton(R.string.goto_set, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					startDefaultSmsChange();
				}
			});
			QKAlertDialog dialog = builder.create();
			dialog.setCanceledOnTouchOutside(false);
			// A back-press cancel only dismisses the dialog; the result broadcast is sent only
			// from onActivityResult, after startDefaultSmsChange.
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {

				}
			});
			dialog.show();
		}
    }

    @SuppressLint("NewApi")
	private int checkOp(int op){
    	   TransferLog.logInfo("SMS_CK","checkOp="+op);
    	   AppOpsManager appOpsMgr = (AppOpsManager)getSystemService(Context.APP_OPS_SERVICE);   
    	   try {  
    	        // Invokes AppOpsManager.checkOp(op, uid, package) by reflection; it returns a
    	        // MODE_* value. Outside a binder call, Binder.getCallingUid returns this process's
    	        // own uid.
    	        Method lMethod = AppOpsManager.class.getDeclaredMethod("checkOp", new Class[]{int.class,int.class, String.class});   
    	        TransferLog.logInfo("SMS_CK","lMethod="+lMethod.toString());
    	        int mode = (Integer) lMethod.invoke(appOpsMgr, op, Binder.getCallingUid(), getPackageName());   
    	        return mode;
    	    } catch (NoSuchMethodException e) {   
    	        e.printStackTrace();   
    	        TransferLog.logInfo("SMS_CK","NoSuchMethodException="+e.getMessage());
    	    } catch (IllegalAccessException e) {   
    	        e.printStackTrace();   
    	        TransferLog.logInfo("SMS_CK","IllegalAccessException="+e.getMessage());

    	    } catch (IllegalArgumentException e) {   
    	        e.printStackTrace();   
    	        TransferLog.logInfo("SMS_CK","IllegalArgumentException="+e.getMessage());

    	    } catch (InvocationTargetException e) {   
    	        e.printStackTrace();   
    	        TransferLog.logInfo("SMS_CK","InvocationTargetException="+e.getMessage());

    	    }
    	    // Reached only after one of the four caught reflection failures; other exceptions
    	    // propagate to onCreate.
    	    return -1;
    	}
  
	private void startDefaultSmsChange() {
		Intent intent = new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
		intent.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, requestedPkg);
		startActivityForResult(intent, setDefaultRequestCode);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (setDefaultRequestCode == requestCode) {

			// The first test is implied by the second, so only RESULT_OK stores default_pkg.
			if (resultCode != Activity.RESULT_CANCELED && Activity.RESULT_OK == resultCode) {
				DefaultSmsAppHelper.saveDefaultSmsPackage(SmsSetActivity.this, defaultPkg);
			}
			Intent intent = new Intent("com.qihoo360.transfer.sms.user.result");
			// user_choose is true only for RESULT_OK; any other result, cancel included, reports
			// false.
			intent.putExtra("user_choose", Activity.RESULT_OK == resultCode);
			LocalBroadcastManager.getInstance(SmsSetActivity.this).sendBroadcast(intent);
			finish();
		}
	}

}
