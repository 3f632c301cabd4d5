package beltaza;

import android.content.Context;

public class DownloadLauncher {

	/**
	 * launchTask, 这里主要是启动
	 */
	public static void launchTask(Context context, DownloadTask task, String fromviewPointId) {
		if (task == null) {
			return;
		}
		// Nothing launches unless status is 1 or isInstallable reports true; otherwise the call returns
		// silently.
		if (task.status == 1 || DownloadTask.isInstallable(task)) {
			DownloadManager.getInstance().launchAppWithStat(task.packageName, fromviewPointId);
		}
	}
}
