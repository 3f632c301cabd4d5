/*
 * Reports the size of, and prepares, two kinds of transfer data: app data handled by
 * RecoverManager2, and selected APKs together with their files on shared storage. CleanItemList
 * registers one instance of each CleanItem at construction and hands out its list.
 * ApkCacheItem.clean walks the APKs that SendDataCenter holds and resolves a path for each app. It
 * adds up data, file and package sizes, then writes the total back to SendDataCenter and adds the
 * collected files there under the UNKNOWN category. The fields entries and totalSize are shared by
 * clean and collectFiles.
 */
package beltaza;

import android.content.Context;

import com.qihoo360.transfer.sdk.util.util.MimeTypeUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CleanItemList {

    /**
     * Filled once by the constructor, in this order: APK item first, then data item.
     */
    private ArrayList<CleanItem> items = new ArrayList<CleanItem>();

    public CleanItemList() {
        registerItems();
    }

    private void registerItems() {
        items.add(new ApkCacheItem());
        items.add(new DataCacheItem());
    }



    /**
     * Returns the field itself, so changes a caller makes show up in this object.
     */
    public ArrayList<CleanItem> getItems() {
        return items;
    }

    interface CleanItem {
        long getSize();

        void clean(Context ctx, boolean cancel);
    }

    public class DataCacheItem implements CleanItem {

        @Override
        public long getSize() {
            return RecoverManager2.getInstance().getTotalSize();
        }

        @Override
        public void clean(Context ctx, boolean cancel) {
            RecoverManager2.getInstance().prepareAll();
        }
    }

    public class ApkCacheItem implements CleanItem {
        /**
         * Holds every file found for all apps in one clean call. It is cleared at the start of
         * each call and only handed to SendDataCenter at the end.
         */
        private final List<SelectableItem> entries = new ArrayList<SelectableItem>();
        private long totalSize = 0;

        @Override
        public long getSize() {
            if (!FeatureSwitch.isSupported()) {
                return 0;
            }
            // Size in KB
            return SendDataCenter.getInstance().getSize(MimeTypeUtils.MimeType.Category.APK) / 1024L;
        }

        @Override
        public void clean(Context ctx, boolean cancel) {
            if (!FeatureSwitch.isSupported()) {
                return;
            }

            TransferSettings settings = TransferSettings.getInstance();
            // When already exported, nothing is recomputed, and the stored size and entries stay
            // as they were.
            if (settings.exported)
                return;

            long apkTotalSize = 0;
            final List<SelectableItem> src;
            src = SendDataCenter.getInstance().getData(MimeTypeUtils.MimeType.Category.APK);
            entries.clear();
            if (src != null) {
                RecoverHelper extractor = RecoverHelper.getInstance(ctx);
                if (DebugFlags.enabled) {
                    TransferLog.logError("Send", "Prepare for APK:要发送的APK个数=>" + src.size());
                }
                int i = 0;
                for (SelectableItem md : src) {
                    // Returning here skips setSize and addData, so partial totals from earlier
                    // apps are dropped.
                    if (cancel) {
                        return;
                    }

                    try {
                            // An element that is not AppInfo2 throws here; the catch logs it and
                            // the loop moves on to the next item.
                            AppInfo2 appInfo2 = (AppInfo2) md;

                            i ++;
                            // Reset for each app so that, after collectFiles, totalSize holds only
                            // this app's file bytes.
                            totalSize = 0;
                            final String zpkPath = extractor.resolvePath(appInfo2.packageName);
                            appInfo2.extra = zpkPath;
                            if (DebugFlags.enabled) {
                                TransferLog.logError("Send", "zpkPath=>" + zpkPath);
                            }
                            if (zpkPath != null) {
                                apkTotalSize += getDataSize(appInfo2.packageName);
                            }

                            ArrayList<String> searchPaths = PathResolver.getSearchPaths(appInfo2.packageName);
                            if (searchPaths != null) {
                                for (String path : searchPaths) {
                                    // Search paths are taken relative to the storage root, and
                                    // matches are appended to the shared entries list.
                                    collectFiles(new File(StorageManager2.getRootPath(), path), entries);
                                }
                                apkTotalSize += totalSize;
                            }
                            apkTotalSize += ((AppInfo2) md).appSize;
                    } catch (Exception e) {
                        TransferLog.logException("Send", "Exception", e);
                    }
                }
                // Stored in bytes. For example, data 2,000 plus files 500 plus appSize 10,000
                // gives 12,500, which getSize later reports as 12.
                SendDataCenter.getInstance().setSize(MimeTypeUtils.MimeType.Category.APK, apkTotalSize);
                SendDataCenter.getInstance().addData(MimeTypeUtils.MimeType.Category.UNKNOWN, entries);
            }
        }

        /**
         * Depth-first walk: directories are descended, and each non-empty plain file is tagged
         * "sddata" and added to totalSize. Directories whose listing is null or empty add nothing.
         */
        private void collectFiles(File root, List<SelectableItem> e) {
            if (root == null && e != null) {
                return;
            }
            if (root!=null&& root.isDirectory() && e != null) {
                File[] list = root.listFiles();
                if (list != null && list.length > 0) {
                    for (File file : list) {
                        collectFiles(file, e);
                    }
                }
            } else {
                if (StorageManager2.isNonEmptyFile(root)) {
                    e.add(new SelectableFile(root.getPath(), "sddata", true, null));
                    totalSize += root.length();
                }
            }
        }
        private long getDataSize(String pkgName) {
            // Looks up a cached long keyed by the app's private data directory path.
            final long size = StorageManager2.readCachedLong(AppContext.getContext(), "/data/data/" + pkgName);
            if (DebugFlags.enabled) {
                TransferLog.logError("Send", "** 获取" + pkgName + "的 data大小=>" + size);
            }
            return size;
        }
    }
}
