/*
 * Service with no behaviour of its own; onBind returns null, so clients cannot bind.
 */
package com.qihoo360.transfer.sdk.module.message;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class HeadlessSmsSendService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

}
