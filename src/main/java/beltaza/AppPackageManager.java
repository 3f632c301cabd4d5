package beltaza;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Installed packages as the package manager reports them, and the package changes that reach
 * onResult (from HuanjiPackageReceiver, or from the host through LocalAppCallbackImpl), handed on
 * to each AppChangeListener on the main thread.
 */
public class AppPackageManager implements ResultCallback2 {

    /**
     * status: 0 added, 1 replaced, 2 removed.
     */
    public interface AppChangeListener {
        void onAppChanged(int status, String packageName, int versionCode);
    }

    private final List<AppChangeListener> listeners = new CopyOnWriteArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private AppPackageManager() {
    }

    public static AppPackageManager getInstance() {
        return InstanceHolder.instance;
    }

    static class InstanceHolder {
        private static final AppPackageManager instance = new AppPackageManager();
    }

    public void addListener(AppChangeListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(AppChangeListener listener) {
        listeners.remove(listener);
    }

    /**
     * The installed package, or null when it isn't installed.
     */
    public PackageInfo queryAppInfo(String packageName) {
        if (packageName == null) {
            return null;
        }
        try {
            return AppContext.getContext().getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public boolean isPackageAllowed(String packageName) {
        return queryAppInfo(packageName) != null;
    }

    /**
     * With matchVersion the installed version code must equal versionCode, else be at least it.
     * An empty or unreadable versionCode asks only whether the package is installed.
     */
    public boolean isPackageVersionAtLeast(String packageName, String versionCode, boolean matchVersion) {
        PackageInfo info = queryAppInfo(packageName);
        if (info == null) {
            return false;
        }
        int required;
        try {
            required = Integer.parseInt(versionCode.trim());
        } catch (Exception e) {
            return true;
        }
        return matchVersion ? info.versionCode == required : info.versionCode >= required;
    }

    public boolean isPackageUpToDate(String packageName, String versionCode) {
        return isPackageVersionAtLeast(packageName, versionCode, false);
    }

    /**
     * A downloaded copy of this version is on the device while the installed app is older, so
     * it can be installed at once.
     */
    public boolean hasLocalApp(String packageName, String versionCode) {
        DownloadTask task = DownloadManager.getInstance().getDownloadById(packageName + versionCode);
        return task != null && task.status == 200 && FileUtil.exists(task.savePath)
                && !isPackageVersionAtLeast(packageName, versionCode, false);
    }

    /**
     * A package change: key_status, key_pkg, key_ver_code.
     */
    @Override
    public void onResult(Bundle data) {
        if (data == null) {
            return;
        }
        final int status = data.getInt("key_status");
        final String packageName = data.getString("key_pkg");
        final int versionCode = data.getInt("key_ver_code");
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (AppChangeListener listener : listeners) {
                    listener.onAppChanged(status, packageName, versionCode);
                }
            }
        });
    }
}
