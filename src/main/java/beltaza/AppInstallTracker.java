/*
 * Follows apps whose source tag starts with "HuanjiV1_" through click, download, install start and
 * install completion, and forwards each stage to FirmSDKManager with the prefix stripped. Once
 * registerListeners has run, the download, install and package managers push events in. An
 * install-start event parks the task in pendingTasks. A later changeType 0 event for that package
 * reports completion only if the entry has not expired.
 */
package beltaza;

import android.text.TextUtils;

import com.ak.juhe.sdk.FirmSDKManager;
import com.qihoo.product.ApkResInfo;
import com.qihoo.product.BaseResInfo;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class AppInstallTracker implements DownloadManager.StatusListener,
		DownloadManager.AppChangeListener, InstallManager.InstallListener,
		AppPackageManager.AppChangeListener {

	/**
	 * Tasks whose install has started, keyed by package name; a newer task for the same package
	 * replaces the older one.
	 */
	private HashMap<String, DownloadTask> pendingTasks;
	/**
	 * Per-task expiry step; each task's window is this value times the number of pending tasks.
	 */
	private static final Long expiryIntervalMs = 1000 * 60 * 5L;// 5分钟

	public static AppInstallTracker getInstance() {
		return InstanceHolder.instance;
	}

	public AppInstallTracker() {
		pendingTasks = new HashMap<String, DownloadTask>();
	}

	/**
	 * No events reach the tracker until this has been called.
	 */
	public void registerListeners() {
		DownloadManager.getInstance().addStatusListener((DownloadManager.StatusListener) this);
		DownloadManager.getInstance().addAppChangeListener((DownloadManager.AppChangeListener) this);
		InstallManager.getInstance().addListener(this);
		AppPackageManager.getInstance().addListener(this);
	}

	@Override
	public void onResInfoChanged(BaseResInfo baseResInfo) {
		if (baseResInfo != null && baseResInfo instanceof ApkResInfo) {
			ApkResInfo resInfo = (ApkResInfo) baseResInfo;
			if (resInfo != null && isHuanjiPackage(resInfo.sourceTag)) {
				FirmSDKManager.getInstance().onAppClicked(
						stripHuanjiPrefix(resInfo.sourceTag), resInfo.packageName, resInfo.reportInfo);
				FirmSDKManager.getInstance().onAppDownloadStart(
						stripHuanjiPrefix(resInfo.sourceTag), resInfo.packageName, resInfo.reportInfo);
			}
		}
	}

	@Override
	public void onStatusChanged(DownloadTask downloadTask) {
		// 已下载完成
		if (downloadTask.status == 200) {
			if (downloadTask != null && isHuanjiPackage(downloadTask.sourceTag)) {
				FirmSDKManager.getInstance().onAppDownloadCompleted(
						stripHuanjiPrefix(downloadTask.sourceTag), downloadTask.packageName,
						downloadTask.reportInfo);
			}
		}
	}

	@Override
	public void onInstallStatus(DownloadTask task, int status) {
		if (status == 202) {
			if (task != null && isHuanjiPackage(task.sourceTag)) {
				// pendingTasks 清除过期对象
				long currentTime = System.currentTimeMillis();
				// Expired entries are pruned only here, when a new install starts; onAppChanged
				// checks expireTime itself.
				Iterator<Map.Entry<String, DownloadTask>> iterator = pendingTasks
						.entrySet().iterator();
				while (iterator.hasNext()) {
					DownloadTask pendingTask = iterator.next().getValue();
					if (currentTime > pendingTask.expireTime) {
						iterator.remove();
					}
				}

				// pendingTasks 添加新增对象
				pendingTasks.put(task.packageName, task);
				task.installStartTime = currentTime;

				// 调整 pendingTasks 里所有对象的过期时间
				long size = pendingTasks.size();
				long totalExpiryMs = expiryIntervalMs * size;
				for (Map.Entry<String, DownloadTask> entry : pendingTasks
						.entrySet()) {
					DownloadTask value = entry.getValue();
					value.expireTime = value.installStartTime + totalExpiryMs;
				}

				FirmSDKManager.getInstance().onAppInstallStart(
						stripHuanjiPrefix(task.sourceTag), task.packageName, task.reportInfo);
			}

		}
	}

	@Override
	public void onAppChanged(int changeType, String pkg, int version) {
		if (changeType == 2) {
		} else if (changeType == 0) {
			// 安装应用
			DownloadTask task = pendingTasks.get(pkg);
			// An expired or unknown entry reports nothing, but the entry is still removed below.
			if (task != null && System.currentTimeMillis() < task.expireTime) {
				int resInfoversion = 0;
				// An unparsable versionCode leaves 0, which matches any installed version; "12"
				// reports only when version is 12.
				try {
					resInfoversion = Integer.parseInt(task.versionCode);
				} catch (Exception e) {
				}
				if (resInfoversion == 0 || resInfoversion == version) {
					FirmSDKManager.getInstance().onAppInstallComplete(
							stripHuanjiPrefix(task.sourceTag), task.packageName, task.reportInfo);
				}
			}
			pendingTasks.remove(pkg);
		}
	}

	public boolean isHuanjiPackage(String pkg) {
		return !TextUtils.isEmpty(pkg) && pkg.startsWith("HuanjiV1_");
	}

	/**
	 * "HuanjiV1_foo" becomes "foo"; null, empty or unprefixed tags map to "third_app". replace
	 * removes every occurrence, not just the leading one.
	 */
	public String stripHuanjiPrefix(String pkg) {
		if (TextUtils.isEmpty(pkg) || !pkg.startsWith("HuanjiV1_")) {
			return "third_app";
		} else {
			return pkg.replace("HuanjiV1_", "");
		}

	}

	/**
	 * The holder class defers creating the shared instance until getInstance first touches it.
	 */
	static class InstanceHolder {
		public static AppInstallTracker instance = new AppInstallTracker();
	}
}
