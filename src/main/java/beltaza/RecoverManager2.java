/*
 * Singleton coordinator of a restore run. It keeps registered recover sessions by tag and collects
 * restored file paths grouped by type. recoverAll hands each type's file list to the session that
 * StorageManager2 reports for that type. As the session listener, it turns each session's percent
 * reports into an overall progress value on the RecoverManager set through setProgressTracker.
 * clearAll resets every collection and drops the tracker.
 */
package beltaza;

import android.text.TextUtils;

import com.qihoo360.transfer.sdk.util.util.MimeTypeUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class RecoverManager2 implements SendController, SendController.SessionListener {

    //recover items 恢复界面的选项列表，key：item的标识；value：item的恢复接口
    private ConcurrentHashMap<String, SendController.SendSession> itemMap = new ConcurrentHashMap<String, SendController.SendSession>();
    /**
     * Kept in step with itemMap so iteration follows registration order; addItem and removeItem
     * update both collections together.
     */
    private ArrayList<SendController.SendSession> itemList = new ArrayList<SendController.SendSession>();
    //recovered files ：key：Type; value:<Recover Record list>
    private CacheMap<String, List<RecoverRecord>> fileEntries = new CacheMap<String, List<RecoverRecord>>();
    /**
     * Maps a type to the records added through the add* methods; recoverAll and getFiles read it.
     */
    private CacheMap<String, List<RecoverRecord>> filesByType = new CacheMap<String, List<RecoverRecord>>();
    private CacheMap<String, Integer> progressMap = new CacheMap<String, Integer>();
    private CacheMap<String, Integer> countMap = new CacheMap<String, Integer>();
    private RecoverManager progressTracker = null;

    private static RecoverManager2 instance = null;

    public static synchronized RecoverManager2 getInstance() {
        if (instance != null) {
            return instance;
        }
        instance = new RecoverManager2();
        return instance;
    }

    public SendController.SendSession getItem(String tag) {
        if (itemMap.containsKey(tag)) {
            return itemMap.get(tag);
        }

        return null;
    }

    /**
     * The session's getPath result is its tag, so registering a second session with the same tag
     * replaces the first.
     */
    public void register(SendController.SendSession item) {
        String tag = item.getPath();
        addItem(tag, item);
    }

    public void unregister(String tag) {
        removeItem(tag);
    }

    public boolean hasItem(String tag) {
        SendController.SendSession item = findItem(tag);
        return item != null;
    }

    /**
     * Returns the session's getStatus; the ringtone, wallpaper and wifi sessions compute it as the
     * size of their setting-item list.
     */
    public int getItemCount(String tag) {
        SendController.SendSession item = findItem(tag);
        if (item == null) {
            return 0;
        }

        return item.getStatus();
    }

    /**
     * A file whose type StorageManager2 cannot name is dropped; the stored path is the resolved
     * file's path, not the argument.
     */
    public void addFile(String path) {
        String type = StorageManager2.getTypeByPath(path);
        if (!TextUtils.isEmpty(type)) {
            addFileEntry(StorageManager2.resolveFile(path).getPath(), type, null);
        }
    }

    public void addRingtone(String path) {
        addFileEntry(StorageManager2.resolveFile(path).getPath(), "Ringtone", null);
    }

    public void addWallpaper(String path) {
        addFileEntry(StorageManager2.resolveFile(path).getPath(), "Wallpaper", null);
    }

    public void addWifiFile(String path) {
        addFileEntry(StorageManager2.resolveFile(path).getPath(), "Wifi", null);
    }

    /**
     * Returns how many types were sent successfully and skips a type with no session; for example,
     * three types whose sessions return true, false and true give 2.
     */
    public int recoverAll() {
        int status = 0;
        boolean result = true;
        for (String type : filesByType.keySet()) {
            // toFileList keeps record order, so the session gets files in the order they were
            // added.
            ArrayList<File> array = toFileList(filesByType.get(type));
            SendController.SendSession item = StorageManager2.getActiveHandler(type);
            if (item != null) {
                // Passes this manager as the listener, so each session's progress reports arrive
                // in onResult.
                boolean ret = item.sendFiles(array, this);
                result = result & ret;
                if (ret) {
                    status++;
                }
            }
        }
        return status;
    }

    /**
     * Sums what each registered session's addTaskListener returns, in list order; each session
     * class shown returns 0.
     */
    public long getTotalSize() {
        long size = 0;

        for (SendController.SendSession item : itemList) {
            long value = item.addTaskListener(this);
            size += value;
        }

        return size;
    }

    public void prepareAll() {
        for (SendController.SendSession item : itemList) {
            item.setTaskListener(this);
        }
    }

    public List<RecoverRecord> getFiles(String type) {
        if (filesByType != null) {
            return filesByType.get(type);
        }
        return null;
    }

    public int getFileCount(String type) {
        List<RecoverRecord> files = getFiles(type);
        if (files != null) {
            return files.size();
        }
        return 0;
    }

    public int getCount(String type) {
        Integer count = countMap.get(type);
        return count == null ? 0 : count;
    }

    /**
     * Replaces any value already stored for the type.
     */
    public void setProgress(String type, int size) {
        if (progressMap.containsKey(type)) {
            progressMap.remove(type);
        }
        progressMap.put(type, size);
    }

    public int getProgress(String type) {
        Integer size = progressMap.get(type);
        return size == null ? 0 : size;
    }

    @Override
    public void onResult(long status, String message, SendController.SendSession item) {
        // Without a tracker or its listener, reports are dropped.
        if (progressTracker == null) {
            return;
        }

        RecoverManager.RecoverListener listener = progressTracker.getListener();
        if (listener == null) {
            return;
        }

        // A null session counts at full weight 1.0.
        float weight = item != null ? item.getProgress() : 1.0f;
        int max = progressTracker.getMaxProgress();
        float scale = weight * progressTracker.getProgressScale();
        int base = progressTracker.getProgress();

        // The cast applies before the integer division. Example: weight 0.5, scale 200, base 300,
        // status 50 gives scale 100, then 5000 / 100 + 300 = 350.
        int progress = (int) (scale * status) / 100 + base;

        listener.onProgress(max, progress, MimeTypeUtils.MimeType.Category.OTHER, 0, 0, message);
        // Only a report of 100 or more stores the computed value back through setProgress, and
        // getProgress above reads the base from the tracker.
        if (status >= 100) {
            progressTracker.setProgress(progress);
        }
    }

    public void clearAll() {
        itemMap.clear();
        itemList.clear();
        fileEntries.clear();
        filesByType.clear();
        progressMap.clear();
        countMap.clear();
        progressTracker = null;
    }

    public void setProgressTracker(RecoverManager track) {
        progressTracker = track;
    }

    /**
     * Creates the type's list on first use; a path added twice becomes two separate records.
     */
    private void addFileEntry(String filePath, String type, Object obj) {
        if (type == null) {
            return;
        }

        List<RecoverRecord> records = null;
        if (filesByType.containsKey(type)) {
            records = filesByType.get(type);
        } else {
            records = new ArrayList<RecoverRecord>();
            filesByType.put(type, records);
        }
        RecoverRecord record = new RecoverRecord(filePath, type, obj);
        records.add(record);
    }

    /**
     * A null record list gives null rather than an empty list.
     */
    private ArrayList<File> toFileList(List<RecoverRecord> records) {
        ArrayList<File> files = null;
        if (records == null) {
            return files;
        }

        files = new ArrayList<File>();
        for (RecoverRecord record : records) {
            File file = new File(record.getPath());
            files.add(file);
        }

        return files;
    }

    /**
     * Takes any session with the same tag out of both collections before adding, so the list holds
     * at most one per tag; empty tags are ignored.
     */
    private void addItem(String tag, SendController.SendSession item) {
        if (!TextUtils.isEmpty(tag)) {
            SendController.SendSession oldItem = null;
            if (itemMap.containsKey(tag)) {
                oldItem = itemMap.remove(tag);
                itemList.remove(oldItem);
            }
            itemMap.put(tag, item);
            itemList.add(item);
        }
    }

    private void removeItem(String tag) {
        if (!TextUtils.isEmpty(tag)) {
            if (itemMap.containsKey(tag)) {
                SendController.SendSession item = itemMap.remove(tag);
                itemList.remove(item);
            }
        }
    }

    /**
     * A null or empty tag finds nothing.
     */
    private SendController.SendSession findItem(String tag) {
        SendController.SendSession item = null;
        if (!TextUtils.isEmpty(tag)) {
            if (itemMap.containsKey(tag)) {
                item = itemMap.get(tag);
            }
        }
        return item;
    }
}
