/*
 * Static checks on file-system paths: creating a directory on demand, and testing whether a file
 * exists, is non-empty and lies outside /data/data.
 */
package beltaza;

import android.text.TextUtils;

import java.io.File;

public class FileUtils {

    public static final String LOG_DIR = "sampleapp" +File.separator+ "log";

    /**
     * Returns false for an empty path and the result of mkdirs when the path is missing. It
     * returns true when something already exists there, even a regular file.
     */
    public static boolean ensureDirectory(String file) {
        try {

            if(TextUtils.isEmpty(file))
                return false;

            File dir = new File(file);

            if(!dir.exists()) {
                return dir.mkdirs();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return true;
    }

    public static boolean isValidFile(File file) {
        boolean isvalid = true;
        try {
            if(file != null && file.exists() && !file.isDirectory() && file.length() != 0)  {
                file.getName();
            } else {
                isvalid = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            isvalid = false;
        }
        return isvalid;
    }

    /**
     * A file that fails isValidFile, including null, counts as external. Only a valid file under
     * /data/data, or an exception, gives false.
     */
    public static boolean isExternalFile(File file) {
        boolean isExternal = true;
        if(isValidFile(file)) {
            try {
                String absolutePath = file.getAbsolutePath().toString();
                if(absolutePath.startsWith("/data/data")) {
                    isExternal = false;
                }

            } catch (Exception e) {

                TransferLog.logInfo("isValidFileWithImg", "[Exception]" + e);
                isExternal = false;
            }
        }

        return isExternal;
    }
}
