/*
 * Answers questions about external storage: its mount state, its free space measured with StatFs,
 * and its paths. It also chooses one storage directory per process by comparing the free space of
 * the primary and secondary volumes, and caches the result in sdcardDir. The list of mounted
 * volumes comes from calling getVolumePaths and getVolumeState on StorageManager through
 * reflection.
 */
package beltaza;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.util.Log;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

public class SdCardUtils {
    public static boolean isExternalMounted() {
        String sdcardstate = Environment.getExternalStorageState();
        return sdcardstate.equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * Free space is total minus used, which equals available blocks times block size. The result
     * must exceed 5 MiB (5,242,880 bytes). A missing root path gives null capacity and so false.
     */
    public static boolean hasFreeSpaceOver5Mb() {
        final int TEST_SPACE = 5 * 1024 * 1024;

        String sdcardRoot = SdCardUtils.getExternalRootPath();
        DiskCapacity cap = getDiskCapacity(sdcardRoot);
        if (cap == null) return false;
        long free = cap.total - cap.used;
        return free > TEST_SPACE;
    }

    /**
     * Requires a margin of more than 100 bytes beyond fileSize; a capacity error reading (0, 0)
     * gives false for any non-negative size.
     */
    public static boolean hasFreeSpaceAbove(long fileSize) {
        String sdcardRoot = SdCardUtils.getExternalRootPath();
        DiskCapacity cap = getDiskCapacity(sdcardRoot);
        if (cap == null) return false;
        long free = cap.total - cap.used;
        return free > (fileSize + 100);
    }

    @SuppressWarnings("deprecation")
    public static String getExternalRootPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
    }

    @SuppressWarnings("deprecation")
    public static File getExternalStorageDir() {
        return Environment.getExternalStorageDirectory();
    }

    @SuppressWarnings("deprecation")
    public static String getExternalStoragePath() {
        return Environment.getExternalStorageDirectory().getPath();
    }

    @SuppressWarnings("deprecation")
    private static File chooseStorageDir() {

        File dir = null;

        try {

            String defaultSdcardRoot = System.getenv("EXTERNAL_STORAGE");
            String secondaryStorage = System.getenv("SECONDARY_STORAGE");

            Context context = AppContext.getContext();
            ArrayList<String> mounted = SdCardUtils.listMountedVolumes(context);

            for (String m : mounted) {
                if (m.equals(getExternalStoragePath())) {
                    defaultSdcardRoot = m;
                } else {
                    secondaryStorage = m;
                }
            }

            File defaultRoot = new File(defaultSdcardRoot == null ? "" : defaultSdcardRoot);
            File secondaryRoot = new File(secondaryStorage == null ? "" : secondaryStorage);

            if (!CharSequences.isEmptySequence(secondaryStorage)) {
                String dirTest = secondaryStorage + "/360Test";
                File testFile = new File(dirTest);

                testFile.mkdirs();
                if (!testFile.isDirectory()) {
                    return Environment.getExternalStorageDirectory();
                }
                // Removes the probe directory after a successful check.
                testFile.delete();
            }

            if (defaultRoot.exists() && secondaryRoot.exists()
                    && defaultRoot.isDirectory() && secondaryRoot.isDirectory()
                    && defaultRoot.canWrite() && secondaryRoot.canWrite()) {
                DiskCapacity dc1 = getDiskCapacity(defaultSdcardRoot);
                long free1 = 0;
                if (dc1 != null) {
                    free1 = dc1.total - dc1.used;
                }
                Log.d("SDCardUtils", defaultSdcardRoot + ": " + free1);

                DiskCapacity dc2 = getDiskCapacity(secondaryStorage);
                long free2 = 0;
                if (dc2 != null) {
                    free2 = dc2.total - dc2.used;
                }
                Log.d("SDCardUtils", secondaryStorage + ": " + free2);
                // Ties go to the secondary root; for example, 2 GB free on the default and 8 GB on
                // the secondary also picks the secondary.
                dir = free1 > free2 ? defaultRoot : secondaryRoot;

            } else if (defaultRoot.exists() && defaultRoot.isDirectory() && defaultRoot.canWrite()) {
                dir = defaultRoot;
            }
        } catch (Exception e) {

        }

        // Covers the case where neither root qualified and the case where an exception was
        // swallowed above.
        if (dir == null) {
            dir = Environment.getExternalStorageDirectory();
        }

        return dir;
    }

    /**
     * Filled on the first getStorageDir call and not recomputed here when volumes change.
     */
    private static File sdcardDir = null;

    public static File getStorageDir() {
        if (sdcardDir == null) {
            sdcardDir = chooseStorageDir();
        }
        return sdcardDir;
    }

    public static String getStorageRootPath() {
        return getStorageDir().getAbsolutePath() + File.separator;
    }

    /**
     * Returns null when the path does not exist, and (0, 0) when StatFs throws. Blocks not
     * available to the app count as used. For example, a block size of 4096 with 1000 total and
     * 250 available blocks gives used 3,072,000 and total 4,096,000 bytes.
     */
    public static DiskCapacity getDiskCapacity(String path) {
        
        DiskCapacity cap = null;

        try {
            File file = new File(path);
            if (!file.exists()) {
                return cap;
            }

            StatFs stat = new StatFs(file.getAbsolutePath());

            long blockSize = stat.getBlockSize();

            long totalBlocks = stat.getBlockCount();
            long freeBlocks = stat.getAvailableBlocks();

            cap = new DiskCapacity(((totalBlocks - freeBlocks) * blockSize),
                    (totalBlocks * blockSize));

        } catch (Exception e) {
            AppLogger.debug("getDiskCapacity", "[Exception]" + e);
            cap = new DiskCapacity(0, 0);
        }

        return cap;

    }

    /**
     * Both values are in bytes.
     */
    public static class DiskCapacity {
        public long used, total;

        public DiskCapacity(long used, long total) {
            this.used = used;
            this.total = total;
        }
    }

    /**
     * Keeps only paths whose state query returned 1; paths that are unmounted (0) or failed to
     * query (-1) are dropped.
     */
    public static ArrayList<String> listMountedVolumes(Context context) {
        ArrayList<String> volumns = new ArrayList<String>();
        
        String[] paths = getVolumePaths(context);
        for (String path : paths) {
            int mounted = isVolumeMounted(path, context);
            if (1 == mounted) {
                volumns.add(path);
            }
        }
        
        return volumns;
    }

    /**
     * Returns null when the context is null, when no StorageManager is available, or when one of
     * the four caught reflection exceptions occurs.
     */
    private static String[] getVolumePaths(Context context) {
        String[] volumePaths = null;
        if (context == null) {
            return null;
        }
        StorageManager mStorageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        if (null != mStorageManager) {
            try {
                Class<?> mService = mStorageManager.getClass();
                Method mGetVolumePaths = mService.getMethod("getVolumePaths");
                volumePaths = (String[]) mGetVolumePaths.invoke(mStorageManager);
            } catch (NoSuchMethodException e) {
                AppLogger.debug("CDataDefine", "getVolumePaths, NoSuchMethodException");
            } catch (IllegalArgumentException e) {
                AppLogger.debug("CDataDefine", "getVolumePaths, IllegalArgumentException");
            } catch (IllegalAccessException e) {
                AppLogger.debug("CDataDefine", "getVolumePaths, IllegalAccessException");
            } catch (InvocationTargetException e) {
                AppLogger.debug("CDataDefine", "getVolumePaths, InvocationTargetException");
            }
        }
        return volumePaths;
    }

    // 返回 1 表示已挂载，0 表示未挂载，-1 表示查询失败
    private static int isVolumeMounted(String path, Context context) {
        int result = -1;

        StorageManager mStorageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        if (null != mStorageManager) {
            try {
                Class<?> mService = mStorageManager.getClass();
                Method mGetVolumeState = mService.getDeclaredMethod("getVolumeState", String.class);
                mGetVolumeState.setAccessible(true);
                String state = (String) mGetVolumeState.invoke(mStorageManager, path);

                if (Environment.MEDIA_MOUNTED.equalsIgnoreCase(state)) {
                    result = 1;
                } else {
                    result = 0;
                }
            } catch (NoSuchMethodException e) {
                AppLogger.debug("CDataDefine", "isSdcardMounted, NoSuchMethodException");
            } catch (IllegalArgumentException e) {
                AppLogger.debug("CDataDefine", "isSdcardMounted, IllegalArgumentException");
            } catch (IllegalAccessException e) {
                AppLogger.debug("CDataDefine", "isSdcardMounted, IllegalAccessException");
            } catch (InvocationTargetException e) {
                AppLogger.debug("CDataDefine", "isSdcardMounted, InvocationTargetException");
            }
        }

        return result;
    }

    public static SimpleMap<String, String> storageCache = new SimpleMap<String, String>();

    public static SimpleMap<String, String> volumeCache = new SimpleMap<String, String>();
}
