package beltaza;

import android.content.Context;
import android.media.RingtoneManager;
import android.net.Uri;

import java.lang.reflect.Method;

/**
 * Sets the ringtone on dual-SIM ROMs, whose RingtoneManager keeps one ringtone per SIM slot.
 */
public class RingtoneSetter {

    /**
     * Gives both slots the sound through the ROM's setActualRingtoneUriBySubId, the setter that
     * goes with the getActualRingtoneUriBySubId AudioRingtones reads; without it the single
     * system ringtone is set.
     */
    public static void setRingtone(Context context, Uri uri) {
        final RingtoneManager manager = new RingtoneManager(context);
        try {
            final Method method = manager.getClass().getMethod("setActualRingtoneUriBySubId", Context.class,
                    int.class, Uri.class);
            for (int slot = 0; slot < 2; slot++) {
                method.invoke(manager, context, slot, uri);
            }
        } catch (Exception e) {
            TransferLog.logDebug("RingtoneSetter", "[setRingtone] no per-SIM setter: " + e);
            RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, uri);
        }
    }
}
