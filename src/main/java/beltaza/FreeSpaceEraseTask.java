package beltaza;

import android.os.AsyncTask;
import android.os.Handler;

import com.qihoo360.transfer.sdk.util.util.EraseFileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Overwrites the free space of the mounted SD card volumes, so that files deleted before can't be
 * recovered: fills each volume's available space with a fill file, then removes it. It stops when
 * cancelled or once TransferSettings.eraseEndTime milliseconds have passed. Progress goes to the
 * listener through the given handler.
 */
public class FreeSpaceEraseTask extends AsyncTask<Void, Void, Boolean> {
    private static final int BUFFER_SIZE = 64 * 1024;

    private Handler handler;
    private EraseProgressListener listener;
    private long totalSize = 0;
    private long erasedSize = 0;
    private int lastPercent = -1;

    public FreeSpaceEraseTask(Handler handler) {
        this.handler = handler;
    }

    public void setListener(EraseProgressListener listener) {
        this.listener = listener;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public long getRemainingSize() {
        return totalSize - erasedSize;
    }

    public void cancelErase() {
        cancel(false);
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        List<StorageUtils.StorageVolume> volumes = new ArrayList<StorageUtils.StorageVolume>();
        for (StorageUtils.StorageVolume volume : StorageUtils.getStorageVolumes(AppContext.getContext(), false)) {
            if ("mounted".equals(volume.state) && ("SDCARD".equals(volume.type) || "SDCARD_EXT".equals(volume.type))
                    && volume.availableSize > 0) {
                volumes.add(volume);
                totalSize += volume.availableSize;
            }
        }
        EraseFileUtil.setTotalBytes(totalSize);
        long endTime = System.currentTimeMillis() + TransferSettings.getInstance().eraseEndTime;
        byte[] buffer = new byte[BUFFER_SIZE];
        new Random().nextBytes(buffer);
        for (StorageUtils.StorageVolume volume : volumes) {
            File fill = new File(volume.path, ".erase_fill");
            try (FileOutputStream out = new FileOutputStream(fill)) {
                long written = 0;
                while (written < volume.availableSize && !isCancelled() && System.currentTimeMillis() < endTime) {
                    int length = (int) Math.min(BUFFER_SIZE, volume.availableSize - written);
                    out.write(buffer, 0, length);
                    written += length;
                    erasedSize += length;
                    int percent = EraseFileUtil.computeProgress(erasedSize, 0);
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        postProgress(percent);
                    }
                }
                out.getFD().sync();
            } catch (IOException e) {
                // the volume is full
                TransferLog.logInfo("TASK", "FreeSpaceEraseTask " + e);
            } finally {
                fill.delete();
            }
        }
        return !isCancelled();
    }

    private void postProgress(final int percent) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onProgress(percent);
                }
            }
        });
    }

    @Override
    protected void onPostExecute(Boolean finished) {
        if (listener != null) {
            listener.onFinish(true);
        }
    }

    @Override
    protected void onCancelled(Boolean finished) {
        if (listener != null) {
            listener.onTaskCancelled();
        }
    }
}
