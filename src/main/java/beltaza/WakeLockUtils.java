/*
 * Acquires a wake lock with no timeout, so it stays held until releaseWakeLock is called with it.
 * acquireWakeLock returns null if PowerManager is unavailable; releaseWakeLock ignores null and
 * prints any error from release.
 */
package beltaza;

import android.content.Context;
import android.os.PowerManager;

public class WakeLockUtils {

    public static PowerManager.WakeLock acquireWakeLock(int wakeType, String tag) {
        PowerManager pm = (PowerManager) AppContext.getContext().getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wl = null;
        if (pm != null) {
            wl = pm.newWakeLock(wakeType, tag);
            wl.acquire();
        }

        return wl;
    }

    public static void releaseWakeLock(PowerManager.WakeLock wl) {
        if (wl != null) {
            try {
                wl.release();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

    }
}
