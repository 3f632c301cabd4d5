package beltaza;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.Telephony;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

/**
 * Since Android 4.4 only the default SMS app may write SMS. The restore asks the user to make this
 * app the default one and keeps the package that had the role, so that it can be given back.
 */
public class DefaultSmsAppHelper {
    private static final String PREFS = "default_sms";
    private static final String KEY_SAVED_PACKAGE = "saved_package";

    public static boolean isDefaultSmsApp(Context context) {
        return TextUtils.equals(context.getPackageName(), Telephony.Sms.getDefaultSmsPackage(context));
    }

    /**
     * With ask set and this app not the default one, SmsSetActivity asks the user to make it so,
     * and the calling thread, which must not be the main one, waits for the answer that
     * UserChooseReceiver gets.
     */
    public static boolean isDefaultSmsApp(Context context, boolean ask) {
        final boolean isDefault = isDefaultSmsApp(context);
        if (isDefault || !ask) {
            return isDefault;
        }
        final Intent result = new Intent();
        final UserChooseReceiver receiver = new UserChooseReceiver(result);
        final LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(context);
        broadcasts.registerReceiver(receiver, new IntentFilter("com.qihoo360.transfer.sms.user.result"));
        try {
            synchronized (A320Selector.smslock) {
                A320Selector.isSetDefWait = true;
                final Intent intent = new Intent().setComponent(new ComponentName(context,
                        "com.qihoo360.transfer.sdk.module.message.SmsSetActivity"));
                intent.putExtra("pkg", context.getPackageName());
                intent.putExtra("default_pkg", Telephony.Sms.getDefaultSmsPackage(context));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                while (A320Selector.isSetDefWait) {
                    A320Selector.smslock.wait();
                }
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            A320Selector.isSetDefWait = false;
            broadcasts.unregisterReceiver(receiver);
        }
        return isDefaultSmsApp(context);
    }

    /**
     * The package that had the SMS role before this app, to give it back after the restore; ""
     * once it has been given back.
     */
    public static String getDefaultSmsApp(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_SAVED_PACKAGE, "");
    }

    public static void saveDefaultSmsPackage(Context context, String packageName) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY_SAVED_PACKAGE, packageName).apply();
    }
}
