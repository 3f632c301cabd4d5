/*
 * Computes byte totals of app and storage directories through FileUtil.getDirSize. The cache size
 * prefers the external cache directory when external storage is mounted and otherwise falls back
 * to the app's internal data directory.
 */
package beltaza;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class CacheSizeUtil {

    /**
     * When external storage is mounted, this measures this app's external cache directory.
     */
    public static long getCacheSize(Context context) // 获得应用缓存大小
    {
	File externalCacheDir = isExternalStorageMounted() ? context.getExternalCacheDir() : null;
	if (externalCacheDir != null) {
	    return FileUtil.getDirSize(externalCacheDir);
	} else {
	    // Reached when storage is not mounted or getExternalCacheDir returned null.
	    return getDataCacheSize(context);
	}
    }

    public static long getDataCacheSize(Context context) // 获得应用数据目录大小
    {
	long size = 0;
	File cacheFile = context.getCacheDir();
	if (FileUtil.exists(cacheFile.getParent())) {
	    // Measures the parent of the internal cache directory, which is the whole app data
	    // directory and not just its cache.
	    size += FileUtil.getDirSize(new File(cacheFile.getParent()));
	} else {
	    // When that directory does not exist, a fixed 1024 bytes is reported, so this branch never
	    // yields zero.
	    size += 1 * 1024;
	}
	return size;
    }

    public static boolean isExternalStorageMounted() // 判断外部存储器是否挂载
    {
	return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    public static long getExternalCacheSize() // 获得外部存储目录大小
    {
	long size = 0;
	if (isExternalStorageMounted()) {
	    // Sums the entire external storage root rather than a cache directory; unmounted storage
	    // gives 0.
	    size = FileUtil.getDirSize(new File(ExternalStorageUtil.getExternalStoragePath()));
	}
	return size;
    }
}
