package beltaza;

import android.content.Context;
import android.os.Environment;
import android.provider.Settings;

import java.io.File;

/**
 * Storage roots of this device.
 */
public class AppPaths {

    public static String getExternalRootPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /**
     * Root of the first removable volume (an SD card), or null when there is none.
     */
    public static String getSecondaryStoragePath() {
        Context context = AppContext.getContext();
        if (context == null) {
            return null;
        }
        File[] dirs = context.getExternalFilesDirs(null);
        for (int i = 1; i < dirs.length; i++) {
            if (dirs[i] != null) {
                String path = dirs[i].getAbsolutePath();
                int end = path.indexOf("/Android/data/");
                return end > 0 ? path.substring(0, end) : path;
            }
        }
        return null;
    }

    /**
     * This device's Android id, the same on every start.
     */
    public static String getDeviceKey() {
        return Settings.Secure.getString(AppContext.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
