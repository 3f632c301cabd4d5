/*
 * Deletes flash-app cache data off the calling thread: each public method submits a task to the
 * GlobalThread executor, and that task calls a private worker. Both workers are static
 * synchronized, so they run one at a time on the class lock even when several tasks are queued
 * together. One worker deletes an item's package file; the other rewrites the cached item list
 * kept in FilePreferences, leaving out the matching app.
 */
package beltaza;

import android.text.TextUtils;

import com.qihoo.modulation.protocol.impl.TemplateBase;
import com.qihoo.modulation.protocol.impl.TemplateItemFlashApp1003;
import com.qihoo360.transfer.sdk.core.chainton.nearfield.util.GlobalThread;

import java.util.Iterator;
import java.util.List;

/**
 * need install 应用的缓存管理
 */
public class FlashAppCacheManager {

    /**
     * A null item submits no task, just as an empty apk_id does below.
     */
    public static void deleteCacheAsync(final NeedInstallItemApi item) {
        if (item != null) {
            GlobalThread.getExecutor().submit(new Runnable() {
                @Override
                public void run() {
                    FlashAppCacheManager.deleteCacheFile(item);
                }
            });
        }
    }


    /**
     * 异步删除闪应用缓存内容
     */
    public static void deleteFlashAppCacheAsync(final String apk_id){
        if (!TextUtils.isEmpty(apk_id)) {
            GlobalThread.getExecutor().submit(new Runnable() {
                @Override
                public void run() {
                    FlashAppCacheManager.removeFlashAppFromCache(apk_id);
                }
            });
        }
    }


    /**
     * 删除无用的缓存文件
     */
    private synchronized static void deleteCacheFile(NeedInstallItemApi item) {
        // 删除安装包
        try {
            // Both the package name and the path must be non-empty; any failure, including one
            // thrown from FileUtil, is printed and swallowed.
            if (item != null && !TextUtils.isEmpty(item.getPackageName())
                    && !TextUtils.isEmpty(item.getApkPath())) {
                FileUtil.deleteFile(item.getApkPath());

            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }


    /**
     * 删除闪应用缓存内容
     */
    private synchronized static void removeFlashAppFromCache(String apk_id) {
        if (!TextUtils.isEmpty(apk_id)) {
            // This is a read-modify-write of one stored string; the class lock keeps two removals
            // made through this class from interleaving and losing an edit.
            FilePreferences preferences = FilePreferences
                    .getInstance("FILE_FLASH_CACHE");
            String content = preferences.getString(
                    "KEY_FLASH_CACHE_INFOS", null);
            // 先解析缓存内容
            List<TemplateBase> list = FlashItemBuilder.parseCachedItems(content);
            if (list != null) {
                Iterator<TemplateBase> iter = list.iterator();
                while (iter.hasNext()) {
                    TemplateBase tb = iter.next();
                    // Only TemplateItemFlashApp1003 entries are checked, and every entry with that
                    // apk id is removed, not just the first; other template types are kept.
                    if (tb != null && tb instanceof TemplateItemFlashApp1003) {
                        TemplateItemFlashApp1003 tfa = (TemplateItemFlashApp1003) tb;
                        if (TextUtils.equals(tfa.item_attr_apkid,apk_id)) {
                            iter.remove();
                        }
                    }
                }

                // The list is written back even when nothing matched; a null parse result leaves
                // storage untouched.
                String newContent = FlashItemBuilder.serializeItems(list);
                preferences.putString("KEY_FLASH_CACHE_INFOS",newContent);
            }
        }
    }
}
