package beltaza;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.qihoo.modulation.protocol.impl.TemplateBase;
import com.qihoo.modulation.protocol.impl.TemplateItemFlashApp1003;
import com.qihoo.modulation.protocol.impl.TemplateItemNeedInstall1001;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Queue-based installation orchestrator.
 *
 * Manages:
 *   - A task queue (flash apps first, need-install files appended)
 *   - The currently-active install task
 *   - Polling every 8s to detect that the current task has been installed
 *   - Callbacks for progress propagation
 */
public class InstallTaskQueue implements AppPackageManager.AppChangeListener {

    /**
     * Bound to the main looper, so the poll and every check it triggers run on the main thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private TemplateBase currentItem;
    private List<TemplateBase> queue = new ArrayList<TemplateBase>();
    /**
     * Set to false on enqueue and to true when installed; removeTask drops the entry, so it only
     * tracks queued items.
     */
    private HashMap<TemplateBase, Boolean> completionMap = new HashMap<TemplateBase, Boolean>();

    private InstallListener callback;

    public static InstallTaskQueue getInstance() {
        return InstallTaskQueue.SingletonHolder.instance;
    }

    /**
     * The first check runs 8 s after this call; package change events can trigger a check sooner.
     */
    public void startPolling() {
        AppPackageManager.getInstance().addListener(this);
        // release ended an earlier run's polling with its handler: a new run polls on a new one
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        if (handler != null) {
            handler.postDelayed(pollTask, 8000L);
        }
    }

    public void setCallback(InstallListener callback) {
        this.callback = callback;
    }

    public void clearCallback() {
        this.callback = null;
    }

    /**
     * Need-install items are appended, all other items are put at the front.
     */
    public void enqueue(TemplateBase item) {
        // Duplicates are ignored using equals. Inserting at index 0 means a later flash app runs
        // before an earlier one.
        if (item != null && !queue.contains(item)) {
            if (item instanceof TemplateItemNeedInstall1001) {
                queue.add(item);
            } else {
                queue.add(0, item);
            }
            completionMap.put(item, false);
        }
    }

    public void startNext() {
        // Only one item installs at a time; does nothing while one is current or the queue is
        // empty.
        if (currentItem != null || queue == null || queue.size() <= 0) {
            return;
        }
        // The current item stays in the queue until removeTask takes it out.
        this.currentItem = queue.get(0);
        // If the file is missing, installItem skips this item and starts the next one before
        // returning, so currentItem may already be a different item or null below.
        installItem(this.currentItem, true);
        if (callback != null) {
            callback.onItemStarted(currentItem);
        }
    }

    /**
     * Removes the item from the queue and map, clears it as current if it is, and points
     * NodeFinder at whatever is current.
     */
    public void removeTask(TemplateBase item) {
        if (item != null) {
            queue.remove(item);
            completionMap.remove(item);
            if (this.currentItem == item) {
                this.currentItem = null;
            }
            // With no current item both parts are null, and Java string concatenation then yields
            // the text "nullnull".
            NodeFinder.setTarget(getPackageName3(this.currentItem) + getVersionCode(this.currentItem));
        }
    }

    /**
     * The listener sees the skip before the next item starts.
     */
    public void skipTask(TemplateBase item) {
        if (item != null) {
            removeTask(item);
            if (callback != null) {
                callback.onItemSkipped(item);
            }
            startNext();
        }
    }

    public TemplateBase getCurrent() {
        return this.currentItem;
    }

    /**
     * Reinstalls the current item without changing the NodeFinder target.
     */
    public void installCurrent() {
        installItem(currentItem, false);
    }

    public void release() {
        queue.clear();
        completionMap.clear();
        currentItem = null;
        AppPackageManager.getInstance().removeListener(this);
        if (handler != null) {
            // Nulling the handler also ends the poll loop, because pollTask re-posts only while it
            // is set.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    @Override
    public void onAppChanged(int status, String packageName, int versionCode) {
        // Only status 0 with the same package and version code as the current item triggers a
        // check; the int version is compared as a string.
        if (status == 0
                && currentItem != null
                && TextUtils.equals(packageName, getPackageName3(currentItem))
                && TextUtils.equals("" + versionCode, getVersionCode(currentItem))) {
            checkCurrentInstalled();
        }
    }

    private void checkCurrentInstalled() {
        if (currentItem == null) return;
        String pkg = getPackageName3(currentItem);
        String vc = getVersionCode(currentItem);
        boolean installed;
        // Store builds ask AppPackageManager; other builds ask PackageUtil directly.
        if (AppContext.isStoreBuild()) {
            installed = AppPackageManager.getInstance().isPackageUpToDate(pkg, vc);
        } else {
            installed = PackageUtil.isInstalled(AppContext.getContext(), pkg, vc);
        }
        if (installed) {
            completionMap.put(currentItem, true);
            removeTask(currentItem);
            if (callback != null) {
                callback.onItemInstalled(currentItem);
            }
            startNext();
        }
    }

    private String getPackageName3(TemplateBase task) {
        if (task != null) {
            if (task instanceof TemplateItemNeedInstall1001) {
                return ((TemplateItemNeedInstall1001) task).mPackageName;
            } else if (task instanceof TemplateItemFlashApp1003) {
                return ((TemplateItemFlashApp1003) task).item_attr_apkid;
            }
        }
        return null;
    }

    private String getVersionCode(TemplateBase task) {
        if (task != null) {
            if (task instanceof TemplateItemNeedInstall1001) {
                return "" + ((TemplateItemNeedInstall1001) task).versionCode;
            } else if (task instanceof TemplateItemFlashApp1003) {
                return ((TemplateItemFlashApp1003) task).item_attr_version_code;
            }
        }
        return null;
    }

    private String getAppName(TemplateBase task) {
        if (task != null) {
            if (task instanceof TemplateItemNeedInstall1001) {
                return ((TemplateItemNeedInstall1001) task).mAppName;
            } else if (task instanceof TemplateItemFlashApp1003) {
                return ((TemplateItemFlashApp1003) task).item_attr_name;
            }
        }
        return null;
    }

    /**
     * Need-install items carry their own path; flash apps use the path of their download record.
     * Returns null when none is known.
     */
    private String getFilePath(TemplateBase task) {
        if (task != null) {
            if (task instanceof TemplateItemNeedInstall1001) {
                return ((TemplateItemNeedInstall1001) task).mFilePath;
            }
            if (task instanceof TemplateItemFlashApp1003) {
                DownloadTask downloadTask =
                        DownloadManager.getInstance().getDownloadById(((TemplateItemFlashApp1003) currentItem).getDownloadId());
                if (downloadTask != null && !TextUtils.isEmpty(downloadTask.savePath)) {
                    return downloadTask.savePath;
                }
            }
        }
        return null;
    }

    /**
     * Does nothing for an empty path. installItem passes the version code as the third argument.
     */
    public void installApk(Context context, String filePath, String packageName, String inDeprecated) {
        if (!TextUtils.isEmpty(filePath)) {
            if (AppContext.isStoreBuild()) {
                InstallManager.getInstance().startInstall(filePath, packageName, inDeprecated);
            } else {
                PackageUtil.installApk(context, filePath);
            }
        }
    }

    /**
     * needNextTarget is true only from startNext, so a manual reinstall keeps the current
     * NodeFinder target. A missing file skips the item and shows a toast.
     */
    private void installItem(TemplateBase task, boolean needNextTarget) {
        String filePath = getFilePath(task);
        if (!TextUtils.isEmpty(filePath) && FileUtil.exists(filePath)) {
            installApk(AppContext.getContext(), getFilePath(task),
                    getPackageName3(task), getVersionCode(task));
            if (needNextTarget) {
                NodeFinder.setTarget(getPackageName3(task) + getVersionCode(task), getAppName(task));
            }
        } else {
            skipTask(task);
            Toast.makeText(AppContext.getContext(), "安装包丢失，跳过当前安装应用!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Re-posts itself every 8 s until release sets handler to null.
     */
    private Runnable pollTask = new Runnable() {
        @Override
        public void run() {
            checkCurrentInstalled();
            if (handler != null) {
                handler.postDelayed(pollTask, 8000L);
            }
        }
    };

    public static interface InstallListener {
        void onItemStarted(TemplateBase item);
        void onItemSkipped(TemplateBase item);
        void onItemInstalled(TemplateBase item);
    }

    /**
     * Created on the first getInstance call; class initialization makes that thread-safe.
     */
    static class SingletonHolder {
        public static InstallTaskQueue instance = new InstallTaskQueue();
    }
}
