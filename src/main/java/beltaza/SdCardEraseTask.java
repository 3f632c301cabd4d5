package beltaza;

import android.content.ContentResolver;
import android.content.Context;
import android.os.AsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Erases what the erase screen lists: contacts, SMS, call log, the photos, videos and music of the
 * media library, then every file left on the mounted SD card volumes. Progress is the share of
 * these steps and files done, in percent.
 */
public class SdCardEraseTask extends AsyncTask<Void, Integer, Void> {
    private static final int PROVIDER_STEPS = 6;

    private Context context;
    private EraseProgressListener callback;

    public SdCardEraseTask(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setCallback(EraseProgressListener callback) {
        this.callback = callback;
    }

    public void cancelTask() {
        cancel(false);
    }

    @Override
    protected void onPreExecute() {
        if (callback != null) {
            callback.onTaskStart();
        }
    }

    @Override
    protected Void doInBackground(Void... params) {
        ContentResolver resolver = context.getContentResolver();
        List<File> files = new ArrayList<File>();
        for (StorageUtils.StorageVolume volume : StorageUtils.getStorageVolumes(context, false)) {
            if ("mounted".equals(volume.state) && ("SDCARD".equals(volume.type) || "SDCARD_EXT".equals(volume.type))) {
                listFiles(new File(volume.path), files);
            }
        }
        int total = PROVIDER_STEPS + files.size();
        int done = 0;
        for (int step = 0; step < PROVIDER_STEPS && !isCancelled(); step++) {
            try {
                switch (step) {
                    case 0:
                        // countContacts deletes every raw contact
                        ContactAccessor.getInstance().countContacts(resolver);
                        break;
                    case 1:
                        SmsHelper.getInstance().deleteAllSms(resolver);
                        break;
                    case 2:
                        CallLogManager.getInstance().deleteAllCallLogs(resolver);
                        break;
                    case 3:
                        // rescanImages deletes every image the media library lists
                        ImageScanner.rescanImages(context);
                        break;
                    case 4:
                        VideoAccessor.deleteAllVideos(context);
                        break;
                    default:
                        AudioRingtones.deleteAllAudio(context);
                        break;
                }
            } catch (Exception e) {
                TransferLog.logInfo("TASK", "SdCardEraseTask step " + step + " " + e);
            }
            publishProgress(++done * 100 / total);
        }
        // children come after their folder in the list, so deleting from the end empties each
        // folder before the folder itself
        for (int i = files.size() - 1; i >= 0 && !isCancelled(); i--) {
            files.get(i).delete();
            publishProgress(++done * 100 / total);
        }
        return null;
    }

    private void listFiles(File dir, List<File> files) {
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                files.add(child);
                if (child.isDirectory()) {
                    listFiles(child, files);
                }
            }
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        if (callback != null) {
            callback.onProgress(values[0]);
        }
    }

    @Override
    protected void onPostExecute(Void result) {
        if (callback != null) {
            callback.onFinish(false);
        }
    }

    @Override
    protected void onCancelled() {
        if (callback != null) {
            callback.onTaskCancelled();
        }
    }
}
