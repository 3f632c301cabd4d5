/*
 * Builds the three kinds of template items shown on the receive page: pending installs, local
 * flash packages and flash apps parsed from JSON. It also round-trips them through a JSON string
 * for caching. Every built item gets templateid and containerid from RequestIdFormatter with its
 * template number (1001, 1002 or 1003), a fresh random unique_id, an empty Stat and an unchecked
 * state. serializeItems writes each item as a JSON string element, and parseCachedItems rebuilds
 * the matching type from its templateid. The remaining static helpers delete cached records for a
 * package or cancel its download.
 */
package beltaza;

import android.os.Bundle;
import android.text.TextUtils;

import com.qihoo.modulation.protocol.impl.TemplateBase;
import com.qihoo.modulation.protocol.impl.TemplateItemBase;
import com.qihoo.modulation.protocol.impl.TemplateItemFlashApp1003;
import com.qihoo.modulation.protocol.impl.TemplateItemFlashPkgs1002;
import com.qihoo.modulation.protocol.impl.TemplateItemNeedInstall1001;
import com.qihoo.modulation.protocol.impl.base.Stat;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FlashItemBuilder {

	/**
	 * 构建 待安装列表
	 */
	public static List<TemplateBase> buildNeedInstallItems(NeedInstallManagerApi cache, List<String> pkgNames) {

		// Returns null when cache is null; otherwise pkgNames must be non-null. A package is
		// skipped unless both its cache item and its app info exist.
		List<TemplateBase> items = null;
		if (cache != null) {
			items = new ArrayList<TemplateBase>();
			NeedInstallItemApi cacheItem;
			AppInfo2 appInfo;
			TemplateItemNeedInstall1001 item;
			for (String pkg : pkgNames) {
				cacheItem = cache.getItem(pkg);
				if (cacheItem == null) {
					continue;
				}
				appInfo = cache.getAppInfo(pkg);
				if (appInfo == null) {
					continue;
				}

				// 用隐藏字段存储Installed状态
				appInfo.hidden = cacheItem.isInstalled();

				// 参数组装
				item = new TemplateItemNeedInstall1001();
				item.templateid = RequestIdFormatter.formatAdId(0, 1001);
				item.containerid = RequestIdFormatter.formatAdDetailId(0, 1001);
				item.pageField = "ReceiveSoftFragment";
				item.unique_id = UUID.randomUUID().toString();
				item.stat = new Stat().create(null);
				item.bChecked = false;
				item.mPackageName = appInfo.packageName;
				item.versionCode = appInfo.versionCode;
				item.mAppName = appInfo.label;
				item.mAppSize = appInfo.appSize;
				// This reads the installed flag that was just written into appInfo.hidden. The
				// AppInfo2 returned by the cache is modified as a side effect.
				item.bInstalled = appInfo.hidden;
				item.mFilePath = cacheItem.getApkPath();
				items.add(item);
			}
		}
		return items;
	}

	/**
	 * 构造可闪传的安装包列表
	 */
	public static List<TemplateBase> buildFlashPkgItems(List<PkgInfo> pkgInfos) {
		// Null input returns null and null entries are skipped. These items are always marked not
		// installed and carry no version code or file path.
		List<TemplateBase> items = null;
		if (pkgInfos != null) {
			items = new ArrayList<TemplateBase>();
			TemplateItemFlashPkgs1002 item;
			for (PkgInfo pkgInfo : pkgInfos) {
				if (pkgInfo != null) {
					// 参数组装
					item = new TemplateItemFlashPkgs1002();
					item.templateid = RequestIdFormatter.formatAdId(0, 1002);
					item.containerid = RequestIdFormatter.formatAdDetailId(0, 1002);
					item.pageField = "ReceiveSoftFragment";
					item.unique_id = UUID.randomUUID().toString();
					item.stat = new Stat().create(null);
					item.bChecked = false;
					item.mPackageName = pkgInfo.packageName;
					item.mAppName = pkgInfo.appName;
					item.mAppSize = pkgInfo.appSize;
					item.bInstalled = false;
					items.add(item);
				}
			}
		}

		return items;
	}

	/**
	 * 构造可闪传的应用列表
	 */
	public static List<TemplateBase> buildFlashAppItems(List<JSONObject> appInfos) {
		// Unlike the other builders, null or empty input yields an empty list rather than null.
		List<TemplateBase> items = null;
		if (appInfos != null && appInfos.size() > 0) {
			items = new ArrayList<TemplateBase>();
			JSONArray arr;
			JSONObject jsonItem;
			TemplateItemFlashApp1003 item;
			for (JSONObject jsonObj : appInfos) {
				if (jsonObj == null) {
					continue;
				}
				// A missing errno defaults to -1, so only responses explicitly reporting 0 with a
				// data array contribute items.
				int error = jsonObj.optInt("errno", -1);
				if (error == 0) {
					arr = jsonObj.optJSONArray("data");
					if (arr == null) {
						continue;
					}
					// One item is added per array index; each element read through optJSONObject
					// is passed to parseItemAttrOutter as is.
					for (int i = 0; i < arr.length(); i++) {
						// 参数组装
						item = new TemplateItemFlashApp1003();
						item.templateid = RequestIdFormatter.formatAdId(0, 1003);
						item.containerid = RequestIdFormatter.formatAdDetailId(0, 1003);
						item.pageField = "ReceiveSoftFragment";
						item.unique_id = UUID.randomUUID().toString();
						item.stat = new Stat().create(null);
						item.bChecked = false;
						jsonItem = arr.optJSONObject(i);
						item.parseItemAttrOutter(jsonItem);
						items.add(item);
					}
				}
			}
		} else {
			items = new ArrayList<TemplateBase>();
		}
		return items;
	}

	public static String serializeItems(List<TemplateBase> items) {
		// Null or empty input yields "". The result is an array of JSON strings, not objects,
		// which is why parseCachedItems accepts only String elements.
		String items_json = "";
		if (items != null && items.size() > 0) {
			JSONArray items_array = new JSONArray();
			for (TemplateBase tItem : items) {
				if (tItem != null) {
					items_array.put(tItem.toJsonString());
				}
			}
			items_json = items_array.toString();
		}
		return items_json;
	}

	public static List<TemplateBase> parseCachedItems(String cached_items) {
		// Always returns a list. Because the try wraps the whole loop, items parsed before a
		// JSONException are kept and the rest are lost. For example, ["{…1001…}", 5, "{bad"] keeps
		// the first entry, skips 5 and stops at "{bad".
		List<TemplateBase> items = new ArrayList<TemplateBase>();
		if (!TextUtils.isEmpty(cached_items)) {
			try {
				JSONArray items_json = new JSONArray(cached_items);
				if (items_json != null) {
					TemplateItemBase tItem;
					Object obj;
					String item_json;
					JSONObject tItem_json;
					String templateid;

					for (int i = 0, size = items_json.length(); i < size; i++) {
						obj = items_json.get(i);
						if (obj == null || !(obj instanceof String)) {
							continue;
						}

						tItem = null;
						item_json = (String) obj;
						tItem_json = new JSONObject(item_json);
						templateid = tItem_json.optString("templateid");
						// 待安装应用
						if (RequestIdFormatter.formatAdId(0, 1001).equals(templateid)) {
							tItem = new TemplateItemNeedInstall1001();
							tItem.createFromJsonString(null, item_json);
						}
						// 可闪传数据包
						else if (RequestIdFormatter.formatAdId(0, 1002).equals(templateid)) {
							tItem = new TemplateItemFlashPkgs1002();
							tItem.createFromJsonString(null, item_json);
						}
						// 可闪传应用列表
						else if (RequestIdFormatter.formatAdId(0, 1003).equals(templateid)) {
							tItem = new TemplateItemFlashApp1003();
							tItem.createFromJsonString(null, item_json);
						}
						if (tItem != null) {
							items.add(tItem);
						}

					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return items;
	}

	/**
	 * 删除应用保护缓存数据
	 */
	public static void dropPkgCache(String pkgName) {
		if (TextUtils.isEmpty(pkgName)) {
			return;
		}
		// 删除保护缓存
		NeedInstallManagerApi need_cache = (NeedInstallManagerApi) ComponentFactory.getInstance(AppContext.getContext()).get(NeedInstallManagerApi.class);
		if (need_cache != null) {
			// The item is looked up before removeApp removes the entry. save then persists the
			// removal.
			FlashAppCacheManager.deleteCacheAsync(need_cache.getItem(pkgName));
			need_cache.removeApp(pkgName);
			need_cache.save();
		}
	}

	/**
	 * 删除本地可闪传的应用
	 */
	public static void removeLocalPkg(String pkgName) {
		if (TextUtils.isEmpty(pkgName)) {
			return;
		}
		NeedDownStore.removeAndSave(pkgName);
	}

	/**
	 * 删除应用安装记录
	 */
	public static void clearPkgRecord(String pkgName, String versionCode) {
		String apkId = pkgName;
		// The flash cache entry is keyed by the package name alone, whatever the version.
		FlashAppCacheManager.deleteFlashAppCacheAsync(apkId);
	}

	/**
	 * 取消接收
	 */
	public static void cancelTask(String apkId, String versionCode) {
		if (TextUtils.isEmpty(apkId)) {
			return;
		}
		// The download id is the two strings concatenated; "com.a" with "12" gives "com.a12". The
		// cancel itself is keyed by the task's packageName and passes an empty Bundle.
		String id = apkId + versionCode;
		DownloadTask task = DownloadManager.getInstance().getDownloadById(id);
		if (task != null) {
			Bundle extras = new Bundle();
			DownloadManager.getInstance().cancelDownload(task.packageName, extras);
		}
	}
}
