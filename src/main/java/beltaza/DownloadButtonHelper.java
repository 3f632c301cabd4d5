package beltaza;

import android.content.Context;
import android.graphics.Color;
import android.text.format.Formatter;
import android.view.View;
import android.widget.TextView;

import com.qihoo.modulation.download.view.button.CircularProgressButton;
import com.qihoo.modulation.download.view.progress.DownloadProgressBar;
import com.qihoo.product.ApkResInfo;

/**
 * Shows a DownloadTask on a card's button, progress bar and texts. Task status: 190 waiting, 192
 * running, 193 paused, 200 done, an error code otherwise.
 */
public class DownloadButtonHelper {

    /**
     * Waiting, running or paused.
     */
    public static boolean isDownloading(DownloadTask task) {
        return task != null && (task.status == 190 || task.status == 192 || task.status == 193);
    }

    public static int getProgress(DownloadTask task) {
        if (task == null || task.size <= 0) {
            return 0;
        }
        return (int) Math.min(100, task.curSize * 100 / task.size);
    }

    /**
     * Before any download: open (102) when the app is installed in this version or newer, else
     * idle (-1).
     */
    public static void updateButtonByApk(CircularProgressButton button, ApkResInfo resInfo, int progressStatus) {
        boolean installed = resInfo != null
                && AppPackageManager.getInstance().isPackageUpToDate(resInfo.packageName, resInfo.versionCode);
        button.setProgressImmediate(installed ? 102 : -1, progressStatus);
    }

    /**
     * The button's codes: -3 waiting, 0-99 progress, 104 paused, 100 done, -2 failed, -1 idle.
     */
    public static void updateButtonByTask(CircularProgressButton button, DownloadTask task, int progressStatus) {
        int progress;
        if (task == null) {
            progress = -1;
        } else if (task.status == 190) {
            progress = -3;
        } else if (task.status == 192) {
            progress = Math.min(99, getProgress(task));
        } else if (task.status == 193) {
            progress = 104;
        } else if (MediaPaths.isSuccessCode(task.status)) {
            progress = 100;
        } else if (MediaPaths.isErrorCode(task.status)) {
            progress = -2;
        } else {
            progress = -1;
        }
        button.setProgressImmediate(progress, progressStatus);
    }

    /**
     * Green while running, grey while waiting or paused.
     */
    public static void updateProgressBar(Context context, DownloadTask task, DownloadProgressBar progressBar) {
        progressBar.setProgressColor(task.status == 192 ? Color.parseColor("#14BE3C") : Color.parseColor("#BBBBBB"));
    }

    /**
     * "1.2 MB/3.4 MB" on the left, the speed (or the state) on the right.
     */
    public static void updateSizeAndSpeed(Context context, TextView sizeView, TextView speedView, DownloadTask task) {
        String total = task.size > 0 ? Formatter.formatFileSize(context, task.size) : "--";
        sizeView.setText(Formatter.formatFileSize(context, task.curSize) + "/" + total);
        if (task.status == 192) {
            speedView.setText(Formatter.formatFileSize(context, (long) task.speed) + "/s");
        } else {
            speedView.setText(stateText(task));
        }
    }

    /**
     * While downloading: the state on the left and what a tap does on the right, in place of the
     * description and the bar after it.
     */
    public static void updateActionTexts(Context context, DownloadTask task, TextView mainText,
                                         TextView leftAction, TextView rightAction, View afterAction) {
        if (mainText != null) {
            mainText.setVisibility(View.INVISIBLE);
        }
        if (afterAction != null) {
            afterAction.setVisibility(View.GONE);
        }
        if (leftAction != null) {
            leftAction.setVisibility(View.VISIBLE);
            leftAction.setText(stateText(task));
        }
        if (rightAction != null) {
            rightAction.setVisibility(View.VISIBLE);
            rightAction.setText(task.status == 193 ? "继续" : "暂停");
        }
    }

    private static String stateText(DownloadTask task) {
        if (task.status == 190) {
            return "等待中";
        } else if (task.status == 193) {
            return "已暂停";
        }
        return "下载中";
    }
}
