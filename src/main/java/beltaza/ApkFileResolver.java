/*
 * Finds an exported copy of an app's APK inside the export directory from StorageManager2, and
 * builds AppInfo2 records from JSON. getApkFile tries "<packageName>.apk" first. getSourceApkFile
 * then tries the file name of sourceDir, and after that a name from FileUtils2.getApkNameFromPath.
 * Every candidate must pass isInsideDir, so a name that resolves outside the export directory is
 * not used.
 */
package beltaza;

import android.content.Context;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class ApkFileResolver {

	private AppInfo2 appInfo;
	private Context context;

	public ApkFileResolver(Context context, AppInfo2 appInfo) {
		this.context = context;
		this.appInfo = appInfo;
	}

	/**
	 * Returns null only when the fallback name resolves outside the export directory; the fallback
	 * file is returned without checking that it exists.
	 */
	public File getSourceApkFile() {
		String path = appInfo.sourceDir;
		String filename = FileUtils2.getFileName(path);
		File dirFile = StorageManager2.getExportDir();
		File file = new File(dirFile, filename);
		if (!isInsideDir(dirFile, file) || !file.exists()) {
			String apName = FileUtils2.getApkNameFromPath(path);
			file = new File(dirFile, apName);
			if (!isInsideDir(dirFile, file)) {
				return null;
			}
		}

		return file;
	}

	/**
	 * Compares canonical paths, so ".." and symlinks are resolved first. The trailing separator
	 * keeps "/x/export2/a.apk" from counting as inside "/x/export". A null dir means the working
	 * directory, and an IOException counts as outside.
	 */
	private static boolean isInsideDir(File dir, File file) {
		try {
			File base = dir != null ? dir : new File("");
			String basePath = base.getCanonicalPath();
			if (!basePath.endsWith(File.separator)) {
				basePath = basePath + File.separator;
			}
			return file.getCanonicalPath().startsWith(basePath);
		} catch (IOException e) {
			return false;
		}
	}

	public File getApkFile() {
		File file;
		String packageName = appInfo.packageName;
		String filename = packageName + ".apk";
		File dirFile = StorageManager2.getExportDir();
		file = new File(dirFile, filename);

		if (!isInsideDir(dirFile, file) || !file.exists()) {
			file = getSourceApkFile();
		}

		return file;
	}

	/**
	 * All keys except versioncode and versionName are required: a missing or mistyped one makes
	 * the whole result null. A non-null sdcardDataPath is also registered with StorageManager2 as
	 * a pending path.
	 */
	public static AppInfo2 parseAppInfo(JSONObject json) {
		AppInfo2 info = null;
		try {
			info = new AppInfo2();
			info.label = json.getString("appname");
			info.appSize = json.getLong("appSize");
			info.sourceDir = json.getString("sourceDir");
			info.icon = json.getString("icon");
			info.packageName = json.getString("packagename");
			// If versioncode parses but versionName fails, versionCode keeps the value it was
			// given.
			try {
				info.versionCode = json.getInt("versioncode");
				info.versionName = json.getString("versionName");
			} catch (Exception e) {
			}
			info.hasSdcardData = json.getBoolean("hasSdcardData");
			info.sdcardDataPath = json.getString("sdcardDataPath");
			info.onlyFlash = json.getBoolean("onlyFlash");

			if (info.sdcardDataPath != null) {
				StorageManager2.addPendingPath(info.sdcardDataPath);
			}

		} catch (JSONException e) {
			e.printStackTrace();
			info = null;
		}
		return info;
	}
}
