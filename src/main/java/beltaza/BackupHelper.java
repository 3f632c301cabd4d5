package beltaza;

import java.io.File;

/**
 * Whether the settings of the old phone can be backed up here.
 */
public class BackupHelper {

    /**
     * True when a Wi-Fi backup file has been made.
     */
    public static boolean isBackupAvailable() {
        final File file = StorageManager2.getWifiConfFile();
        return file != null && file.length() > 0;
    }

    public static boolean isRootBackupEnabled() {
        return WifiHelper.isRootBackupEnabled();
    }
}
