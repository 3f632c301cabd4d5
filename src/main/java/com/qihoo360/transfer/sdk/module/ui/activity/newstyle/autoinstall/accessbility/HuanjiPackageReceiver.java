package com.qihoo360.transfer.sdk.module.ui.activity.newstyle.autoinstall.accessbility;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import beltaza.AppContext;
import beltaza.AppPackageManager;
import beltaza.PackageUtil;

/**
 * Receives package added, replaced and removed broadcasts and takes the package name from the
 * intent data. It forwards a Bundle to AppPackageManager holding a status code (0 added, 1
 * replaced, 2 removed), the package name and its current version code. Broadcasts about this app
 * itself are ignored, as are ones without an action or data and every broadcast once AppContext
 * reports stopped. Any exception is logged, not rethrown.
 */
public class HuanjiPackageReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, final Intent intent) {
        if (AppContext.isStopped())
            return;
        if (intent == null ||
                intent.getAction() == null || intent.getAction().length() <= 0)
            return;

        try {
            String action = intent.getAction();
            String data = intent.getDataString();

            if (TextUtils.isEmpty(data)) {
                return;
            }
            // Data strings look like "package:com.example.app", and everything after the first
            // colon gives "com.example.app"; a string with no colon is kept whole, because indexOf
            // returns -1 and -1 + 1 = 0.
            String packageName = data.substring(data.indexOf(':') + 1);

            if (context.getPackageName().equals(packageName)) {
                return;
            }

            // Any other action leaves -1, which matches no case below, so nothing is sent.
            int actionCode = -1;
            switch (action) {
                case Intent.ACTION_PACKAGE_ADDED:
                    actionCode = 0;
                    break;
                case Intent.ACTION_PACKAGE_REPLACED:
                    actionCode = 1;
                    break;
                case Intent.ACTION_PACKAGE_REMOVED:
                    actionCode = 2;
                    break;
            }

            switch (actionCode) {
                case 0:
                    sendPackageStatus(0, packageName, intent, data);
                    break;
                case 1:
                    sendPackageStatus(1, packageName, intent, data);
                    break;
                case 2:
                    sendPackageStatus(2, packageName, intent, data);
                    break;
            }
        } catch (Exception e) {
            Log.e("HuanjiPackageReceiver", "[onReceive][Exception]" + e);
        }
    }

    private void sendPackageStatus(final int state, String packageName, final Intent intent, final String dataExtra) {
        PackageInfo packageInfo = PackageUtil.getPackageInfo(AppContext.getContext(), packageName, 0);
        Bundle data = new Bundle();
        data.putInt("key_status", state);
        data.putString("key_pkg", packageName);
        // -1 marks a package for which PackageUtil returned no PackageInfo.
        data.putInt("key_ver_code", (packageInfo != null ? packageInfo.versionCode : -1));
        AppPackageManager.getInstance().onResult(data);
    }
}
