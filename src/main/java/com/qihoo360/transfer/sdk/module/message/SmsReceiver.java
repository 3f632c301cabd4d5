/*
 * Broadcast receiver that takes no action on any intent it receives.
 */
package com.qihoo360.transfer.sdk.module.message;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class SmsReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

    }

}
