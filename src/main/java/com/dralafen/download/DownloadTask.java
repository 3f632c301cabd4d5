/*
 * Downloads one url on a DownloadManager worker thread. It sends a GET, chooses a file name if
 * none was given, creates the directory, streams the body into "<target>.tmp" and renames that
 * file to the target. Each way out of run passes through manager.onFailed or onCompleted with the
 * task key, which frees the key in the manager's pending map.
 */
package com.dralafen.download;

import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

final class DownloadTask implements Runnable {

    final DownloadManager manager;
    private String url;
    private String dir;
    private String key;
    private String fileName;
    private DownloadListener callback;
    /**
     * The streams and files are fields so the catch and finally blocks can reach whatever was
     * opened before a failure.
     */
    private FileOutputStream output;
    private InputStream input;
    private File targetFile;
    private File tempFile;

    public DownloadTask(DownloadManager downloader, String url, String key, String dir, String fileName,
                        DownloadListener callback) {
        this.manager = downloader;
        this.url = url;
        this.key = key;
        this.dir = dir;
        this.fileName = fileName;
        this.callback = callback;
    }

    /**
     * No request goes out until buildFileName reads a header or getInputStream is called, so every
     * setting here comes first.
     */
    @Override
    public final void run() {
        try {
            URL mUrl = new URL(url);
            HttpURLConnection conn;
            if (mUrl.getProtocol().equalsIgnoreCase("HTTPS")) {
                conn = (HttpsURLConnection) mUrl.openConnection();
            } else {
                conn = (HttpURLConnection) mUrl.openConnection();
            }
            conn.setRequestMethod("GET");
            conn.setInstanceFollowRedirects(true);
            if (TextUtils.isEmpty(this.fileName)) {
                this.fileName = DownloadManager.buildFileName(url, conn);
            }
            // Joined by plain concatenation, so dir must end with a separator: "/d" with "x.png"
            // gives "/dx.png".
            targetFile = new File(dir + this.fileName);
            if (!targetFile.getParentFile().exists()) {
                File parent = targetFile.getParentFile();
                parent.mkdirs();
                // Existence is checked again rather than trusting mkdirs, which also returns false
                // when another thread created the folder first.
                if (!parent.exists()) {
                    manager.onFailed(key, "mkdir fail:" + parent.getAbsolutePath(), callback);
                    return;
                }
            }
            // A target already on disk, for example under a caller-given name the manager's hash
            // lookup missed, is reported without downloading.
            if (targetFile.exists()) {
                manager.onCompleted(key, targetFile, callback);
                return;
            }
            // Download into a ".tmp" file first and rename it when complete
            tempFile = new File(targetFile.getPath() + ".tmp");
            if (tempFile.exists()) {
                // A leftover partial file from an earlier attempt is removed so the new body is
                // not appended to stale bytes.
                tempFile.delete();
            }
            tempFile.createNewFile();
            input = conn.getInputStream();
            output = new FileOutputStream(tempFile);
            byte buffer[] = new byte[1024];
            int c;
            while ((c = input.read(buffer)) != -1) {
                output.write(buffer, 0, c);
            }
            output.flush();
            // Another task may have written the same target during this download; the existing
            // file is then reported as the result.
            if (targetFile.exists()) {
                manager.onCompleted(key, targetFile, callback);
                return;
            }
            // renameTo reports failure by returning false rather than throwing, hence the explicit
            // onFailed below.
            if (tempFile.renameTo(targetFile)) {
                manager.onCompleted(key, targetFile, callback);
                return;
            }
            manager.onFailed(key, "rename fail:" + targetFile.getAbsolutePath(), callback);
            return;
        } catch (Throwable t) {
            // tempFile is null when the failure happened before it was created; otherwise the
            // partial file is deleted.
            if (tempFile != null) tempFile.delete();
            manager.onFailed(key, "exception:" + android.util.Log.getStackTraceString(t), callback);
        } finally {
            // Close errors are ignored because the outcome has already been reported.
            try {
                if (input != null) {
                    input.close();
                }
                if (output != null) {
                    output.close();
                }
            } catch (IOException e) {
            }
        }
    }
}
