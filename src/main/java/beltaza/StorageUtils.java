/*
 * Builds the list of storage volumes on the device and can measure their space and contents.
 * getStorageVolumes adds the primary external directory, usable SD card directories, /data and the
 * vfat mounts from the mount table, skipping any path already listed. StorageVolume.create fills
 * in each volume's mount state and its StatFs sizes. When sizes are requested, MediaStore audio,
 * video and image rows and installed package files are summed into the volumes that hold them.
 * Mount state comes from the public API for the primary path on Android M and later, otherwise
 * from the mount service, with a system-property fallback.
 */
package beltaza;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Environment;
import android.os.ServiceManager;
import android.os.StatFs;
import android.os.SystemProperties;
import android.os.storage.IMountService;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class StorageUtils {

	/**
	 * Fetched on first need and reused by later getVolumeState calls; while the lookup yields
	 * null, it is tried again on each call.
	 */
	private static IMountService mountService = null;

    /**
     * A size of -1 means not measured: create leaves -1 for an unmounted volume or a failing
     * StatFs, and the media and app sums replace -1 with 0 only on their first contribution.
     * Equality and hash use path alone, so contains checks treat two volumes at the same path as
     * one, whatever their type.
     */
    public static class StorageVolume {
        public String path;
        public String state;
        public boolean isSelected = false;
        public long totalSize = -1L;
        public long freeSize = -1L;
        public long availableSize = -1L;
        public long appsSize = -1L;
        public long imageSize = -1L;
        public long audioSize = -1L;
        public long videoSize = -1L;
        public String type;

        /**
         * Only SDCARD and SDCARD_EXT volumes have their state looked up; DATA and any other type
         * are taken as mounted. isSelected is kept only for a mounted volume.
         */
        public static StorageVolume create(Context context, String path, String type, boolean isSelected) {
            StorageVolume volume = new StorageVolume();
            volume.path = path;
            volume.type = type;
            File file = new File(path);

			String state = "SDCARD".equals(type) || "SDCARD_EXT".equals(type) ? getVolumeState(file) : Environment.MEDIA_MOUNTED;
			volume.state = state;
            if ("mounted".equalsIgnoreCase(state)) {
                try {
                    StatFs statFs = new StatFs(path);
                    // blockSize is a long, so each product is computed in long: 1,000,000 blocks
                    // of 4096 bytes give 4,096,000,000, which is past the int range. If StatFs
                    // throws, the sizes stay -1 but isSelected is still set.
                    long blockSize = statFs.getBlockSize();
                    volume.totalSize = ((statFs.getBlockCount() * blockSize));
                    volume.freeSize = ((statFs.getFreeBlocks() * blockSize));
                    volume.availableSize = ((statFs.getAvailableBlocks() * blockSize));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                volume.isSelected = isSelected;
            } else {
                volume.totalSize = -1L;
                volume.freeSize = -1L;
                volume.availableSize = -1L;
                volume.isSelected = false;
            }
            return volume;
        }

        @Override
        public boolean equals(Object obj) {
            return obj instanceof StorageVolume ? TextUtils.equals(((StorageVolume)obj).path, this.path) : false;
        }

        @Override
        public int hashCode() {
            return path == null ? 0 : path.hashCode();
        }
    }

    /**
     * Tries EXTERNAL_STORAGE2, then PHONE_STORAGE. Only when both are unset does it fall back to
     * external_sd inside the primary external directory.
     */
    public static File getSecondaryStorageDir() {
        String secondPath = System.getenv("EXTERNAL_STORAGE2");
        if(secondPath == null) {
            secondPath = System.getenv("PHONE_STORAGE");
        }

        return secondPath == null ? new File(Environment.getExternalStorageDirectory(), "external_sd"): new File(secondPath);
    }

    public static File getExtAltStorageDir() {
        return getEnvFileOrDefault("EXTERNAL_ALT_STORAGE", new File("/mnt/sdcard-ext/"));
    }

    public static File getExtSdcardDir() {
        return new File("/mnt/ext_sdcard");
    }

    public static File getSdcard2Dir() {
        return new File("/mnt/sdcard2");
    }

    /**
     * Only an unset variable gives the default; any value that is set is turned into a File.
     */
    static File getEnvFileOrDefault(String key, File defaultFile) {
        String storageEnv = System.getenv(key);
        return storageEnv != null ? new File(storageEnv) : defaultFile;
    }

    /**
     * The public API is used only on M and later and only for an exact string match with the
     * primary external path, so a trailing slash sends the path to the mount service instead. That
     * branch collapses every state except mounted into removed. Any Throwable, including a null
     * service, switches to getFallbackVolumeState.
     */
    public static String getVolumeState(File file) {
        String state = Environment.MEDIA_REMOVED;

        try {
            String externalPath = Environment.getExternalStorageDirectory().toString();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&  externalPath.equals(file.getPath())) {
				state = Environment.getExternalStorageState();
				state = Environment.MEDIA_MOUNTED.equals(state) ? Environment.MEDIA_MOUNTED : Environment.MEDIA_REMOVED;
            } else {
				if(mountService == null) {
					mountService = IMountService.Stub.asInterface(ServiceManager.getService("mount"));
				}

				state = mountService.getVolumeState(file.getPath());
				CommonUtils.log("EnvironmentUtils", "getExternalStorageState " + file.getPath() + "=" + state);
            }
        } catch (Throwable e) {
            TransferLog.logError("EnvironmentUtils", "getExternalStorageState " + e.getClass().getSimpleName() + ":" + e.getMessage());
            state = getFallbackVolumeState(file);
        }

        return state;
    }

    /**
     * Only the primary external path reads EXTERNAL_STORAGE_STATE, with removed as the default
     * when it is unset; every other path is reported removed.
     */
    private static String getFallbackVolumeState(File file) {
        boolean mounted = TextUtils.equals(Environment.getExternalStorageDirectory().getPath(), file.getPath());
        return mounted ? SystemProperties.get("EXTERNAL_STORAGE_STATE", Environment.MEDIA_REMOVED): Environment.MEDIA_REMOVED;
    }

    /**
     * A mount point is typed SDCARD when it matches the primary external path ignoring case, and
     * SDCARD_EXT otherwise. It is selected when it matches the asec volume path. Mount points
     * already in the list, compared by exact path, are skipped.
     */
    public static void addVfatVolumes(Context context, List<StorageVolume> storageVolumes) {
        if(storageVolumes == null) {

            storageVolumes = new ArrayList<>();
        }

        String asecDir = MountUtils.findAsecVolumePath();
        String externalDir = Environment.getExternalStorageDirectory().getPath();
        List<MountUtils.MountEntry> entries = MountUtils.readMountTable();
        Iterator<MountUtils.MountEntry> iterator = entries.iterator();

        while(iterator.hasNext()) {
            MountUtils.MountEntry entry = iterator.next();
            String mountPoint = entry.mountPoint;
            if("vfat".equalsIgnoreCase(entry.fileSystem) && !"/mnt/secure/asec".equalsIgnoreCase(mountPoint)) {
                StorageVolume volume = StorageVolume.create(context, entry.mountPoint, externalDir.equalsIgnoreCase(mountPoint) ? "SDCARD" : "SDCARD_EXT", mountPoint.equalsIgnoreCase(asecDir));
                if(!storageVolumes.contains(volume)) {
                    storageVolumes.add(volume);
                }
            }
        }

    }

    /**
     * Volumes are added in a fixed order: primary external, qualifying SD card directories, /data,
     * then vfat mounts. The first volume added at a path keeps its type and selection.
     */
    public static List<StorageVolume> getStorageVolumes(Context context, boolean size) {
        List<StorageVolume> storageVolumes = new ArrayList<>();
        String asecDir = MountUtils.findAsecVolumePath();
        String externalDir = Environment.getExternalStorageDirectory().getPath();

        storageVolumes.add(StorageVolume.create(context, externalDir, "SDCARD", externalDir.equalsIgnoreCase(asecDir)));
		File[] sdCardDirs = StorageConstants.sdCardDirs;
		int dirCount = sdCardDirs.length;

        for(int index = 0; index < dirCount; ++index) {
            File dir = sdCardDirs[index];
            // A candidate is kept only if it is a readable, writable directory that reports
            // mounted; create then looks up its state a second time.
            String state = StorageUtils.getVolumeState(dir);
            if(dir.exists() && dir.isDirectory() && dir.canRead() && dir.canWrite() && Environment.MEDIA_MOUNTED.equalsIgnoreCase(state)) {
                StorageVolume volume = StorageVolume.create(context, dir.getPath(), "SDCARD_EXT", dir.getPath().equalsIgnoreCase(asecDir));
                if(!storageVolumes.contains(volume)) {
                    storageVolumes.add(volume);
                }
            }
        }

        // /data is always added as selected. Because its type is DATA, it is treated as mounted
        // without a state lookup.
        storageVolumes.add(StorageVolume.create(context, "/data", "DATA", true));
        addVfatVolumes(context, storageVolumes);

        // Sum up audio, video, image and app sizes per volume
        if(size) {
            // Each media query runs in its own try. A failing or null query leaves those sizes at
            // -1 and the next query still runs; the shared cursor is closed after each.
            ContentResolver resolver = context.getContentResolver();
            Cursor cursor = null;

            try {
                cursor = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{"_data", "_size"}, "is_music=1", (String[])null, "title_key");
                if(cursor != null) {
                    while(cursor.moveToNext()) {
                        String data = cursor.getString(0);
                        long listSize = cursor.getLong(1);
                        Iterator<StorageVolume> volumeIterator = storageVolumes.iterator();

                        while(volumeIterator.hasNext()) {
                            StorageVolume volume = volumeIterator.next();
                            // ownsPath picks the one volume with the longest containing path, so a
                            // file under a nested mount is not also counted by its parent.
                            // Example: a volume at -1 with files of 5000 and 3000 bytes goes -1,
                            // 0, 5000, 8000.
                            if(ownsPath(storageVolumes, volume, data)) {
                                    if(volume.audioSize <= 0L) {
                                        volume.audioSize = 0L;
                                    }

                                volume.audioSize += listSize;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                    if(cursor != null) {
                        try {
                            cursor.close();
                        } catch (Exception ignored) {
                            ;
                        }
                    }

            }

            try {
                cursor = resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[]{"_data", "_size"}, (String)null, (String[])null, (String)null);
                if(cursor != null) {
                    while(cursor.moveToNext()) {
                        String data = cursor.getString(0);
                        long listSize = cursor.getLong(1);
                        Iterator<StorageVolume> volumeIterator = storageVolumes.iterator();

                        while(volumeIterator.hasNext()) {
                            StorageVolume volume = volumeIterator.next();
                            if(ownsPath(storageVolumes, volume, data)) {
                                    if(volume.videoSize <= 0L) {
                                        volume.videoSize = 0L;
                                    }

                                    volume.videoSize += listSize;
                                }
                            }
                        }
                    }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                    if(cursor != null) {
                        try {
                            cursor.close();
                        } catch (Exception ignored) {
                            ;
                        }
                    }

            }

            try {
                cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{"_data", "_size"}, (String)null, (String[])null, (String)null);
                if(cursor != null) {
                    while(cursor.moveToNext()) {
                        String data = cursor.getString(0);
                        long listSize = cursor.getLong(1);
                        Iterator<StorageVolume> volumeIterator = storageVolumes.iterator();

                        while(volumeIterator.hasNext()) {
                            StorageVolume volume = volumeIterator.next();
                            if(ownsPath(storageVolumes, volume, data)) {

                                    if(volume.imageSize <= 0L) {
                                        volume.imageSize = 0L;
                                    }

                                    volume.imageSize += listSize;
                                }
                            }
                        }
                    }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                    if(cursor != null) {
                        try {
                            cursor.close();
                        } catch (Exception ignored) {
                            ;
                        }
                    }

            }

            PackageManager packageManager = context.getPackageManager();

            String sourceDir;
            Iterator<StorageVolume> volumeIterator;
            for( Iterator packageIterator = InstalledPackageFinder.getInstance().getInstalledPackages(packageManager, 0).iterator(); packageIterator.hasNext(); ) {
                PackageInfo packageInfo = (PackageInfo)packageIterator.next();
                sourceDir = packageInfo.applicationInfo.sourceDir;
                volumeIterator = storageVolumes.iterator();
                while(volumeIterator.hasNext()) {
                    StorageVolume volume = volumeIterator.next();
                    // An APK is counted only in two cases. Either its sourceDir is under /mnt/asec
                    // and the volume is selected with a non-null path outside /data, or both
                    // sourceDir and the volume path start with /data. Example: /data/app/x.apk
                    // adds to /data and skips an SD card volume; an asec APK adds to every
                    // selected volume outside /data.
                    if((!sourceDir.startsWith("/mnt/asec") || !volume.isSelected || volume.path == null || volume.path.startsWith("/data")) && (volume.path == null || !volume.path.startsWith("/data") || !sourceDir.startsWith("/data"))) {
                        continue;
                    }

                    if(volume.appsSize <= 0L) {
                        volume.appsSize = 0L;
                    }

                    // File.length gives 0 for a missing file, so such a package adds nothing.
                    volume.appsSize += new File(sourceDir).length();
                }
            }
        }

        return storageVolumes;
    }

    /**
     * A file belongs to the volume with the longest path that contains it.
     */
    private static boolean ownsPath(List<StorageVolume> volumes, StorageVolume volume, String data) {
        if (!isUnder(data, volume.path)) {
            return false;
        }
        for (StorageVolume other : volumes) {
            if (other.path != null && other.path.length() > volume.path.length() && isUnder(data, other.path)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Requires a path boundary after the prefix: /mnt/sdcard2/a.mp3 is not under /mnt/sdcard
     * because the next character is 2, while /mnt/sdcard/a.mp3 and /mnt/sdcard itself are. A path
     * ending in / needs no further check, and the comparison is case-sensitive.
     */
    private static boolean isUnder(String data, String path) {
        return path != null && data.startsWith(path)
                && (data.length() == path.length() || path.endsWith("/") || data.charAt(path.length()) == '/');
    }
}
