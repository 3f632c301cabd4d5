package beltaza;

import android.os.PowerManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.qihoo.modulation.protocol.impl.TemplateBase;
import com.qihoo.modulation.protocol.impl.TemplateItemFlashApp1003;
import com.qihoo.modulation.protocol.impl.TemplateItemNeedInstall1001;

import java.util.ArrayList;
import java.util.List;

/**
 * Feeds installable templates to {@link InstallTaskQueue}, moves flash apps into the queue
 * once their download has finished, and reports the install progress to a listener.
 */
public class AutoInstallController implements DownloadManager.StatusListener {

    /**
     * Items of the need-install type whose package is not already up to date; they can be
     * installed at once.
     */
    private List<TemplateItemNeedInstall1001> needInstallItems = new ArrayList<TemplateItemNeedInstall1001>();
    /**
     * Flash apps whose download has finished and whose file exists; moved here from pendingItems
     * when their download finishes.
     */
    private List<TemplateItemFlashApp1003> readyItems = new ArrayList<TemplateItemFlashApp1003>();
    /**
     * Flash apps still downloading; they are not queued until onStatusChanged sees their download
     * succeed.
     */
    private List<TemplateItemFlashApp1003> pendingItems = new ArrayList<TemplateItemFlashApp1003>();
    /**
     * Filled only by markCompleted, so it counts skipped items; installed items are removed
     * without being added here.
     */
    private List<TemplateBase> completedItems = new ArrayList<TemplateBase>();

    private PowerManager.WakeLock wakeLock;
    /**
     * Fixed when templates are loaded as the sum of the three lists above; it does not change as
     * items finish.
     */
    private int totalCount;
    private InstallProgressTracker.ProgressListener callback;

    /**
     * Registration order matters: polling and the download listener are started here, so this must
     * run before loadTemplates and acquireWakeLock for installs to be detected and late downloads
     * to be picked up.
     */
    public void setCallback(InstallProgressTracker.ProgressListener callback) {
        AutoInstallController.this.callback = callback;
        InstallTaskQueue.getInstance().startPolling();
        DownloadManager.getInstance().addStatusListener(this);
        NodeFinder.reset();
    }

    public void setAccessibilityEnabled(boolean enabled) {
        AccessibilityToggle.setServiceEnabled(enabled);
    }

    /**
     * Rebuilds the lists, queues what can be installed now and installs the progress listener on
     * the queue. Null items, items of other types and packages already up to date are dropped.
     * completedItems is not cleared here, only in release.
     */
    public void loadTemplates(List<? extends TemplateBase> templates) {
        needInstallItems.clear();
        readyItems.clear();
        pendingItems.clear();
        if (templates != null && templates.size() > 0) {
            for (TemplateBase item : templates) {
                final String pkg = getPackageName(item);
                final String vc = getVersionCode(item);
                if (item != null && item instanceof TemplateItemNeedInstall1001
                        && !AppPackageManager.getInstance().isPackageUpToDate(pkg, vc)) {
                    needInstallItems.add((TemplateItemNeedInstall1001) item);
                } else if (item != null && item instanceof TemplateItemFlashApp1003
                        && !AppPackageManager.getInstance().isPackageUpToDate(pkg, vc)) {
                    DownloadTask task = DownloadManager.getInstance().getDownloadById(
                            ((TemplateItemFlashApp1003) item).getDownloadId());
                    // A flash app counts as ready only if its download record exists, reports
                    // success and its file is still on disk; anything else waits in pendingItems.
                    if (task != null && MediaPaths.isSuccessCode(task.status) && FileUtil.exists(task.savePath)) {
                        readyItems.add((TemplateItemFlashApp1003) item);
                    } else {
                        pendingItems.add((TemplateItemFlashApp1003) item);
                    }
                }
            }
        }
        // Taken before anything starts, e.g. 2 need-install, 1 ready and 3 pending gives 6.
        totalCount = countTotal();
        // Queue order is decided by enqueue, not by these loops: flash apps go to the front and
        // need-install items to the back. Ready flash apps [A, B] therefore end up as [B, A].
        for (TemplateBase item : readyItems) {
            if (item != null) {
                InstallTaskQueue.getInstance().enqueue(item);
            }
        }
        for (TemplateBase item : needInstallItems) {
            if (item != null) {
                InstallTaskQueue.getInstance().enqueue(item);
            }
        }
        // The queue holds a single listener, so each load replaces the previous one.
        InstallTaskQueue.getInstance().setCallback(new InstallTaskQueue.InstallListener() {
            @Override
            public void onItemStarted(TemplateBase task) {
                // The started item leaves the ready lists so it is counted once, through
                // countCurrent, instead of also in countReady.
                removeFromQueues(task);
                if (AutoInstallController.this.callback != null) {
                    AutoInstallController.this.callback.onProgressChanged(buildStatus());
                }
            }
            @Override
            public void onItemSkipped(TemplateBase task) {
                // Pending items are also searched because a skipped item can come from any list.
                markCompleted(task);
                if (AutoInstallController.this.callback != null) {
                    AutoInstallController.this.callback.onProgressChanged(buildStatus());
                    if (isAllDone()) {
                        AutoInstallController.this.callback.onInstallFinished(buildStatus());
                        NodeFinder.reset();
                    }
                }
            }
            @Override
            public void onItemInstalled(TemplateBase task) {
                // Installed items only leave the lists; they are not added to completedItems.
                removeFromActive(task);
                if (AutoInstallController.this.callback != null) {
                    AutoInstallController.this.callback.onProgressChanged(buildStatus());
                }
                if (isAllDone()) {
                    if (AutoInstallController.this.callback != null) {
                        AutoInstallController.this.callback.onInstallFinished(buildStatus());
                    }
                    NodeFinder.reset();
                }
            }
        });
    }

    /**
     * Snapshot for the listener. waitingCount is what remains of totalCount, e.g. total 6 with 1
     * current, 2 ready and 1 pending gives 6 - 1 - 2 - 1 = 2, which are the items already
     * installed or skipped.
     */
    public InstallProgressTracker.InstallStatus buildStatus() {
        InstallProgressTracker.InstallStatus status = new InstallProgressTracker.InstallStatus();
        TemplateBase current = InstallTaskQueue.getInstance().getCurrent();
        status.appName = getAppName(current);
        status.packageName = getPackageName(current);
        status.total = totalCount;
        status.installing = countCurrent();
        status.waitInstall = countReady();
        status.waitDownload = countPending();
        status.done = totalCount - status.installing - status.waitInstall - status.waitDownload;
        status.skipped = countCompleted();
        return status;
    }

    /**
     * Wakes the screen and keeps it dim-on while installing, then starts the first queued item.
     */
    public void acquireWakeLock() {
        wakeLock = WakeLockUtils.acquireWakeLock(
                PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.SCREEN_DIM_WAKE_LOCK,
                "360transferreceive");
        InstallTaskQueue.getInstance().startNext();
    }

    /**
     * Shows a short toast instead of skipping when nothing is being installed.
     */
    public void skipCurrent() {
        TemplateBase current = InstallTaskQueue.getInstance().getCurrent();
        if (current != null) {
            InstallTaskQueue.getInstance().skipTask(current);
        } else {
            Toast.makeText(AppContext.getContext(), "暂无正在安装的应用", Toast.LENGTH_SHORT).show();
        }
    }

    public void installCurrent() {
        if (InstallTaskQueue.getInstance().getCurrent() != null) {
            InstallTaskQueue.getInstance().installCurrent();
        } else {
            Toast.makeText(AppContext.getContext(), "暂无正在安装的应用", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The callback is cleared first so no progress is reported while the queue is being torn down.
     */
    public void release() {
        callback = null;
        WakeLockUtils.releaseWakeLock(wakeLock);
        wakeLock = null;
        completedItems.clear();
        DownloadManager.getInstance().removeStatusListener(this);
        InstallTaskQueue.getInstance().clearCallback();
        InstallTaskQueue.getInstance().release();
    }

    @Override
    public void onStatusChanged(DownloadTask task) {
        // Only the finished status reaches findPendingApp, which checks the success code again.
        if (task.status == 200) {
            TemplateItemFlashApp1003 item = findPendingApp(task);
            // Moves the app from pending to ready and queues it; startNext does nothing while
            // another item is installing.
            if (item != null) {
                readyItems.add(item);
                pendingItems.remove(item);
                InstallTaskQueue.getInstance().enqueue(item);
                InstallTaskQueue.getInstance().startNext();
            }
        }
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

    private String getPackageName(TemplateBase task) {
        if (task != null) {
            if (task instanceof TemplateItemNeedInstall1001) {
                return ((TemplateItemNeedInstall1001) task).mPackageName;
            } else if (task instanceof TemplateItemFlashApp1003) {
                return ((TemplateItemFlashApp1003) task).item_attr_apkid;
            }
        }
        return null;
    }

    /**
     * The need-install version is an int, so it is turned into a string to compare with flash-app
     * codes and AppPackageManager.
     */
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

    private int countTotal() {
        return ListUtil.size(needInstallItems) + ListUtil.size(readyItems) + ListUtil.size(pendingItems);
    }

    private int countCurrent() {
        return InstallTaskQueue.getInstance().getCurrent() != null ? 1 : 0;
    }

    private int countReady() {
        // Need-install items count as ready because their file is already present.
        return ListUtil.size(needInstallItems) + ListUtil.size(readyItems);
    }

    private int countPending() {
        return ListUtil.size(pendingItems);
    }

    private int countCompleted() {
        return ListUtil.size(completedItems);
    }

    /**
     * Matches by package name and version code, not by download id; the first match wins, and null
     * when the task is null or not successful.
     */
    private TemplateItemFlashApp1003 findPendingApp(DownloadTask downloadTask) {
        if (downloadTask != null && MediaPaths.isSuccessCode(downloadTask.status)) {
            for (TemplateItemFlashApp1003 item : pendingItems) {
                if (item != null
                        && TextUtils.equals(downloadTask.packageName, item.item_attr_apkid)
                        && TextUtils.equals(downloadTask.versionCode, item.item_attr_version_code)) {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * Pending items are left alone because a started item can only come from the two ready lists.
     */
    private void removeFromQueues(TemplateBase task) {
        if (!ListUtil.isEmpty(needInstallItems)) {
            needInstallItems.remove(task);
        }
        if (!ListUtil.isEmpty(readyItems)) {
            readyItems.remove(task);
        }
    }

    private void markCompleted(TemplateBase task) {
        if (!ListUtil.isEmpty(needInstallItems)) {
            needInstallItems.remove(task);
        }
        if (!ListUtil.isEmpty(readyItems)) {
            readyItems.remove(task);
        }
        if (!ListUtil.isEmpty(pendingItems)) {
            pendingItems.remove(task);
        }
        completedItems.add(task);
    }

    private void removeFromActive(TemplateBase task) {
        if (!ListUtil.isEmpty(needInstallItems)) {
            needInstallItems.remove(task);
        }
        if (!ListUtil.isEmpty(readyItems)) {
            readyItems.remove(task);
        }
    }

    // Done when nothing is installing, queued or still downloading.
    private boolean isAllDone() {
        int total = this.totalCount;
        // True only when current, ready and pending are all zero, e.g. total 6 with 0 + 0 + 0.
        return total == total - countCurrent() - countReady() - countPending();
    }
}
