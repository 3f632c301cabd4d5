/*
 * Maps an app package name to directories on shared storage where that app's data may live. A
 * static block fills two lookup tables and a list of packages to skip. One table holds per-package
 * sub-directories and the other per-package root directories. getSearchPaths joins the fixed
 * sub-directories with a folder found by scanning the external storage's Android/data directory,
 * while getSubDirs returns only the fixed entries. The tables are static and shared by every
 * instance; only the exclusion check needs an instance.
 */
package beltaza;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;

public class PathResolver {
    private Context context;
    /**
     * Keys are lower-case package names; values are storage-relative paths that have a leading and
     * a trailing separator.
     */
    public static final CacheMap<String, ArrayList<String>> subDirs = new CacheMap<String, ArrayList<String>>();
    public static final CacheMap<String, ArrayList<String>> rootDirs = new CacheMap<String, ArrayList<String>>();
    /**
     * RecoverHelper.resolvePath returns null instead of a path for any package in this list.
     */
    public static ArrayList<String> excludedPackages = new ArrayList<String>();

    static {

        ArrayList<String> qqList = new ArrayList<String>();
        qqList.add("/tencent/MobileQQ/");
        subDirs.put("com.tencent.mobileqq", qqList);

        ArrayList<String> qqRoots = new ArrayList<String>();
        qqRoots.add("/tencent/");
        rootDirs.put("com.tencent.mobileqq", qqRoots);

        ArrayList<String> wxList = new ArrayList<String>();
        wxList.add("/tencent/MicroMsg/");
        subDirs.put("com.tencent.mm", wxList);

        ArrayList<String> wxRoots = new ArrayList<String>();
        wxRoots.add("/tencent/");
        rootDirs.put("com.tencent.mm", wxRoots);

        excludedPackages.add("jp.naver.line.android");
    }

    public PathResolver(Context context) {
        this.context = context;
    }

    /**
     * Exact, case-sensitive match, unlike the table lookups below, which lower-case their input
     * first.
     */
    public boolean isExcludedPackage(String pkgName) {
        return excludedPackages.contains(pkgName);
    }

    public static ArrayList<String> getSearchPaths(String pkgName) {
        if (null == pkgName) {
            return null;
        }
        ArrayList<String> dirs = new ArrayList<String>();
        // Input is lower-cased here, so table keys must be lower-case to be found.
        pkgName = pkgName.toLowerCase();
        if (subDirs.containsKey(pkgName)) {
            // Copies the shared list so that adding the Android/data folder below leaves the
            // static table unchanged.
            dirs = new ArrayList<String>(subDirs.get(pkgName));
        }

        String subDir = findAndroidDataDir(pkgName);
        if (null != subDir) {
            // Puts a separator before the root-relative path so it has the same leading-slash form
            // as the table entries.
            dirs.add(File.separator + subDir);
        }
        // Never null for a non-null name; an unknown package with no Android/data match gives an
        // empty list.
        return dirs;
    }

    /**
     * 获取备份数据可能的路径
     *
     * @return 可能的目录数组
     */
    public static ArrayList<String> getSubDirs(String pkgName) {
        if (pkgName != null) {
            pkgName = pkgName.toLowerCase();
            if (subDirs.containsKey(pkgName)) {
                // No copy is made here, unlike in getSearchPaths.
                return subDirs.get(pkgName);
            }
        }
        return null;
    }

    /**
     * 在sd卡的/Android/data/下查找名称包含包名的文件夹
     *
     * @param pkgName 包名
     * @return 文件夹路径
     */
    private static String findAndroidDataDir(String pkgName) {

        File sd = SdCardUtils.getExternalStorageDir();
        File dataDir = new File(sd, "/Android/data/");

        if (dataDir.exists() && dataDir.isDirectory()) {
            File[] list = dataDir.listFiles();
            if (null != list) {
                for (int i = 0, length = list.length; i < length; i++) {
                    File file = list[i];
                    String fileName = file.getName();
                    // Substring test: the first listed folder whose name contains the lower-cased
                    // package name is taken, and listFiles gives no ordering guarantee.
                    if (fileName.contains(pkgName)) {
                        String path = StorageManager2.relativeToRoot(file.getPath());
                        return path;
                    }
                }
            }
        }
        return null;
    }
}
