/*
 * Loads the receive page's lists on one shared background HandlerThread and hands each result to a
 * FlashListener on the main thread. start registers a cache listener and a network listener;
 * setListener stores the listener and asks the cache to update. The cache's onUpdated callback
 * then triggers loadAllLists. A full load builds the pending-install list, then a flash list from
 * the file cache, the local package store and fetched details. It saves the merged, de-duplicated
 * result back to FilePreferences and schedules follow-up fetches. The stopped flag is created in
 * start and captured by every posted task, so stop silences all of them. The listener reaches
 * tasks only through a WeakReference.
 */
package beltaza;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.qihoo.modulation.protocol.impl.TemplateBase;
import com.qihoo.modulation.protocol.impl.TemplateItemFlashApp1003;
import com.qihoo.modulation.protocol.impl.itembase.TemplateItemApk;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 处理网络请求以及其它数据加载逻辑
 */
public class ReceiveSoftLoader implements NetworkStatusManager.NetworkListener {

    public interface FlashListener {

        /**
         * 通知本地存在待极速闪传的安装包
         */
        void onLocalPkgsFound();

        /**
         * 通知本地待安装列表更新了
         */
        void onNeedInstallLoaded(List<TemplateBase> localApps);

        /**
         * 通知本地可极速闪传的应用列表更新了
         */
        void onLocalFlashLoaded(List<TemplateBase> localPkgApps);

        /**
         * 通知本地缓存数据加载完毕
         */
        void onCachedFlashLoaded(List<TemplateBase> cachedApps);

        /**
         * 通知可极速闪传的应用列表更新了
         */
        void onFlashListUpdated(List<TemplateBase> flashPkgApps);

    }

    /**
     * Holds the last non-null package list from the cache, so an update with no names reuses the
     * previous list.
     */
    private List<String> pkgNames;
    private FlashListener listener;
    private NeedInstallManagerApi flashCache;
    private NeedInstallListener cacheListener;
    /**
     * A fresh instance is created on each start and captured by tasks at post time. stop requires
     * start to have run first, because it sets this flag without a null check.
     */
    private AtomicBoolean stopped;
    /**
     * Static and lazily created, so every loader instance shares one thread and queue.
     */
    private static Handler handler = null;

    /**
     * Synchronized so concurrent first calls cannot create two threads.
     */
    public static synchronized Handler getHandler() {
        if (handler == null) {
            HandlerThread th = new HandlerThread("ReceiveSoftLoader");
            th.start();
            handler = new Handler(th.getLooper());
        }
        return handler;
    }

    public void start() {
        stopped = new AtomicBoolean(false);
        flashCache = (NeedInstallManagerApi) ComponentFactory.getInstance(AppContext.getContext()).get(NeedInstallManagerApi.class);
        cacheListener = new NeedInstallListener() {
            @Override
            public void onLoaded(NeedInstallManagerApi manager) {

            }

            @Override
            public void onUpdated(NeedInstallManagerApi manager) {
                if (manager != null && manager.getPackageNames() != null) {
                    pkgNames = manager.getPackageNames();
                }
                // This passes whatever listener is set at that moment. If it is null, the weak
                // reference stays empty and every callback is skipped.
                loadAllLists(manager, pkgNames, listener, stopped);
            }
        };
        if (flashCache != null) {
            flashCache.addUnique(cacheListener);
        }
        NetworkStatusManager.getInstance().addListener(this);
    }

    public void setListener(FlashListener listener) {
        this.listener = listener;
        if (flashCache != null) {
            // startUpdate is what eventually drives onUpdated. Called before start, flashCache is
            // still null and no load happens.
            flashCache.startUpdate();
        }
    }

    public void stop() {
        // The flag is set first, so tasks already queued drop their results even if they run
        // before the listener field is cleared.
        stopped.set(true);
        listener = null;
        NetworkStatusManager.getInstance().removeListener(this);
        if (flashCache != null) {
            flashCache.clear();
        }
    }

    private static void loadAllLists(final NeedInstallManagerApi cache,
                                     final List<String> pkgNames, FlashListener listener, final AtomicBoolean stopped) {
        final WeakReference<FlashListener> ref = new WeakReference<FlashListener>(listener);
        // Clearing the whole shared queue discards pending reloads from earlier loads, from any
        // instance. Only this newest full load and the reloads it schedules remain.
        getHandler().removeCallbacksAndMessages(null);
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                // Checked once here; later, each main-thread callback checks the flag again before
                // delivering.
                if (stopped != null && stopped.get()) {
                    return;
                }
                // 1. 载入本地待安装数据
                final List<TemplateBase> localApps = FlashItemBuilder.buildNeedInstallItems(cache, pkgNames);
                // Each result is posted separately, so the listener receives need-install, then
                // the optional cached and local lists, then the final list, in that order.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (ref != null && stopped != null && !stopped.get()) {
                            FlashListener listener = ref.get();
                            if (listener != null) {
                                listener.onNeedInstallLoaded(localApps);
                            }
                        }
                    }
                });
                if (DebugFlags.enabled) {
                    Log.d("ReceiveSoftLoader", "load NeedInstallApps: size=" + ListUtil.size(localApps));
                }
                // 2. 载入本地闪传数据
                final List<TemplateBase> localPkgApps = new ArrayList<TemplateBase>();
                List<TemplateBase> netFlashApps = new ArrayList<TemplateBase>();
                // 最终需要的数据
                final List<TemplateBase> flashPkgApps = new ArrayList<TemplateBase>();

                // 2.1 首先尝试从Cache中读取并回调
                final FilePreferences prefs = FilePreferences.getInstance("FILE_FLASH_CACHE");
                // A missing cache string parses to an empty mutable list. Fetched items are later
                // appended to this list.
                final List<TemplateBase> cacheList = FlashItemBuilder.parseCachedItems(prefs.getString("KEY_FLASH_CACHE_INFOS", null));
                if (cacheList.size() > 0) {
                    flashPkgApps.clear();
                    flashPkgApps.addAll(cacheList);
                    // A copy is delivered because flashPkgApps is cleared and refilled after this
                    // post.
                    final List<TemplateBase> cachedApps = new ArrayList<TemplateBase>(flashPkgApps);
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (ref != null && stopped != null && !stopped.get()) {
                                FlashListener listener = ref.get();
                                if (listener != null) {
                                    listener.onCachedFlashLoaded(cachedApps);
                                }
                            }
                        }
                    });
                }
                if (DebugFlags.enabled) {
                    Log.d("ReceiveSoftLoader", "load CachedFlashApp: size=" + ListUtil.size(flashPkgApps));
                }
                // 2.2 本地可闪传的安装包
                List<PkgInfo> pkgInfos = NeedDownStore.getPkgInfos();
                if (pkgInfos != null && pkgInfos.size() > 0) {
                    // 已在缓存列表中的本地包移除
                    Iterator<PkgInfo> iter = pkgInfos.iterator();
                    while (iter.hasNext()) {
                        PkgInfo pkgInfo = iter.next();
                        if (pkgInfo != null
                                && !TextUtils.isEmpty(pkgInfo.packageName)) {
                            // A local package counts as known if a cached item's apkid equals its
                            // name or name plus version. For example, "com.a" with "5" matches an
                            // item with apkid "com.a" or "com.a5". Matches are dropped from the
                            // store and from this list.
                            if (containsApkId(cacheList, pkgInfo.packageName)
                                    || containsApkId(cacheList, pkgInfo.packageName + pkgInfo.versionCode)) {
                                NeedDownStore.remove(pkgInfo.packageName);
                                iter.remove();
                            }
                        }
                    }

                    localPkgApps.clear();
                    localPkgApps.addAll(FlashItemBuilder.buildFlashPkgItems(pkgInfos));

                    if (localPkgApps.size() > 0) {
                        flashPkgApps.clear();
                        // This replaces the cached entries instead of merging with them. The final
                        // list is rebuilt from cacheList below and does not include these local
                        // package items.
                        flashPkgApps.addAll(localPkgApps);
                        final List<TemplateBase> localFlashApps = new ArrayList<TemplateBase>(flashPkgApps);
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                if (ref != null && stopped != null && !stopped.get()) {
                                    FlashListener listener = ref.get();
                                    if (listener != null) {
                                        listener.onLocalFlashLoaded(localFlashApps);
                                    }
                                }
                            }
                        });
                    }
                    if (DebugFlags.enabled) {
                        Log.d("ReceiveSoftLoader", "load LocalFlashPkgs: size=" + ListUtil.size(localPkgApps));
                    }
                } else {
                    if (DebugFlags.enabled) {
                        Log.d("ReceiveSoftLoader", "load LocalFlashPkgs: size=0");
                    }
                }

                // 2.3 获取可极速闪传App的详细信息
                if (pkgInfos != null && pkgInfos.size() > 0) {
                    // Shadows the outer package list; only names left after the removal above are
                    // fetched.
                    List<String> pkgNames = new ArrayList<String>();
                    for (PkgInfo pkgInfo : pkgInfos) {
                        if (pkgInfo != null && !TextUtils.isEmpty(pkgInfo.packageName)) {
                            pkgNames.add(pkgInfo.packageName);
                        }
                    }

                    if (pkgNames != null && pkgNames.size() > 0) {
                        ApkInfoLoader loader = new ApkInfoLoader();

                        // 可极速闪传的应用列表
                        netFlashApps = loader.fetchTemplates(pkgNames);

                        if (netFlashApps != null && netFlashApps.size() > 0) {
                            // 已取得详情的应用从本地待处理记录中移除
                            for (TemplateBase tpl : netFlashApps) {
                                if (tpl != null && tpl instanceof TemplateItemFlashApp1003) {
                                    TemplateItemFlashApp1003 item = (TemplateItemFlashApp1003) tpl;
                                    // Apps whose details arrived are removed from the store, which
                                    // ends their retries in postLoadTask.
                                    NeedDownStore.remove(item.item_attr_apkid);
                                }
                            }
                            cacheList.addAll(netFlashApps);
                        }
                    }
                    if (DebugFlags.enabled) {
                        Log.d("ReceiveSoftLoader", "load NetFlashPkgs: size=" + ListUtil.size(netFlashApps));
                    }
                }

                // 2.4 去除重复项
                removeDuplicateApks(cacheList);
                flashPkgApps.clear();
                flashPkgApps.addAll(cacheList);

                // 最终所需要数据
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (ref != null && stopped != null && !stopped.get()) {
                            FlashListener listener = ref.get();
                            if (listener != null) {
                                // The list is not touched on the background thread after this
                                // post, so it is handed over without a copy.
                                listener.onFlashListUpdated(flashPkgApps);
                            }
                        }
                    }
                });
                // 1.保存已知安装包列表
                NeedDownStore.save();
                // 2.缓存最终列表
                prefs.putString("KEY_FLASH_CACHE_INFOS", FlashItemBuilder.serializeItems(cacheList));
                scheduleReloads(ref, stopped);
            }
        });
    }

    /**
     * Queues fetches at 0, 10 and 30 seconds on the shared handler, and a 30-second check on the
     * main thread. A later loadAllLists removes the queued fetches but not the main-thread check,
     * which uses a different handler.
     */
    private static void scheduleReloads(final WeakReference<FlashListener> listenerRef, final AtomicBoolean stopped) {
        // 立即再请求一次
        scheduleLoad(listenerRef, stopped, 0L);

        // 10秒后，再请求一次
        scheduleLoad(listenerRef, stopped, 10000L);

        // 30秒后，再请求一次
        scheduleLoad(listenerRef, stopped, 30000L);

        // 30秒后，若本地仍有安装包则通知外部
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (listenerRef == null) {
                        return;
                    }
                    if (stopped == null || stopped.get()) {
                        return;
                    }
                    FlashListener listener = listenerRef.get();
                    if (listener == null) {
                        return;
                    }
                    // A name still in the store after 30 seconds means no details were fetched for
                    // it, so the listener is told local packages remain.
                    List<String> pkgNames = NeedDownStore.getAllPkgNames();
                    if (pkgNames != null && pkgNames.size() > 0) {
                        listener.onLocalPkgsFound();
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }

            }
        }, 30000L);
    }

    public void reload() {
        // Uses the strong listener field; does nothing before setListener or after stop.
        scheduleLoad(listener, stopped, 0);
    }

    private static void scheduleLoad(final WeakReference<FlashListener> ref, final AtomicBoolean stopped, long delay) {
        postLoadTask(ref, stopped, delay);
    }

    private static void scheduleLoad(final FlashListener listener, final AtomicBoolean stopped, long delay) {
        if (listener != null) {
            // A null listener schedules nothing; otherwise it is wrapped weakly so a queued task
            // does not keep the listener alive.
            WeakReference<FlashListener> ref = new WeakReference<FlashListener>(listener);
            postLoadTask(ref, stopped, delay);
        }
    }

    @Override
    public void onNetworkChanged(boolean isNetworkAvail) {
        // Only a change to available triggers a fetch; losing the network does nothing.
        if (isNetworkAvail) {
            scheduleLoad(listener, stopped, 0);
        }
    }

    private static void postLoadTask(final WeakReference<FlashListener> listenerRef, final AtomicBoolean stopped, final long delay) {
        // Skips posting when the listener is already gone at scheduling time.
        if (listenerRef == null || listenerRef.get() == null) {
            return;
        }
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Unlike loadAllLists, a null flag here lets the task run.
                if (stopped == null || !stopped.get()) {
                    List<String> pkgNames = null;
                    pkgNames = NeedDownStore.getAllPkgNames();

                    // An empty store means nothing to fetch: no request, no callback and no cache
                    // write.
                    if (pkgNames == null || pkgNames.size() == 0) {
                        return;
                    }

                    if (DebugFlags.enabled) {
                        Log.d("ReceiveSoftLoader", "xload LocalFlashPkgs: size" + ListUtil.size(pkgNames));
                    }

                    // 从缓存中读出已有列表再做修改
                    final FilePreferences prefs = FilePreferences.getInstance("FILE_FLASH_CACHE");
                    final List<TemplateBase> flashPkgApps = FlashItemBuilder.parseCachedItems(prefs.getString("KEY_FLASH_CACHE_INFOS", null));

                    // 可极速闪传的应用列表
                    List<TemplateBase> items = new ApkInfoLoader().fetchTemplates(pkgNames);

                    // When nothing is fetched, the cached list and the store stay unchanged and
                    // the listener is not called.
                    if (items == null || items.size() == 0) {
                        return;
                    }
                    // 已取得详情的应用从本地待处理记录中移除
                    for (TemplateBase tpl : items) {
                        if (tpl != null && tpl instanceof TemplateItemFlashApp1003) {
                            TemplateItemFlashApp1003 item = (TemplateItemFlashApp1003) tpl;
                            NeedDownStore.remove(item.item_attr_apkid);
                        }
                    }
                    // Fetched items go after the cached ones, so de-duplication keeps the cached
                    // entry for each apkid.
                    flashPkgApps.addAll(items);

                    // 去除重复项
                    removeDuplicateApks(flashPkgApps);

                    // 最终所需要数据
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (listenerRef != null && stopped != null && !stopped.get()) {
                                FlashListener listener = listenerRef.get();
                                if (listener != null) {
                                    listener.onFlashListUpdated(flashPkgApps);
                                }
                            }
                        }
                    });
                    if (DebugFlags.enabled) {
                        Log.d("ReceiveSoftLoader", "xload NetFlashPkgs: size" + ListUtil.size(items));
                    }

                    // 1)保存已知安装包列表
                    NeedDownStore.save();
                    // 2)缓存最终列表
                    prefs.putString("KEY_FLASH_CACHE_INFOS", FlashItemBuilder.serializeItems(flashPkgApps));
                }
            }
        }, delay);
    }

    private static boolean containsApkId(List<TemplateBase> items, String apkid) {
        if (items == null || TextUtils.isEmpty(apkid)) {
            return false;
        }
        for (TemplateBase tpl : items) {
            if (tpl != null && tpl instanceof TemplateItemApk) {
                TemplateItemApk apk = (TemplateItemApk) tpl;
                // The concatenated form matches store entries keyed by package name plus version,
                // as cancelTask builds them.
                if (TextUtils.equals(apkid, apk.item_attr_apkid + apk.item_attr_version_code)
                        || TextUtils.equals(apkid, apk.item_attr_apkid)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Keeps the first item for each apkid, whatever its version. For example, [A v1, B v2, A v3]
     * becomes [A v1, B v2]. Non-APK items and items missing an apkid or a version code are always
     * kept; the stored version values are never read.
     */
    private static void removeDuplicateApks(List<TemplateBase> items) {
        if (items == null) {
            return;
        }
        HashMap<String, String> map = new HashMap<String, String>();
        Iterator<TemplateBase> iter = items.iterator();
        while (iter.hasNext()) {
            TemplateBase tpl = iter.next();
            if (tpl != null && tpl instanceof TemplateItemApk) {
                TemplateItemApk apk = (TemplateItemApk) tpl;
                String apkid = apk.item_attr_apkid;
                String versionCode = apk.item_attr_version_code;
                if (TextUtils.isEmpty(apkid) || TextUtils.isEmpty(versionCode)) {
                    continue;
                } else if (map.containsKey(apkid)) {
                    iter.remove();
                } else {
                    map.put(apkid, versionCode);
                }
            }
        }
    }
}
