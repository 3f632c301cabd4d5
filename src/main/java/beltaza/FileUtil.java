package beltaza;

import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Small file helpers; a null or empty path counts as a missing file.
 */
public class FileUtil {

    public static boolean exists(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    public static boolean isFileExists(String path) {
        return !TextUtils.isEmpty(path) && new File(path).isFile();
    }

    public static boolean deleteFile(String path) {
        return isFileExists(path) && new File(path).delete();
    }

    /**
     * Bytes of all files below dir; a plain file gives its own length.
     */
    public static long getDirSize(File dir) {
        if (dir == null || !dir.exists()) {
            return 0;
        }
        if (dir.isFile()) {
            return dir.length();
        }
        long size = 0;
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getDirSize(child);
            }
        }
        return size;
    }

    /**
     * True when a file can really be created in the directory.
     */
    public static boolean isWritableDir(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File dir = new File(path);
        if (!dir.isDirectory()) {
            return false;
        }
        File probe = new File(dir, ".write_test_" + System.nanoTime());
        try {
            return probe.createNewFile();
        } catch (IOException e) {
            return false;
        } finally {
            probe.delete();
        }
    }

    /**
     * The file's text in UTF-8, or null when it can't be read.
     */
    public static String readString(File file) {
        if (file == null || !file.isFile()) {
            return null;
        }
        return FileUtils2.readFileToString(file, "UTF-8");
    }

    /**
     * Replaces the file's text; its folder is made when missing.
     */
    public static boolean writeString(File file, String content) {
        FileOutputStream out = null;
        try {
            File dir = file.getParentFile();
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            out = new FileOutputStream(file);
            out.write(content.getBytes("UTF-8"));
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
        }
    }
}
