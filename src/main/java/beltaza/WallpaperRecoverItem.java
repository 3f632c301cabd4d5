/*
 * "Wallpaper" recover session that applies each given image in turn through WallpaperHelper. It
 * reports percent progress to the listener after each file and once more at 100. Its status counts
 * the wallpaper entries in the settings data source.
 */
package beltaza;

import android.content.Context;

import com.qihoo360.transfer.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class WallpaperRecoverItem implements SendController.SendSession {

    private Context context;
    private String message = "";
    private boolean applied = false;

    public WallpaperRecoverItem() {
        context = AppContext.getContext();
        message = context.getResources().getString(R.string.recover_wallpaper_msg);
    }

    @Override
    public void setTaskListener(SendController.SessionListener listener) {

    }

    @Override
    public long addTaskListener(SendController.SessionListener track) {
        return 0;
    }

    @Override
    public String getPath() {
        return "Wallpaper";
    }

    @Override
    public String createTask(String path, String outPath, Object obj, SendController.SessionListener track) {
		if(context != null){
			return context.getResources().getString(R.string.send_wallpaper_msg);
		} else {
			return "";
		}
    }

    @Override
    public float getProgress() {
        return 0.5F;
    }

    @Override
    public int getStatus() {
        // A missing "wallpaper" key gives 0.
        List<NetworkItemBase> list = (List) TransferFacade.getInstance().getDataSource().getSettingItems(context).get("wallpaper");
        return list == null ? 0 : list.size();
    }

    @Override
    public boolean sendFiles(ArrayList<File> files, SendController.SessionListener listener) {
        if (files == null || files.size() == 0) {
            return false;
        }
        // Uses the same integer steps as the ringtone session: 2 files give 50, 100 and then a
        // final 100.
        int offset = 100 / files.size();
        int progress = 0;
        for (File file : files) {
            WallpaperHelper.setWallpaper(file);
            // Set after each call to setWallpaper without checking its outcome, so it only records
            // that a file was attempted.
            applied = true;
            if (DebugFlags.debugEnabled) {
                TransferLog.logWarn("REC", "还原壁纸：" + applied);
            }
            if (listener != null) {
                progress += offset;
                listener.onResult(progress, message, this);
            }
        }

        if (listener != null) {
            listener.onResult(100, message, this);
        }
        // Returns false even after applying files, so recoverAll does not count this type.
        return false;
    }

    @Override
    public long getSentBytes() {
        return 1;
    }

    @Override
    public long getTotalBytes() {
        // Reads the progress value stored in RecoverManager2 for this type.
        return RecoverManager2.getInstance().getProgress("Wallpaper");
    }
}
