package beltaza;

import android.content.Context;
import android.media.RingtoneManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads which sounds the phone uses now.
 */
public class RingtoneReader {

    /**
     * The current ringtone and notification sound, the two kinds AudioRingtones.setRingtone sets;
     * a kind without a sound file is left out.
     */
    public static List<BackupEntry> getRingtones() {
        final Context context = AppContext.getContext();
        final List<BackupEntry> entries = new ArrayList<BackupEntry>();
        for (int type : new int[]{RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION}) {
            final AudioItem item = AudioRingtones.getRingtone(context, type);
            if (item != null && item.getPath() != null) {
                entries.add(new BackupEntry(item.getPath(), type));
            }
        }
        return entries;
    }
}
