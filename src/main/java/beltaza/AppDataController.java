package beltaza;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Backs up an app's data into "<package>.tar" in the data backup folder, which RecoverHelper looks
 * for next to the APK.
 */
public class AppDataController {

    public static String getDataBackupDir() {
        final File dir = new File(StorageManager2.getDataDir(), "appdata");
        dir.mkdirs();
        return dir.getPath();
    }

    /**
     * Bytes under /data/data/<package>, read with root; 0 without it.
     */
    public static long getPackageDataSize(String packageName) {
        final String out = ShellUtil.runSuCommand("du -s -k /data/data/" + packageName);
        final String[] fields = out.trim().split("\\s+");
        final long kilobytes = CommonUtils.parseLongSafe(fields[0]);
        return kilobytes > 0 ? kilobytes * 1024 : 0;
    }

    /**
     * Without root: the app's files under Android/data. Returns the archive's path, "" on failure.
     */
    public static String backupAppToSdcard(Context context, String packageName) {
        final File source = new File(Environment.getExternalStorageDirectory(), "Android/data/" + packageName);
        return tar(source.getPath(), packageName, false);
    }

    public static String backupDataWithRoot(String packageName) {
        return tar("/data/data/" + packageName, packageName, true);
    }

    private static String tar(String source, String packageName, boolean root) {
        final File archive = new File(getDataBackupDir(), packageName + ".tar");
        final String command = "tar -cf " + archive.getPath() + " " + source;
        try {
            if (root) {
                ShellUtil.runSuCommand(command);
            } else {
                Runtime.getRuntime().exec(command).waitFor();
            }
        } catch (Exception e) {
            TransferLog.logException("AppDataController", command, e);
        }
        return archive.length() > 0 ? archive.getPath() : "";
    }
}
