package beltaza;

import android.app.WallpaperManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

/**
 * Applies a received wallpaper image.
 */
public class WallpaperHelper {

    /**
     * Returns false when the file cannot be read or the wallpaper service refuses it.
     */
    public static boolean setWallpaper(File file) {
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            WallpaperManager.getInstance(AppContext.getContext()).setStream(in);
            return true;
        } catch (Exception e) {
            TransferLog.logException("WallpaperHelper", "setWallpaper " + file, e);
            return false;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
        }
    }
}
