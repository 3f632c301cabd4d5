/*
 * Maps file paths to local destination folders and builds the per-file records used to send files.
 * resolveSpec picks a folder from the path's suffix or media category, and creates folders under a
 * root that getRootPath chooses once: external storage if its export folder is writable, otherwise
 * the app cache. The buildTransferItem variants call resolveSpec and relativeToRoot to get a
 * receive path relative to that root, and the toFileInfo methods copy TransferItem fields into an
 * NioFileInfo. State is static and shared by every caller: a seen-path set that changes how
 * resolveSpec routes a path it meets again, a media list installed by setMediaItems for lookups, a
 * handler registry filled at class load, and a pending-path list.
 */
package beltaza;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.qihoo360.transfer.R;
import com.qihoo360.transfer.sdk.core.chainton.nio.dao.NioFileInfo;
import com.qihoo360.transfer.sdk.util.util.MimeTypeUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 全局存储管理器 - 解析文件路径/创建导出目录。
 */
public class StorageManager2 {

    /** 内部类：文件描述（路径+名称） */
    public static class FileSpec {
        /** 文件完整路径 */
        public String path = "";
        /** 文件名称 */
        public String name = "";
    }

    /** 内部类：传输项目 */
    public static class TransferItem {
        /** 源路径 */
        public String sourcePath;
        /** 接收路径 */
        public String receivePath;
        /** 唯一标识ID */
        public String uniqueId;
        /** 显示名称 */
        public String displayName;
    }

    /**
     * Filled lazily by getRootPath and kept for the rest of the process once it is non-empty; it
     * never ends with a separator.
     */
    private static String rootPath;
    /**
     * Null until setMediaItems is called; while it is null, every lookup returns null or an empty
     * list.
     */
    private static ArrayList<RecoverStore.FileTag> mediaItems = null;
    /**
     * Holds every path passed to markSeen; the shown code only ever stores true, so presence alone
     * means "seen".
     */
    private static OrderedMap<String, Boolean> seenPaths = new OrderedMap<>();
    /**
     * Fixed handlers keyed by each item's getPath(), filled once in the static block;
     * activateHandler copies entries from here into activeHandlers.
     */
    private static OrderedMap<String, SendController.SendSession> handlerRegistry = new OrderedMap<>();
    private static OrderedMap<String, SendController.SendSession> activeHandlers;
    private static ArrayList<String> pendingPaths;
    private static String deviceKey;
    private static String externalStorageDir;
    /**
     * A relative path (data folder name plus "Picture"), not an absolute one; buildReceivePath
     * uses it as the prefix for picture receive paths.
     */
    private static String pictureDir;
    /**
     * Public switch, false at class load; when true, buildReceivePath roots picture receive paths
     * under "DCIM" instead of pictureDir.
     */
    public  static boolean useDcimFolder;

    /**
     * Same value as pictureDir; isOtherPicture only treats a path as a candidate if it contains
     * this text.
     */
    private static final String pictureMarker;
    static {
        // 初始化固定路径和标记
        WifiRecoverItem wifiItem = new WifiRecoverItem();
        // The static block runs once at class load, so the registry, deviceKey and the storage
        // directories are snapshots taken at that moment.
        handlerRegistry.put(wifiItem.getPath(), wifiItem);
        RingtoneRecoverItem ringtoneItem = new RingtoneRecoverItem();
        handlerRegistry.put(ringtoneItem.getPath(), ringtoneItem);
        WallpaperRecoverItem wallpaperItem = new WallpaperRecoverItem();
        handlerRegistry.put(wallpaperItem.getPath(), wallpaperItem);
        AlarmRecoverItem alarmItem = new AlarmRecoverItem();
        handlerRegistry.put(alarmItem.getPath(), alarmItem);

        activeHandlers = new OrderedMap<>();
        pendingPaths = new ArrayList<>();
        deviceKey = AppPaths.getDeviceKey();
        externalStorageDir = Environment.getExternalStorageDirectory().toString();
        pictureDir = DebugFlags.dataDirName + File.separator + "Picture";
        useDcimFolder = false;
        pictureMarker = DebugFlags.dataDirName + File.separator + "Picture";
    }

    /**
     * 根据文件规格解析本地存储路径（根据目标路径类型自动选择存储目录）
     *
     * @param spec 文件规格信息
     * @return 解析后的本地文件对象
     */
    public static File resolveSpec(FileSpec spec) {
        String orgFilePath = spec.path;
        File resultFile = null;
        // Reset on every call and set to true only in the transfer-file branch, so after the call
        // it reflects only the most recent spec.
        TransferSettings.getInstance().scanning = false;
        // Suffix checks run first, so export files and .apk always go to the Export folder, e.g.
        // "/sdcard/a/b.apk" resolves to Export/b.apk whatever folder it came from.
        if (orgFilePath.endsWith("contactexport")         // 通讯卡文件
                || orgFilePath.endsWith("mmssmsexport.zip")      // 短信息文件
                || orgFilePath.endsWith("calllogexport")         // 通话记录文件
                || orgFilePath.endsWith(".apk")) {     // 安装包
            File dir = getExportDir();
            resultFile = new File(dir, spec.name);
        } else if (orgFilePath.endsWith("wifi.conf")           // 无线网络列表
                || orgFilePath.endsWith("wallpaper")) {        // 壁纸
            File dir = getSettingsDir();
            resultFile = new File(dir, spec.name);
        } else if (isTransferFile(orgFilePath) && !markSeen(orgFilePath)) { // 传输目录中的文件
            TransferSettings.getInstance().scanning = true;
            resultFile = new File(orgFilePath);
        } else {
            // resolveTypeDir returns a directory, and spec.name is appended here.
            File dir = resolveTypeDir(spec);
            resultFile = new File(dir, spec.name);
        }
        return resultFile;
    }

    /**
     * Variant with no settings-file or transfer-file branch and no seen-path side effect; when
     * fallbackToOriginal is true, any path that is not export-type is kept unchanged.
     */
    public static File resolveSpec(FileSpec spec, boolean fallbackToOriginal) {
        String orgFilePath = spec.path;
        File resultFile = null;
        // Always left false here, because this overload has no branch that sets it.
        TransferSettings.getInstance().scanning = false;
        if (orgFilePath.endsWith("contactexport")         // 通讯卡文件
                || orgFilePath.endsWith("mmssmsexport.zip")      // 短信息文件
                || orgFilePath.endsWith("calllogexport")         // 通话记录文件
                || orgFilePath.endsWith(".apk")) {     // 安装包
            File dir = getExportDir();
            resultFile = new File(dir, spec.name);
        } else if (fallbackToOriginal) {
            resultFile = new File(orgFilePath);
        } else {
            File dir = resolveTypeDir(spec);
            resultFile = new File(dir, spec.name);
        }
        return resultFile;
    }

    /**
     * Takes the name from the path and then goes through resolveSpec, so it shares the seen-path
     * and scanning side effects.
     */
    public static File resolveFile(String filePath) {
        FileSpec spec = new FileSpec();
        spec.path = filePath;
        spec.name = FileUtils2.getFileName(filePath);
        return resolveSpec(spec);
    }

    /**
     * getExportDir creates the folder if it is missing, so clearing always has a directory to work
     * on.
     */
    public static void clearExportCache() {
        File dir = getExportDir();
        FileUtils2.clearDirectory(dir);
    }

    /**
     * The three export names are tested before the extension, because two of them have no
     * extension and the SMS one would otherwise be classed by ".zip".
     */
    public static MimeTypeUtils.MimeType.Category categoryOf(String filePath) {
        if (filePath.endsWith("contactexport")) { // 联系人文件
            return MimeTypeUtils.MimeType.Category.CONTACT;
        } else if (filePath.endsWith("calllogexport")) { // 通话记录文件
            return MimeTypeUtils.MimeType.Category.CALLLOG;
        } else if (filePath.endsWith("mmssmsexport.zip")) { // 短信息文件
            return MimeTypeUtils.MimeType.Category.SMS;
        }

        String fileExtension = FileUtils2.getLowerCaseExtension(filePath);
        return MimeTypeUtils.getCategory(fileExtension);
    }

    public static File getExportDir() {
        // Resolves to <root>/<export folder name> and creates the folder if needed; getDataDir
        // below does the same for the data folder.
        return ensureDir(new File(getRootPath(), DebugFlags.exportDirName));
    }

    public static File getDataDir() {
        return ensureDir(new File(getRootPath(), DebugFlags.dataDirName));
    }

    /**
     * Synchronized so that concurrent first calls do not both run the probe and race to write
     * rootPath.
     */
    public synchronized static String getRootPath() {
        if (TextUtils.isEmpty(rootPath)) {
            File exportDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath(),
                    DebugFlags.exportDirName);
            // The probe folder is created before the writability check because the check is made
            // on that folder itself.
            FileUtils.ensureDirectory(exportDir.getAbsolutePath());
            if (FileUtil.isWritableDir(exportDir.getAbsolutePath())) {
                rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
            } else {
                // Falls back to the app cache dir, which needs AppContext to hold a context at
                // this point.
                rootPath = AppContext.getContext().getCacheDir().getAbsolutePath();
            }

            // Strips one trailing separator so that relativeToRoot keeps a leading one, e.g. root
            // "/r" and path "/r/X/a" give "/X/a".
            if (!TextUtils.isEmpty(rootPath) && rootPath.endsWith(File.separator)) {
                rootPath = rootPath.substring(0, rootPath.length() - 1);
            }
        }
        return rootPath;
    }

    public static File getContactExportFile() {
        File dir = getExportDir();
        return new File(dir, "contactexport");
    }

    public static File getSmsExportFile() {
        File dir = getExportDir();
        return new File(dir, "mmssmsexport.zip");
    }

    public static File getCallLogExportFile() {
        File dir = getExportDir();
        return new File(dir, "calllogexport");
    }

    /**
     * Only CONTACT, CALLLOG and SMS map to a file; every other category returns null.
     */
    public static File getExportFile(MimeTypeUtils.MimeType.Category category) {
        if (category == MimeTypeUtils.MimeType.Category.CONTACT) {
            return getContactExportFile();
        }

        if (category == MimeTypeUtils.MimeType.Category.CALLLOG) {
            return getCallLogExportFile();
        }

        if (category == MimeTypeUtils.MimeType.Category.SMS) {
            return getSmsExportFile();
        }

        return null;
    }

    /**
     * Returns null without an app context; the file sits in the app cache dir, not under the root,
     * unlike the Settings folder that resolveSpec uses for "wifi.conf" paths.
     */
    public static File getWifiConfFile() {
        Context context = AppContext.getContext();
        if (context == null) {
            return null;
        }
        return new File(CommonUtils.getCacheDir(context), "wifi.conf");
    }

    public static File getWallpaperFile() {
        Context context = AppContext.getContext();
        if (context == null) {
            return null;
        }
        return new File(CommonUtils.getCacheDir(context), "wallpaper");
    }

    /**
     * IMAGE and VIDEO may get a sub-folder that mirrors the source layout, AUDIO goes to Music,
     * DOCUMENT to Books and OTHER to Settings; every remaining category, APK and UNKNOWN included,
     * lands in Export.
     */
    private static File resolveTypeDir(FileSpec spec) {
        MimeTypeUtils.MimeType.Category category = categoryOf(spec.path);
        if (category == MimeTypeUtils.MimeType.Category.IMAGE) {
            return resolvePictureFile(spec);
        } else if (category == MimeTypeUtils.MimeType.Category.VIDEO) {
            return resolveVideoFile(spec);
        } else if (category == MimeTypeUtils.MimeType.Category.AUDIO) {
            return getMusicDir();
        } else if (category == MimeTypeUtils.MimeType.Category.DOCUMENT) {
            return getBooksDir();
        } else if (category == MimeTypeUtils.MimeType.Category.OTHER) {
            return getSettingsDir();
        } else {
            // 未识别类型的文件存入 Export 目录
            return getExportDir();
        }
    }

    private static File resolvePictureFile(FileSpec spec) {
        // resolveCategoryDir returns null when it cannot map the path, and the flat data/Picture
        // folder is then used; resolveVideoFile does the same with Video.
        File resultFile = resolveCategoryDir(spec, "Picture");
        if (resultFile == null) {
            File dir = getDataDir();
            resultFile = ensureDir(new File(dir, "Picture"));
        }
        return resultFile;
    }

    private static File resolveVideoFile(FileSpec spec) {
        File resultFile = resolveCategoryDir(spec, "Video");
        if (resultFile == null) {
            File dir = getDataDir();
            resultFile = ensureDir(new File(dir, "Video"));
        }
        return resultFile;
    }

    public static File getBooksDir() {
        File dir = getDataDir();
        return ensureDir(new File(dir, "Books"));
    }

    public static File getMusicDir() {
        File dir = getDataDir();
        return ensureDir(new File(dir, "Music"));
    }

    public static File getSettingsDir() {
        File dir = getDataDir();
        return ensureDir(new File(dir, "Settings"));
    }

    private static File resolveCategoryDir(FileSpec spec, String category) {
        String filePath = spec.path;
        // Without a receive root from RecoverStore no mirroring is possible, so the caller falls
        // back to the flat folder.
        String recvPath = RecoverStore.getInstance().rootPath;
        if (recvPath == null) {
            return null;
        }
        if (filePath.contains("/tencent/MicroMsg/")) {
            // Paths containing this messaging-folder segment all go to a fixed "WeiXin"
            // sub-folder; unlike the fallback, this folder is not created here.
            return new File(getDataDir(), category + File.separator + "WeiXin");
        } else if (filePath.startsWith(recvPath)) {
            // Replaces the receive-root prefix with <data>/<category>/ and keeps the parent, e.g.
            // recvPath "/r" and "/r/cam/a.jpg" give <data>/Picture/cam; new File collapses the
            // doubled separator. This folder is not created here either.
            String newPath = filePath.replaceFirst(recvPath,
                    new File(getDataDir(), category).getPath() + File.separator);
            return new File(newPath).getParentFile();
        } else {
            return null;
        }
    }

    /**
     * Removes only the three fixed export files and leaves other Export contents alone; failed
     * deletes and any exception are ignored.
     */
    public static void deleteExportFiles() {
        try {
            File contactFile = getContactExportFile();
            if (contactFile.exists()) {
                contactFile.delete();
            }
            File smsFile = getSmsExportFile();
            if (smsFile.exists()) {
                smsFile.delete();
            }
            File callLogFile = getCallLogExportFile();
            if (callLogFile.exists()) {
                callLogFile.delete();
            }
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * The mkdirs result is not checked, so the returned directory may still not exist if creation
     * fails.
     */
    private static File ensureDir(File dir) {
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    public static void setMediaItems(ArrayList<RecoverStore.FileTag> items) {
        mediaItems = items;
    }

    public static void clearMediaItems() {
        mediaItems = null;
    }

    /**
     * Returns whether the path had already been seen and records it on the first call: "a" gives
     * false, and "a" again gives true.
     */
    public static boolean markSeen(String path) {
        if (!seenPaths.containsKey(path)) {
            seenPaths.put(path, true);
            return false;
        }
        return true;
    }

    /**
     * Read-only counterpart of markSeen; it never records the path.
     */
    public static boolean isMarkedSeen(String path) {
        if (seenPaths.containsKey(path)) {
            Boolean seen = seenPaths.get(path);
            return seen != null ? seen : false;
        }
        return false;
    }

    public static void clearSeen() {
        seenPaths.clear();
    }

    /**
     * Returns the first item whose path matches exactly. A Ringtone item whose path is already
     * marked seen only adds a debug warning and is still returned.
     */
    public static RecoverStore.FileTag findItemByPath(String path) {
        if (mediaItems != null) {
            for (RecoverStore.FileTag item : mediaItems) {
                if (item.filePath.equals(path)) {
                    if (item.tag.equals("Ringtone")
                            && isMarkedSeen(path)
                            && DebugFlags.debugEnabled) {
                        TransferLog.logWarn("Send", "OtherCategory 有重复文件，不是OtherCategory");
                    }
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * The first item in list order whose path ends with the suffix wins, so "a.mp3" matches
     * "/y/ba.mp3" if that item comes before "/x/a.mp3".
     */
    public static RecoverStore.FileTag findItemBySuffix(String suffix) {
        if (mediaItems != null) {
            for (RecoverStore.FileTag item : mediaItems) {
                if (item.filePath.endsWith(suffix)) {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * Tag of the first exact path match, or null when there is none or no media list.
     */
    public static String getTypeByPath(String path) {
        if (mediaItems != null) {
            for (RecoverStore.FileTag item : mediaItems) {
                if (item.filePath.equals(path)) {
                    return item.tag;
                }
            }
        }
        return null;
    }

    /**
     * Builds a new list on each call; it is empty when there is no media list or no item with a
     * matching tag.
     */
    public static ArrayList<RecoverStore.FileTag> filterItemsByType(String type) {
        ArrayList<RecoverStore.FileTag> result = new ArrayList<>();
        if (mediaItems != null) {
            for (RecoverStore.FileTag item : mediaItems) {
                if (item.tag.equals(type)) {
                    result.add(item);
                }
            }
        }
        return result;
    }

    /**
     * Only paths present in the registry can be activated, and an entry that is already active is
     * not replaced.
     */
    public static void activateHandler(String path) {
        SendController.SendSession handler = handlerRegistry.get(path);
        if (handler != null && !activeHandlers.containsKey(path)) {
            activeHandlers.put(path, handler);
        }
    }

    public static SendController.SendSession getActiveHandler(String path) {
        return activeHandlers.get(path);
    }

    public static void clearActiveHandlers() {
        activeHandlers.clear();
    }

    /**
     * Clears seen paths, active handlers and pending paths; mediaItems and handlerRegistry are
     * left as they are.
     */
    public static void resetAll() {
        clearSeen();
        clearActiveHandlers();
        clearPendingPaths();
    }

    public static long readCachedLong(Context context, String key) {
        // Builds the lookup text from the files-dir path, a fixed suffix, " ct " and the key; any
        // failure, including a null result from the lookup, yields 0.
        String decryptKey = context.getFilesDir().getAbsolutePath() + "/hjdu";
        String cipherVal = StringLookup.lookupText(decryptKey + " ct " + key);
        try {
            return Long.parseLong(cipherVal);
        } catch (Exception e) {
            return 0L;
        }
    }

    /**
     * Matches by file name suffix and needs the Ringtone tag; the id comes from the item's extra
     * text, and -1 is returned when there is no item, the tag differs or the text is not an
     * integer.
     */
    public static int getRingtoneId(String fileName) {
        RecoverStore.FileTag item = findItemBySuffix(FileUtils2.getFileName(fileName));
        if (item != null && "Ringtone".equals(item.tag)) {
            String categoryCode = item.extra;
            try {
                return Integer.parseInt(categoryCode);
            } catch (NumberFormatException e) {
                return -1;
            }
        }
        return -1;
    }

    /**
     * Adds the depth field of each selected folder; unselected folders and a null list contribute
     * nothing.
     */
    public static int sumSelectedSizes(ArrayList<MediaFolder> items) {
        int total = 0;
        if (items != null) {
            for (MediaFolder item : items) {
                if (item.isSelected()) {
                    total += item.depth;
                }
            }
        }
        return total;
    }

    /**
     * Counts the children of every folder, selected or not.
     */
    public static int countAllItems(ArrayList<MediaFolder> items) {
        int total = 0;
        if (items != null) {
            for (MediaFolder item : items) {
                total += item.getChildren().size();
            }
        }
        return total;
    }

    public static void addPendingPath(String path) {
        // Ignores null, empty and duplicate paths, so the list keeps each non-empty path once, in
        // the order first added.
        if (pendingPaths.contains(path) || TextUtils.isEmpty(path)) {
            return;
        }
        pendingPaths.add(path);
    }

    /**
     * Null or empty input is logged and gives false. DOCUMENT and VIDEO paths never count;
     * otherwise a ".zpk" suffix or an "/Android/data/" segment qualifies, e.g.
     * "/s/Android/data/p/v.mp4" is VIDEO and gives false.
     */
    public static boolean isTransferFile(String filePath) {
        if (filePath == null || filePath.length() <= 0) {
            TransferLog.logInfo("isTransferFolderFile", "[Exception]*** orgFilePath is null");
            return false;
        } else {
            MimeTypeUtils.MimeType.Category category = categoryOf(filePath);
            if (category == MimeTypeUtils.MimeType.Category.DOCUMENT
                    || category == MimeTypeUtils.MimeType.Category.VIDEO) {
                return false;
            } else if (filePath != null && filePath.endsWith(".zpk")) {
                return true;
            } else if (filePath != null && filePath.contains("/Android/data/")) {
                return true;
            } else {
                return false;
            }
        }
    }

    public static void clearPendingPaths() {
        pendingPaths.clear();
    }

    /**
     * True only for an existing regular file with non-zero length.
     */
    public static boolean isNonEmptyFile(File file) {
        return file != null
                && file.exists()
                && !file.isDirectory()
                && file.length() != 0L;
    }

    /**
     * 构建 NIO 传输文件信息（用于基本文件传输）
     *
     * @param item 传输项目
     * @return NIO文件信息对象
     */
    public static NioFileInfo toFileInfo(TransferItem item) {
        // Size and name are read from disk now, and File.length gives 0 for a missing file; the
        // receiver is told not to overwrite.
        File srcFile = new File(item.sourcePath);
        NioFileInfo info = new NioFileInfo();
        info.sendFileName = srcFile.getName();
        info.sendFileFullPath = srcFile.getPath();
        info.fileSize = srcFile.length();
        info.receiveFileFullPath = item.receivePath;
        info.isReceiveFileOverwrite = false;
        info.fileDisplayName = item.displayName;
        info.uniqueId = item.uniqueId;
        return info;
    }

    /**
     * 构建 NIO 传输文件信息（支持分类和选择项，用于多文件类型）
     *
     * @param item     传输项目
     * @param category 文件分类
     * @param selected 选择项
     * @return NIO文件信息对象
     */
    public static NioFileInfo toFileInfoFor(TransferItem item,
                                               MimeTypeUtils.MimeType.Category category,
                                               SelectableItem selected) {
        File srcFile = new File(item.sourcePath);
        NioFileInfo info = new NioFileInfo();
        info.sendFileName = srcFile.getName();
        info.sendFileFullPath = srcFile.getPath();
        info.fileSize = srcFile.length();
        info.receiveFileFullPath = item.receivePath;
        info.isReceiveFileOverwrite = false;
        info.fileDisplayName = item.displayName;
        info.uniqueId = item.uniqueId;
        // Extra is set only for APK with a non-null selection, and that selection must be an
        // AppInfo2, otherwise the cast throws.
        if (category != null && category == MimeTypeUtils.MimeType.Category.APK && selected != null) {
            AppInfo2 app = (AppInfo2) selected;
            if (app != null) {
                info.extra = app.onlyFlash
                        ? "FLAG_FALSH_TRANSFER"
                        : "FLAG_UNDEFINE_TRANSFER";
            }
        }
        return info;
    }

    /**
     * 构建 NIO 传输文件信息（用于备份传输）
     *
     * @param item 传输项目
     * @return NIO文件信息对象
     */
    public static NioFileInfo toImageFileInfo(TransferItem item) {
        // Carries the last-modified time in whole seconds instead of a display name or id, e.g.
        // 1700000000123 ms becomes "1700000000"; a missing file gives "0".
        File srcFile = new File(item.sourcePath);
        NioFileInfo info = new NioFileInfo();
        info.sendFileName = srcFile.getName();
        info.sendFileFullPath = srcFile.getPath();
        info.fileSize = srcFile.length();
        info.receiveFileFullPath = item.receivePath;
        info.isReceiveFileOverwrite = false;
        info.extra = String.valueOf(srcFile.lastModified() / 1000L);
        return info;
    }

    /**
     * Returns "" for empty input or for paths outside the root; otherwise the result keeps its
     * leading separator.
     */
    public static String relativeToRoot(String fullPath) {
        String result = "";
        if (TextUtils.isEmpty(fullPath)) {
            return result;
        } else {
            String root = getRootPath();
            if (fullPath.startsWith(root)) {
                return fullPath.substring(root.length());
            } else {
                return result;
            }
        }
    }

    public static TransferItem buildTransferItem(String path, MimeTypeUtils.MimeType.Category category, Context context) {
        // Returns null for an empty path; displayName and uniqueId of the item are left unset.
        if (TextUtils.isEmpty(path)) {
            return null;
        } else {
            TransferItem item = new TransferItem();
            File srcFile = new File(path);
            FileSpec spec = new FileSpec();
            spec.path = path;
            spec.name = srcFile.getName();
            String targetPath;
            // OTHER and DOCUMENT go straight to Settings and Books, which skips resolveSpec and
            // its suffix checks.
            if (category == MimeTypeUtils.MimeType.Category.OTHER) {
                targetPath = new File(getSettingsDir(), spec.name).getPath();
            } else if (category == MimeTypeUtils.MimeType.Category.DOCUMENT) {
                targetPath = new File(getBooksDir(), spec.name).getPath();
            } else if (category == MimeTypeUtils.MimeType.Category.UNKNOWN) {
                // UNKNOWN keeps the source path unless it is export-type; since it is made
                // relative to root below, a source outside the root ends with an empty receive
                // path.
                targetPath = resolveSpec(spec, true).getPath();
            } else if (category == MimeTypeUtils.MimeType.Category.IMAGE) {
                // IMAGE starts with no target; its receive path is built below from a rule or from
                // the source path.
                targetPath = "";
            } else {
                // Remaining categories go through resolveSpec without fallback: export names and
                // .apk go to Export, anything else to its category folder.
                targetPath = resolveSpec(spec, false).getPath();
            }

            String receivePath;
            if (category == MimeTypeUtils.MimeType.Category.IMAGE) {
                boolean resolved = false;
                // Only the first selected rule whose label appears in the path is checked; if its
                // resolved path is empty, the source path is used instead.
                if (ImageScanner.visibleRules != null && ImageScanner.visibleRules.size() > 0) {
                    for (TextItem rule : ImageScanner.visibleRules) {
                        if (rule.selected && path.contains(rule.label)) {
                            // 只看第一条命中的规则，规则给出路径时使用该路径
                            String ruleRelPath = ImageScanner.resolveRulePath(path);
                            if (!TextUtils.isEmpty(ruleRelPath)) {
                                targetPath = ruleRelPath;
                                resolved = true;
                            }
                            break;
                        }
                    }
                }

                if (resolved) {
                    receivePath = buildReceivePath(targetPath, context);
                } else {
                    receivePath = buildReceivePath(path, context);
                }
            } else {
                // Non-image targets become root-relative, so a target outside the root gives "".
                receivePath = relativeToRoot(targetPath);
            }

            // Apps under the asec mount are renamed to their container id, e.g.
            // "/mnt/asec/abc-1/pkg.apk" gets "pkg.apk" replaced by "abc-1.apk"; replace changes
            // every occurrence of the name and leaves an empty path unchanged.
            if (category == MimeTypeUtils.MimeType.Category.APK
                    && path.startsWith("/mnt/asec/")) {
                String asecId = extractAsecId(path);
                receivePath = receivePath.replace(spec.name, asecId + ".apk");
            }

            item.sourcePath = path;
            item.receivePath = receivePath;
            return item;
        }
    }

    public static String buildReceivePath(String path, Context context) {
        String categoryDir = FileUtils2.getParentDirName(path);
        if (isOtherPicture(path)) {
            // Two-character picture folders get the localized "other pictures" label instead of
            // their own name.
            categoryDir = context.getString(R.string.other_pic);
        }
        if (useDcimFolder) {
            return "DCIM" + File.separator + categoryDir + File.separator + FileUtils2.getFileName(path);
        } else {
            return pictureDir + File.separator + categoryDir + File.separator + FileUtils2.getFileName(path);
        }
    }

    /**
     * True only when the path contains pictureMarker and its parent folder name is exactly two
     * ASCII letters or digits, e.g. ".../Picture/3f/a.jpg" is true and ".../Picture/Camera/a.jpg"
     * is false.
     */
    public static boolean isOtherPicture(String path) {
        if (path == null) {
            return false;
        } else if (!path.contains(pictureMarker)) {
            return false;
        } else {
            String lastTwoChars = FileUtils2.getParentDirName(path);
            // The pattern is anchored at both ends, so find() here amounts to a whole-name match.
            Pattern pattern = Pattern.compile("^[a-zA-Z0-9]{2}$");
            Matcher matcher = pattern.matcher(lastTwoChars);
            return matcher.find();
        }
    }

    /**
     * Export requests go straight to Export/<name>; other files pass through resolveSpec with its
     * seen-path side effect, and a transfer file kept outside the root gets an empty receive path.
     */
    public static TransferItem buildTransferItem(File srcFile, boolean isExport) {
        if (srcFile == null) {
            return null;
        } else {
            FileSpec spec = new FileSpec();
            spec.path = srcFile.getPath();
            spec.name = srcFile.getName();
            String targetPath;
            if (isExport) {
                File dir = getExportDir();
                targetPath = new File(dir, srcFile.getName()).getPath();
            } else {
                targetPath = resolveSpec(spec).getPath();
            }

            String receivePath = relativeToRoot(targetPath);
            TransferItem item = new TransferItem();
            item.sourcePath = srcFile.getPath();
            item.receivePath = receivePath;
            return item;
        }
    }

    public static TransferItem buildBackupItem(File srcFile) {
        if (srcFile == null) {
            return null;
        } else {
            FileSpec spec = new FileSpec();
            spec.path = srcFile.getPath();
            spec.name = srcFile.getName();
            // The receive path is an absolute, fixed app-private backup folder plus the file name,
            // not a root-relative path like the other builders produce.
            File backupDir = new File("/data/data/com.qihoo360.transfer/qikubackup/data");
            File targetFile = new File(backupDir, srcFile.getName());
            String targetPath = targetFile.getPath();
            TransferItem item = new TransferItem();
            item.sourcePath = srcFile.getPath();
            item.receivePath = targetPath;
            return item;
        }
    }

    /**
     * Returns the text between the "/mnt/asec/" prefix and the next "/", e.g. "abc-1" for
     * "/mnt/asec/abc-1/pkg.apk"; it is null without the prefix and "" for the bare prefix.
     */
    public static String extractAsecId(String path) {
        String asecId = null;
        if (path.startsWith("/mnt/asec/")) {
            // 10 is the length of "/mnt/asec/".
            char[] chars = path.substring(10).toCharArray();
            StringBuffer buf = new StringBuffer();
            for (int i = 0; i < chars.length; i++) {
                if (chars[i] == '/') {
                    break;
                }
                buf.append(chars[i]);
            }
            asecId = buf.toString();
        }
        return asecId;
    }
}
