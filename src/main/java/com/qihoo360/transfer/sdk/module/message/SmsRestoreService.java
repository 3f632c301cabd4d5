/*
 * Opens a default-SMS restore screen in response to a single start action. onStartCommand looks
 * for the cancel action and reads the savedSmsApp package from the intent. When that package is
 * present, it calls launchDefaultSmsSet, which starts the defaultSmsSet action in a new task and
 * passes along the same savedSmsApp extra that DefaultSmsSetActivity reads.
 */
package com.qihoo360.transfer.sdk.module.message;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.qihoo360.i.s.LoaderService;

public class SmsRestoreService extends LoaderService {
    private Context context;
    private boolean restoreStarted = false;

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Any exception while handling the intent is dropped, so the superclass call is still
        // reached.
        try {
            if (intent != null
                    && "com.qihoo360.transfer.sms.cancel.default.smsreceive".equals(intent
                            .getAction())) {
                String defaultSmsApp = intent.getStringExtra("savedSmsApp");
                if (!TextUtils.isEmpty(defaultSmsApp)) {
                    // 弹出设置默认短信界面
                    launchDefaultSmsSet(defaultSmsApp);
                }
            }
        } catch (Exception ignored) {

        }

        return super.onStartCommand(intent, flags, startId);
    }

    private void launchDefaultSmsSet(String pkg) {
        if (!TextUtils.isEmpty(pkg)) {
            Intent defaultSmsSetIntent = new Intent(
                    "com.qihoo360.transfer.intent.action.defaultSmsSet");
            defaultSmsSetIntent.putExtra("savedSmsApp", pkg);
            // NEW_TASK is required because a service context has no task to start the activity in.
            defaultSmsSetIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(defaultSmsSetIntent);
        }
    }
}
