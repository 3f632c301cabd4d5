package beltaza;

import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The old phone's own data, read through the scanners on first use and kept until
 * TransferFacade.clearData(). The SMS are written as the mmssmsexport.zip batch that
 * DataSender.genSmsFile picks up from the cache directory.
 */
public class DataSource {
    private ArrayList<Contact> contacts;
    private ArrayList<TimestampItem> sms;
    private ArrayList<CallLog2> callLogs;
    private ArrayList<MediaFolder> imageFolders;
    private ArrayList<VideoItem> videos;
    private ArrayList<AudioItem> audios;
    private ArrayList<DocumentItem> documents;
    private ArrayList<AppInfo2> apps;
    private CacheMap<String, List<BackupEntry>> backupEntries;

    public synchronized ArrayList<Contact> loadContacts(Context context) {
        if (contacts == null) {
            contacts = ContactAccessor.getInstance().getContacts(context.getContentResolver());
        }
        return contacts;
    }

    public ArrayList<ContactDetails> getContactGroups(Context context) {
        return new ArrayList<ContactDetails>(ContactAccessor.getInstance().queryGroups(context.getContentResolver(), null));
    }

    /**
     * Reads every SMS into one batch file. The list holds one item whose size is the number of
     * messages, or nothing when there are none.
     */
    public synchronized ArrayList<TimestampItem> loadSms(Context context) {
        if (sms == null) {
            final SmsBatchBuffer batch = new SmsBatchBuffer(context);
            SmsHelper.getInstance().scanSms(new SmsHelper.ProgressListener() {
                @Override
                public void onStart(int total) {
                    batch.startBatch(total);
                }

                @Override
                public void onMessage(SmsMessage msg, int index, int total) {
                    batch.addMessage(msg);
                }

                @Override
                public void onComplete() {
                }
            }, context.getContentResolver());
            int count = batch.getMessageCount();
            byte[] data = batch.getSerializedData(true);
            sms = new ArrayList<TimestampItem>();
            if (data != null && writeFile(new File(CommonUtils.getCacheDir(context), "mmssmsexport.zip"), data)) {
                TimestampItem item = new TimestampItem();
                item.setTimestamp(count);
                sms.add(item);
            }
        }
        return sms;
    }

    public synchronized ArrayList<CallLog2> loadCallLogs(Context context) {
        if (callLogs == null) {
            final ArrayList<CallLog2> list = new ArrayList<CallLog2>();
            CallLogManager.getInstance().readCallLog(context.getContentResolver(), new CallLogManager.CallLogListener() {
                @Override
                public void onEntry(CallLog2 entry, int index, int size) {
                    list.add(entry);
                }

                @Override
                public void onEnd() {
                }
            });
            callLogs = list;
        }
        return callLogs;
    }

    public synchronized ArrayList<MediaFolder> getImageFolders(Context context) {
        if (imageFolders == null) {
            imageFolders = ImageScanner.loadAlbums(context);
        }
        return imageFolders;
    }

    public ArrayList<MediaFolder> queryImageFolders(Context context) {
        return getImageFolders(context);
    }

    public synchronized ArrayList<VideoItem> getVideos(Context context, boolean analyze) {
        if (videos == null) {
            videos = VideoAccessor.queryVideos(context.getContentResolver(), analyze);
        }
        return videos;
    }

    public ArrayList<VideoItem> queryVideos(Context context, boolean analyze) {
        return getVideos(context, analyze);
    }

    public synchronized ArrayList<AudioItem> getAudios(Context context) {
        if (audios == null) {
            audios = AudioRingtones.getAudioList(context.getContentResolver());
        }
        return audios;
    }

    public ArrayList<AudioItem> getAudioList(Context context) {
        return getAudios(context);
    }

    public synchronized ArrayList<DocumentItem> getDocuments(Context context) {
        if (documents == null) {
            documents = DocumentScanner.queryDocuments(context.getContentResolver());
        }
        return documents;
    }

    /**
     * The apps the app picker lists: user apps and the system apps it shows, with icons and labels.
     */
    public synchronized ArrayList<AppInfo2> getApps(Context context) {
        if (apps == null) {
            apps = AppInfoReader.getInstance().getInstalledApps(context, 4, true, true);
        }
        return apps;
    }

    public ArrayList<AppInfo2> getInstalledApps(Context context) {
        return getApps(context);
    }

    /**
     * The apps read so far, null before the first getApps.
     */
    public synchronized ArrayList<AppInfo2> getAppList() {
        return apps;
    }

    /**
     * The settings that can be moved: "ringtone" (the sounds in use), "wifi" (one entry per
     * network in the Wi-Fi backup file) and "wallpaper" (the current wallpaper, saved as a file).
     */
    public synchronized Map<String, List<BackupEntry>> getBackupEntries(Context context) {
        if (backupEntries == null) {
            CacheMap<String, List<BackupEntry>> entries = new CacheMap<String, List<BackupEntry>>();
            entries.put("ringtone", RingtoneReader.getRingtones());
            entries.put("wifi", readWifiEntries());
            entries.put("wallpaper", saveWallpaper(context));
            backupEntries = entries;
        }
        return backupEntries;
    }

    public Map<String, List<NetworkItemBase>> getSettingItems(Context context) {
        Map<String, List<NetworkItemBase>> items = new CacheMap<String, List<NetworkItemBase>>();
        for (Map.Entry<String, List<BackupEntry>> entry : getBackupEntries(context).entrySet()) {
            List<NetworkItemBase> list = new ArrayList<NetworkItemBase>();
            for (BackupEntry backup : entry.getValue()) {
                list.add(new NetworkItemBase(entry.getKey(), backup.getPath()));
            }
            items.put(entry.getKey(), list);
        }
        return items;
    }

    public int getContactCount(Context context) {
        return loadContacts(context).size();
    }

    public int getSmsCount(Context context) {
        ArrayList<TimestampItem> list = loadSms(context);
        return list.isEmpty() ? 0 : (int) list.get(0).getSize();
    }

    public int getCallLogCount(Context context) {
        return loadCallLogs(context).size();
    }

    /** Images in the albums selected by default. */
    public int getImageCount(Context context) {
        return StorageManager2.sumSelectedSizes(getImageFolders(context));
    }

    public int getAllImageCount(Context context) {
        return StorageManager2.countAllItems(getImageFolders(context));
    }

    public int getVideoCount(Context context) {
        return getVideos(context, false).size();
    }

    public int getMusicCount(Context context) {
        return getAudios(context).size();
    }

    public int getDocumentCount(Context context) {
        return getDocuments(context).size();
    }

    public int getAppCount(Context context) {
        return getApps(context).size();
    }

    public long getContactSize(Context context) {
        long size = 0;
        for (Contact contact : loadContacts(context)) {
            size += contact.toVCard().length();
        }
        return size;
    }

    public long getSmsSize(Context context) {
        loadSms(context);
        return new File(CommonUtils.getCacheDir(context), "mmssmsexport.zip").length();
    }

    public long getCalllogSize(Context context) {
        long size = 0;
        for (CallLog2 callLog : loadCallLogs(context)) {
            size += callLog.toVCard().length();
        }
        return size;
    }

    public long getImageSize(Context context) {
        long size = 0;
        for (MediaFolder folder : getImageFolders(context)) {
            size += sizeOf(folder.getChildren());
        }
        return size;
    }

    public long getVideoSize(Context context) {
        return sizeOf(getVideos(context, false));
    }

    public long getAudioSize(Context context) {
        return sizeOf(getAudios(context));
    }

    public long getDocumentSize(Context context) {
        return sizeOf(getDocuments(context));
    }

    public long getAppSize(Context context) {
        return sizeOf(getApps(context));
    }

    private static long sizeOf(List<? extends SelectableItem> items) {
        long size = 0;
        for (SelectableItem item : items) {
            size += item.getSize();
        }
        return size;
    }

    private static List<BackupEntry> readWifiEntries() {
        List<BackupEntry> entries = new ArrayList<BackupEntry>();
        File file = StorageManager2.getWifiConfFile();
        if (file == null || !file.exists()) {
            return entries;
        }
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(file));
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.trim().startsWith("network={")) {
                    entries.add(new BackupEntry(file.getPath(), 0));
                }
            }
        } catch (IOException e) {
            TransferLog.logException("DataSource", "readWifiEntries", e);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignored) {
                }
            }
        }
        return entries;
    }

    /**
     * No entry when the wallpaper service can't be reached (e.g. its class fails to load).
     */
    private static List<BackupEntry> saveWallpaper(Context context) {
        List<BackupEntry> entries = new ArrayList<BackupEntry>();
        Drawable drawable;
        try {
            drawable = WallpaperManager.getInstance(context).getDrawable();
        } catch (RuntimeException | LinkageError e) {
            TransferLog.logInfo("DataSource", "saveWallpaper " + e);
            return entries;
        }
        File file = StorageManager2.getWallpaperFile();
        if (drawable instanceof BitmapDrawable && file != null) {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(file);
                if (bitmap != null && bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                    entries.add(new BackupEntry(file.getPath(), 0));
                }
            } catch (IOException e) {
                TransferLog.logException("DataSource", "saveWallpaper", e);
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }
        return entries;
    }

    private static boolean writeFile(File file, byte[] data) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file, false);
            out.write(data);
            return true;
        } catch (IOException e) {
            TransferLog.logException("DataSource", "writeFile " + file, e);
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
