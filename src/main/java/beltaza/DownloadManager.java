package beltaza;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.qihoo.product.ApkResInfo;
import com.qihoo.product.BaseResInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads app files over HTTP into the app's download folder, one DownloadTask per download id.
 * Status codes as the download views read them: 190 waiting, 192 running, 193 paused, 200 done,
 * 490 cancelled, an HTTP error code, or 495 when the transfer broke. Each change reaches the
 * StatusListeners once, on the main thread, unless a later one replaced it before they heard of
 * it. Tasks that the host reports through onResult are kept the same way.
 */
public class DownloadManager implements ResultCallback2 {

    public interface StatusListener {
        void onStatusChanged(DownloadTask task);
    }

    /**
     * Told when a download of an app is started, with the app it is for.
     */
    public interface AppChangeListener {
        void onResInfoChanged(BaseResInfo resInfo);
    }

    private final Map<String, DownloadTask> tasks = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<String, Thread> workers = new ConcurrentHashMap<>();
    private final List<StatusListener> statusListeners = new CopyOnWriteArrayList<>();
    private final List<AppChangeListener> appChangeListeners = new CopyOnWriteArrayList<>();
    private final ExecutorService executor = Executors.newFixedThreadPool(2);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private DownloadManager() {
    }

    public static DownloadManager getInstance() {
        return InstanceHolder.instance;
    }

    static class InstanceHolder {
        private static final DownloadManager instance = new DownloadManager();
    }

    public void addStatusListener(StatusListener listener) {
        if (listener != null && !statusListeners.contains(listener)) {
            statusListeners.add(listener);
        }
    }

    public void removeStatusListener(StatusListener listener) {
        statusListeners.remove(listener);
    }

    public void addAppChangeListener(AppChangeListener listener) {
        if (listener != null && !appChangeListeners.contains(listener)) {
            appChangeListeners.add(listener);
        }
    }

    public DownloadTask getDownloadById(String id) {
        return id == null ? null : tasks.get(id);
    }

    /**
     * Starts, or resumes from the bytes already saved, the download of resInfo's file.
     */
    public void startDownload(final BaseResInfo resInfo, Bundle params) {
        String id = resInfo.getDownloadId();
        DownloadTask task = tasks.get(id);
        if (task == null) {
            task = new DownloadTask();
            task.downloadId = id;
            task.downloadType = 8;
            task.packageName = resInfo.packageName;
            task.fileUrl = resInfo.downloadUrl;
            task.resName = resInfo.appName;
            if (resInfo instanceof ApkResInfo) {
                task.versionCode = ((ApkResInfo) resInfo).versionCode;
                task.imageUrl = ((ApkResInfo) resInfo).iconUrl;
                task.fileMd5 = ((ApkResInfo) resInfo).apkMd5;
                task.sourceTag = ((ApkResInfo) resInfo).sourceTag;
                task.reportInfo = ((ApkResInfo) resInfo).reportInfo;
            }
            File dir = new File(AppContext.getContext().getFilesDir(), "download");
            task.savePath = new File(dir, id + ".apk").getAbsolutePath();
            tasks.put(id, task);
        } else if (task.status == 192 || task.status == 190) {
            return;
        }
        task.pauseByUser = 0;
        setStatus(task, 190);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (AppChangeListener listener : appChangeListeners) {
                    listener.onResInfoChanged(resInfo);
                }
            }
        });
        final DownloadTask running = task;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                download(running);
            }
        });
    }

    public void pauseDownload(String id, Bundle params) {
        DownloadTask task = find(id);
        if (task != null && (task.status == 190 || task.status == 192)) {
            task.pauseByUser = 1;
            setStatus(task, 193);
        }
    }

    /**
     * Stops the download and deletes its file; id may also be the package name.
     */
    public void cancelDownload(String id, Bundle params) {
        DownloadTask task = find(id);
        if (task != null) {
            tasks.remove(task.downloadId);
            if (task.savePath != null) {
                new File(task.savePath).delete();
            }
            setStatus(task, 490);
        }
    }

    /**
     * Opens the app: its deep link (KEY_APP_DEEPLINK) when there is one, else its launcher
     * activity.
     */
    public void launchApp(String packageName, Bundle params) {
        Context context = AppContext.getContext();
        String deepLink = params == null ? null : params.getString("KEY_APP_DEEPLINK");
        Intent intent;
        if (!TextUtils.isEmpty(deepLink)) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(deepLink));
            intent.setPackage(packageName);
        } else {
            intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        }
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    public void launchAppWithStat(String packageName, String fromViewPointId) {
        Bundle params = new Bundle();
        params.putString("KEY_LAUNCH_APP_STAT_INFO", fromViewPointId);
        launchApp(packageName, params);
    }

    /**
     * A download that the host reports, in DownloadTask's bundle form.
     */
    @Override
    public void onResult(Bundle bundle) {
        DownloadTask task = new DownloadTask();
        if (task.fromBundle(bundle) && task.downloadId != null) {
            tasks.put(task.downloadId, task);
            setStatus(task, task.status);
        }
    }

    DownloadTask find(String id) {
        DownloadTask task = getDownloadById(id);
        if (task == null && id != null) {
            for (DownloadTask t : tasks.values()) {
                if (id.equals(t.packageName)) {
                    return t;
                }
            }
        }
        return task;
    }

    private void download(DownloadTask task) {
        if (task.status != 190) {
            return;
        }
        workers.put(task.downloadId, Thread.currentThread());
        File file = new File(task.savePath);
        file.getParentFile().mkdirs();
        long done = file.exists() ? file.length() : 0;
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(task.fileUrl).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            if (done > 0) {
                conn.setRequestProperty("Range", "bytes=" + done + "-");
            }
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                setStatus(task, code);
                return;
            }
            boolean append = code == HttpURLConnection.HTTP_PARTIAL;
            if (!append) {
                done = 0;
            }
            long length = conn.getContentLength();
            task.size = length < 0 ? -1 : done + length;
            task.curSize = done;
            setStatus(task, 192);
            InputStream in = conn.getInputStream();
            FileOutputStream out = new FileOutputStream(file, append);
            try {
                byte[] buffer = new byte[8192];
                long lastTime = System.currentTimeMillis();
                int n;
                while ((n = in.read(buffer)) != -1) {
                    if (task.status != 192 || workers.get(task.downloadId) != Thread.currentThread()) {
                        // paused, cancelled or restarted meanwhile
                        return;
                    }
                    out.write(buffer, 0, n);
                    task.curSize += n;
                    long now = System.currentTimeMillis();
                    if (now - lastTime >= 500) {
                        task.speed = (task.curSize - task.lastCurSize) * 1000.0 / (now - lastTime);
                        task.lastCurSize = task.curSize;
                        task.lastTime = lastTime = now;
                        setStatus(task, 192);
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            if (workers.get(task.downloadId) != Thread.currentThread()) {
                return;
            }
            task.size = task.curSize;
            setStatus(task, 200);
        } catch (Exception e) {
            if ((task.status == 192 || task.status == 190)
                    && workers.get(task.downloadId) == Thread.currentThread()) {
                setStatus(task, 495);
            }
        } finally {
            workers.remove(task.downloadId, Thread.currentThread());
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private void setStatus(final DownloadTask task, final int status) {
        task.status = status;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (task.status != status) {
                    return;
                }
                for (StatusListener listener : statusListeners) {
                    listener.onStatusChanged(task);
                }
            }
        });
    }
}
