/*
 * Listens for download, install and installed-app changes from resume to pause and passes them to
 * subclass hooks or adapter refreshes. Download and app-change events are dropped while the list
 * is scrolling, while install events always pass through.
 */
package com.qihoo.modulation.fragment.base;

import android.widget.BaseAdapter;

import beltaza.AppPackageManager;
import beltaza.DownloadManager;
import beltaza.DownloadTask;
import beltaza.InstallManager;

public abstract class ExtendListFragment
 extends BaseListFragment
        implements DownloadManager.StatusListener, InstallManager.InstallListener, AppPackageManager.AppChangeListener {

    /**
     * Assigned by subclasses and nulled by releaseAdapter in onDestroyView; the notify calls skip
     * it while null.
     */
    protected BaseAdapter adapter;

    @Override 
    public void onResume() {
        super.onResume();
        // Registered after super.onResume() and removed in onPause, so callbacks arrive only between resume
        // and pause.
        DownloadManager.getInstance().addStatusListener(this);
        InstallManager.getInstance().addListener(this);
        AppPackageManager.getInstance().addListener(this);
    }

    @Override 
    public void onPause() {
        super.onPause();
        DownloadManager.getInstance().removeStatusListener(this);
        InstallManager.getInstance().removeListener(this);
        AppPackageManager.getInstance().removeListener(this);
    }

    @Override
    protected void releaseAdapter() {
        this.adapter = null;
    }

    @Override
    public void onStatusChanged(DownloadTask task) {
        // Updates arrive only while the list is idle; null tasks are ignored.
        if (scrollState != SCROLL_STATE_IDLE)
            return;
        if (task != null) {
            onItemChanged(task);
        }
    }

    protected abstract void onItemChanged(DownloadTask task);

    @Override
    public void onInstallStatus(DownloadTask task, int operType) {
        onItemChangedAt(task, operType);
    }

    protected abstract void onItemChangedAt(DownloadTask task, int operType);

    @Override
    public void onAppChanged(int operType, String pkg, int count) {
        // 0 is SCROLL_STATE_IDLE. Types 2, 3 and 4 go to a full refresh, the reload hook or the
        // restore hook. Any other type updates the badge for pkg, for example count 5 gives "5",
        // while 0 or less gives "".
        if (scrollState != 0) {
            return;
        }
        if (operType == 2) {
            if (adapter != null)
                adapter.notifyDataSetChanged();
            return;
        }
        if (operType == 3) {
            onAppChangedReload();
            return;
        }
        if (operType == 4) {
            onAppChangedRestore();
            return;
        }
        updateBadge(pkg, count > 0 ? String.valueOf(count) : "");
    }

    protected void onAppChangedReload() {

    }

    protected void onAppChangedRestore() {

    }

    protected abstract void updateBadge(String pkg, String tip);

    @Override
    public void onNetworkChanged(boolean connected) {
        // The superclass first retries a failed load, and then the rows are redrawn.
        super.onNetworkChanged(connected);
        if (connected && adapter != null)
            adapter.notifyDataSetChanged();
    }


}
