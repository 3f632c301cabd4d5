/*
 * Runs file downloads on a pool of five worker threads and tracks each by a task id, which
 * defaults to url plus path. download rejects non-network urls and ignores an id that is already
 * pending. It reports a finished file already in the folder straight away; otherwise it records a
 * DownloadTask in pending and queues it. Tasks report back through onFailed or onCompleted, which
 * remove the id from pending and notify the listener. buildFileName puts the url hash in each
 * generated name, and findCachedFile relies on that hash to recognize earlier downloads.
 */
package com.dralafen.download;

import android.text.TextUtils;
import android.webkit.URLUtil;

import com.ak.base.HashUtil;
import com.ak.base.LogUtil;
import com.ak.base.LookupResult;
import com.ak.base.LookupStatus;

import java.io.File;
import java.net.HttpURLConnection;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class DownloadManager {
    /**
     * Volatile so a thread that sees a non-null instance in getInstance's unlocked check also sees
     * a fully built manager.
     */
    private static volatile DownloadManager instance = null;
    private ThreadPoolExecutor executor = null;
    /**
     * Maps task id to its DownloadTask while queued or running; only onFailed and onCompleted
     * remove entries.
     */
    private ConcurrentHashMap pending = null;

    /**
     * The inner null check stops two threads that both passed the outer check from building two
     * managers.
     */
    public static DownloadManager getInstance() {
        if (instance == null) {
            synchronized (DownloadManager.class) {
                if (instance == null) {
                    instance = new DownloadManager();
                }
            }
        }
        return instance;
    }

    private DownloadManager() {
        executor = (ThreadPoolExecutor) Executors.newFixedThreadPool(5);
        // With core threads allowed to time out, even the five core threads end after ten idle
        // seconds, so an idle manager holds no threads.
        executor.setKeepAliveTime(10, TimeUnit.SECONDS);
        executor.allowCoreThreadTimeOut(true);
        pending = new ConcurrentHashMap();
    }

    /**
     * Synchronized so the containsKey check and the later put act as one step across callers. With
     * an empty taskId, url u and path p give the id u+p.
     */
    public synchronized final void download(final String url, final String path, final String fileName, final String taskId, final DownloadListener listener) {
        final String tid = TextUtils.isEmpty(taskId) ? (url + path) : taskId;
        if (URLUtil.isNetworkUrl(url) == false) {
            // Runs on the caller's thread, so the listener hears of the failure before download
            // returns.
            onFailed(tid, "url invalid", listener);
            return;
        }
        // A repeated request for a pending id is dropped, and its listener is never called.
        if (pending.containsKey(tid)) {
            return;
        }

        // The lookup matches on the url hash only, so a caller-supplied fileName that lacks the
        // hash is not found here; DownloadTask checks that name itself.
        LookupResult result = findCachedFile(path, url);
        if (result.status == LookupStatus.FOUND) {
            onCompleted(tid, (File) result.file, listener);
            return;
        }

        DownloadTask task = new DownloadTask(this, url, tid, path, fileName, listener);
        // Put before execute so the task's own removal in onFailed or onCompleted cannot run
        // before its id is recorded.
        pending.put(tid, task);
        executor.execute(task);
    }

    private static LookupResult findCachedFile(String path, String url) {
        // listFiles returns null when path is missing or not a directory, which yields NOT_FOUND;
        // otherwise the first match in listing order wins.
        File folder = new File(path);
        File[] files = folder.listFiles();
        LookupResult result = new LookupResult();
        result.status = LookupStatus.NOT_FOUND;
        if (files == null) {
            return result;
        }
        for (int i = 0; i < files.length; i++) {
            if (matchesCache(files[i].getName(), url)) {
                result.status = LookupStatus.FOUND;
                result.file = files[i];
                break;
            }
        }
        return result;
    }

    // File name is the hash of the url plus an extension taken from the response headers or the url
    static String buildFileName(String url, HttpURLConnection conn){
        // Reading a header makes the connection send its request, so the method and redirect
        // settings must be applied before this call. Extension order: Content-Type through
        // MimeTypeMap, then literal image/webp, then the Content-Disposition file name, then the
        // url. An empty result leaves the name ending in a dot.
        StringBuilder builder = new StringBuilder().append(HashUtil.Digest.hash(url)).append(".");
        String extension = null;

        String contentType = conn.getHeaderField("Content-Type");
        if (!TextUtils.isEmpty(contentType)) {
            extension = android.webkit.MimeTypeMap.getSingleton().getExtensionFromMimeType(contentType);
            if (!TextUtils.isEmpty(extension)) {
                return builder.append(extension).toString();
            }
            // Reached only when the platform map has no extension for this type.
            if (contentType.equals("image/webp")) {
                extension = "webp";
                return builder.append(extension).toString();
            }
        }

        String contentDisposition = conn.getHeaderField("Content-Disposition");
        // Quotes are stripped first so filename="r.tar.gz" parses the same as filename=r.tar.gz.
        if (!TextUtils.isEmpty(contentDisposition) && contentDisposition.replace("\"", "").contains("filename=")) {
            contentDisposition = contentDisposition.replace("\"", "");
            int n = contentDisposition.indexOf("filename=");
            int end = contentDisposition.indexOf(';', n);
            // n + 9 skips the nine characters of "filename="; the name ends at the next ';' or the
            // header end, so "attachment; filename=r.tar.gz; x=1" gives "r.tar.gz".
            String filename = contentDisposition.substring(n + 9, end > 0 ? end : contentDisposition.length());
            // m is one past the last dot: "r.tar.gz" gives "gz"; with no dot m is 0, so "report"
            // becomes the extension; a trailing dot leaves the extension unset.
            int m = filename.lastIndexOf(".") + 1;
            if (filename.length() > m) {
                extension = filename.substring(m);
                // An extension holding a separator or NUL is dropped so it cannot add path parts
                // to a name later joined to the directory.
                if (hasPathSeparator(extension)) {
                    extension = null;
                }
            }
        }
        if (TextUtils.isEmpty(extension)) {
            extension = android.webkit.MimeTypeMap.getFileExtensionFromUrl(url);
        }

        return builder.append(extension).toString();
    }

    /**
     * Same order of sources as buildFileName, but returns only the extension and also skips an
     * empty one taken from Content-Disposition.
     */
    private static String getExtension(String url, HttpURLConnection conn) {
        String extension = null;

        String contentType = conn.getHeaderField("Content-Type");
        if (!TextUtils.isEmpty(contentType)) {
            extension = android.webkit.MimeTypeMap.getSingleton().getExtensionFromMimeType(contentType);
            if (!TextUtils.isEmpty(extension)) {
                return extension;
            }
            if (contentType.equals("image/webp")) {
                return "webp";
            }
        }

        String contentDisposition = conn.getHeaderField("Content-Disposition");
        if (!TextUtils.isEmpty(contentDisposition) && contentDisposition.replace("\"", "").contains("filename=")) {
            contentDisposition = contentDisposition.replace("\"", "");
            int i = contentDisposition.indexOf("filename=");
            int end = contentDisposition.indexOf(';', i);
            String filename = contentDisposition.substring(i + 9, end > 0 ? end : contentDisposition.length());
            int m = filename.lastIndexOf(".") + 1;
            if (filename.length() > m) {
                extension = filename.substring(m);
                if (!TextUtils.isEmpty(extension) && !hasPathSeparator(extension)) {
                    return extension;
                }
            }
        }
        extension = android.webkit.MimeTypeMap.getFileExtensionFromUrl(url);
        return extension;
    }

    private static boolean hasPathSeparator(String name) {
        // Checks both slash kinds as well as the platform separator, and NUL.
        return name.indexOf('/') >= 0 || name.indexOf('\\') >= 0
                || name.indexOf(File.separatorChar) >= 0 || name.indexOf('\0') >= 0;
    }

    // A finished (non ".tmp") file whose name contains the url hash
    private static boolean matchesCache(String filename, String url) {
        // The length test keeps the four-character suffix substring in range. contains rather than
        // equals lets a name with any extension match, so "<hash>.png" is found and
        // "<hash>.png.tmp" is skipped.
        boolean ret = filename.length() > 4 && !filename.substring(filename.length() - 4, filename.length()).equals(".tmp") && filename.contains(HashUtil.Digest.hash(url));
        return ret;
    }

    void onFailed(String taskId, String errorMsg, DownloadListener listener) {
        // Removed before the listener runs, so the listener may resubmit the same id from inside
        // its callback.
        pending.remove(taskId);
        if (listener != null) {
            listener.onFailed(taskId, errorMsg);
        }
        LogUtil.Logger2.log("sdownload failed:" + taskId + '\n' + errorMsg);
    }

    void onCompleted(String taskId, File file, DownloadListener listener) {
        // Same ordering as onFailed; this may run on the caller's thread for a cached file or on a
        // worker thread.
        pending.remove(taskId);
        if (listener != null) {
            listener.onCompleted(taskId, file);
        }
        LogUtil.Logger2.log("sdownload completed:" + taskId);
    }

}
