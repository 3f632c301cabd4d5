package com.dralafen.download;

import java.io.File;

/**
 * The end of one download, called once.
 */
public interface DownloadListener {
    void onFailed(String taskId, String errorMsg);

    void onCompleted(String taskId, File file);
}
