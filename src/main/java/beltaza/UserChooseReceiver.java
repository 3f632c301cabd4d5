package beltaza;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives a broadcast carrying the "user_choose" boolean extra, false when absent. It stores the
 * value in TransferSettings and in the held result intent, then wakes a thread waiting on
 * A320Selector.smslock.
 */
final class UserChooseReceiver extends BroadcastReceiver {
    final Intent resultIntent;

    UserChooseReceiver(Intent intent) {
        super();
        this.resultIntent = intent;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean userChoose = intent.getBooleanExtra("user_choose", false);
        TransferSettings.getInstance().userChoose = userChoose;
        this.resultIntent.putExtra("user_choose", userChoose);
        TransferLog.logInfo("WORK", "getBooleanExtra = " + userChoose + "  time = " + System.currentTimeMillis());
        // notify must be called while holding the lock, and it wakes one waiter; isSetDefWait is
        // cleared under the same lock.
        synchronized (A320Selector.smslock) {
            A320Selector.smslock.notify();
            A320Selector.isSetDefWait = false;
        }
    }
}
