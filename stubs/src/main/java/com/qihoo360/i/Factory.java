/*
 * Stand-in for the host plug-in framework's Factory: the host's binder services and the
 * activities of other plug-ins. There is no host here, so no service is found and another
 * plug-in's activity starts only where this device has it.
 */
package com.qihoo360.i;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public class Factory {

    /** The host's binder service named by plug-in and interface; none without a host. */
    public static IBinder query(String plugin, String binderName) {
        return null;
    }

    /** Starts the plug-in's activity by its component; false when the device has no such activity. */
    public static boolean startActivity(Context context, Intent intent, String plugin, String activity, int process) {
        try {
            intent.setClassName(plugin, activity);
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
