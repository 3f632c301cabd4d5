package beltaza;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands downloaded app files to the system package installer and tells each InstallListener, on
 * the main thread, that the install started (202). Install results that the host reports through
 * onResult (a DownloadTask bundle with KEY_INSTALL_STATUS) are passed on the same way; the
 * installed package itself shows up through AppPackageManager.
 */
public class InstallManager implements ResultCallback2 {

    public interface InstallListener {
        void onInstallStatus(DownloadTask task, int status);
    }

    private final List<InstallListener> listeners = new CopyOnWriteArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private InstallManager() {
    }

    public static InstallManager getInstance() {
        return InstanceHolder.instance;
    }

    static class InstanceHolder {
        private static final InstallManager instance = new InstallManager();
    }

    public void addListener(InstallListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(InstallListener listener) {
        listeners.remove(listener);
    }

    public void startInstall(String filePath, String packageName, String versionCode) {
        DownloadTask task = new DownloadTask();
        task.downloadType = 8;
        task.savePath = filePath;
        task.packageName = packageName;
        task.versionCode = versionCode;
        install(task);
    }

    /**
     * Installs the finished download with this id (or package name).
     */
    public void startInstallById(String id) {
        DownloadTask task = DownloadManager.getInstance().find(id);
        if (task != null && task.status == 200) {
            install(task);
        }
    }

    @Override
    public void onResult(Bundle bundle) {
        DownloadTask task = new DownloadTask();
        if (task.fromBundle(bundle)) {
            notifyStatus(task, bundle.getInt("KEY_INSTALL_STATUS"));
        }
    }

    private void install(DownloadTask task) {
        PackageUtil.installApk(AppContext.getContext(), task.savePath);
        notifyStatus(task, 202);
    }

    private void notifyStatus(final DownloadTask task, final int status) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (InstallListener listener : listeners) {
                    listener.onInstallStatus(task, status);
                }
            }
        });
    }
}
