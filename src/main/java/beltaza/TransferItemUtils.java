/*
 * Builds and updates the flat item list of a transfer screen: one category row per
 * TransferFileInfo, and file rows inserted after the APK section as files arrive or apps are
 * added. Category rows are found by category value, file rows by fileID together with send path.
 * Every method except buildItemList changes the given list in place.
 */
package beltaza;

import android.text.TextUtils;

import com.qihoo360.transfer.sdk.core.chainton.nearfield.dao.NioUserInfo;
import com.qihoo360.transfer.sdk.core.chainton.nio.dao.NioFileInfo;
import com.qihoo360.transfer.sdk.util.util.MimeTypeUtils;

import java.util.ArrayList;
import java.util.List;

public class TransferItemUtils {
    public static List<ModulationItem> buildItemList(ArrayList<TransferFileInfo> transferInfos) {
        List<ModulationItem> items = null;
        // A null input gives null and an empty input gives an empty list; null entries are skipped
        // without using up an index.
        if (transferInfos != null) {
            int index = 0;
            items = new ArrayList<ModulationItem>();
            for (TransferFileInfo tfInfo : transferInfos) {
                if (tfInfo != null) {
                    if (tfInfo.category == MimeTypeUtils.MimeType.Category.APK) {
                        ApkItem ii = new ApkItem();
                        // type holds the row's position among non-null entries: for [A, null, B],
                        // A gets 0 and B gets 1.
                        ii.type = index++;
                        ii.category = tfInfo.category;
                        ii.count = tfInfo.count;
                        ii.checked = true;
                        // Only the APK row fills folderName and itemName here, and other rows
                        // leave them 0 until updateCategoryItem runs. Both row kinds store path as
                        // size/offset, so size 2048 and offset 512 give "2048/512".
                        ii.folderName = tfInfo.size;
                        ii.itemName = tfInfo.offset;
                        ii.path = tfInfo.size + "/" + tfInfo.offset;
                        items.add(ii);
                    } else {
                        CategoryItem ci = new CategoryItem();
                        ci.type = index++;
                        ci.category = tfInfo.category;
                        ci.count = tfInfo.count;
                        ci.checked = true;
                        ci.path = tfInfo.size + "/" + tfInfo.offset;
                        items.add(ci);
                    }
                }
            }
        }
        return items;
    }

    public static void updateItemsForCategory(List<ModulationItem> items, TransferFileInfo tfInfo) {
        if (items == null || tfInfo == null) {
            return;
        }

        // Only the first category row with a matching category is updated.
        for (final ModulationItem ii : items) {
            if (ii == null || !(ii instanceof CategoryItem)) {
                continue;
            }
            if (((CategoryItem)ii).category != tfInfo.category) {
                continue;
            }
            updateCategoryItem((CategoryItem)ii, tfInfo);
            break;
        }
    }

    public static void updateCategoryItem(CategoryItem item, TransferFileInfo tfInfo) {
        // A category mismatch returns without touching the item, so this method never changes an
        // item's category.
        if (item == null || tfInfo == null || item.category != tfInfo.category){
            return;
        }
        item.category = tfInfo.category;
        item.count = tfInfo.count;
        item.folderName = tfInfo.size;
        item.itemName = tfInfo.offset;
        item.path = tfInfo.size + "/" + tfInfo.offset;
    }

    public static void addFileItem(List<ModulationItem> items, NioUserInfo userInfo, NioFileInfo fileInfo, MimeTypeUtils.MimeType.Category category, int progress, float speed, long timeTook, boolean succ) {
        if (items == null){
            return;
        }

        // Only APK events add rows; events of every other category are ignored.
        if (category != MimeTypeUtils.MimeType.Category.APK) {
            return;
        }

        for (final ModulationItem ii : items) {
            if (ii == null || !(ii instanceof CategoryItem)) {
                continue;
            }
            if (((CategoryItem)ii).category != category) {
                continue;
            }
            CategoryItem ci = (CategoryItem)ii;
            // A successful transfer unchecks the APK category row, and a failed one leaves its
            // checked state unchanged.
            if (succ){
                ci.checked = !succ;
            }
            TransferFileItem item = new TransferFileItem();
            // The file ID becomes the row's time key, which updateFileItemProgress matches
            // together with the send path.
            item.time = fileInfo.fileID;
            item.filePath = fileInfo.sendFileFullPath;
            item.receivePath = fileInfo.receiveFileFullPath;
            item.progress = progress;
            item.fileSize = timeTook;
            // The display name is used when it is non-empty; otherwise the send file name is.
            item.fileName = !TextUtils.isEmpty(fileInfo.fileDisplayName) ? fileInfo.fileDisplayName : fileInfo.sendFileName;
            item.status = 1;
            item.next = ci;
            item.uniqueId = fileInfo.uniqueId;

            // Finds the last ApkItem or file row and inserts after it, so new rows go to the end
            // of the APK section. For [cat0, apk1, file2, cat3] the row goes in at index 3, and
            // with neither kind present it goes in at index 1.
            int index = 0;
            for (int i = 0; i < items.size(); i++){
                final ModulationItem item2 = items.get(i);
                if (item2 != null && item2 instanceof ApkItem && ((ApkItem)item2).category == MimeTypeUtils.MimeType.Category.APK){
                    index = i;
                }else if (item2 != null && item2 instanceof TransferFileItem){
                    index = i;
                }
            }
            // The break that follows ends the for-each before the list it just grew is iterated
            // again.
            items.add(index+1, item);
            break;
        }
    }

    /**
     * Adds a completed row for an app under the APK category row, keyed by package name and
     * stamped with the current time instead of a file ID.
     */
    public static void addApkItem(List<ModulationItem> items, AppInfo2 apkInfo){
        if (items == null || apkInfo == null){
            return;
        }

        for (final ModulationItem ii : items) {
            if (ii == null || !(ii instanceof CategoryItem)) {
                continue;
            }
            if (((CategoryItem)ii).category != MimeTypeUtils.MimeType.Category.APK) {
                continue;
            }
            CategoryItem ci = (CategoryItem)ii;
            TransferFileItem item = new TransferFileItem();
            item.time = System.currentTimeMillis();
            item.completed = true;
            item.filePath = apkInfo.getPath();
            item.progress = 100;
            item.fileSize = apkInfo.appSize;
            item.fileName = apkInfo.label;
            item.status = 1;
            item.next = ci;
            item.uniqueId = apkInfo.packageName;

            int index = 0;
            for (int i = 0; i < items.size(); i++){
                final ModulationItem item2 = items.get(i);
                if (item2 != null && item2 instanceof ApkItem && ((ApkItem)item2).category == MimeTypeUtils.MimeType.Category.APK){
                    index = i;
                }else if (item2 != null && item2 instanceof TransferFileItem){
                    index = i;
                }
            }
            items.add(index+1, item);
            break;
        }
    }

    /**
     * Updates only the first file row whose fileID and send path both match, setting its progress
     * and its fileSize from fileInfo; nothing changes when no row matches.
     */
    public static void updateFileItemProgress(List<ModulationItem> items, NioUserInfo userInfo, NioFileInfo fileInfo, MimeTypeUtils.MimeType.Category category, int progress, float speed, long timeTook){
        if (items == null){
            return;
        }

        for (final ModulationItem item : items){
            if (item == null || !(item instanceof TransferFileItem)){
                continue;
            }
            final TransferFileItem transferFileItem = (TransferFileItem) item;
            if (transferFileItem.time != fileInfo.fileID || !TextUtils.equals(transferFileItem.filePath, fileInfo.sendFileFullPath)){
                continue;
            }
            transferFileItem.progress = progress;
            transferFileItem.fileSize = fileInfo.fileSize;
            break;
        }
    }
}
