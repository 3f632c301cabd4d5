/*
 * Looks up app records for a list of package names in up to two passes: first through
 * FirmSDKManager, then, for names not found, through an HTTP POST to a GetAppsWithBusiness
 * endpoint. Names are split into batches of ten, and each batch is one request that the calling
 * thread waits on. Only responses whose errno is 0 are kept, and FlashItemBuilder turns them into
 * TemplateBase items. The second pass runs only when the first returns fewer items than names
 * queried.
 */
package beltaza;

import android.text.TextUtils;

import com.ak.juhe.sdk.FirmConf1;
import com.ak.juhe.sdk.FirmSDKManager;
import com.qihoo.modulation.protocol.impl.TemplateBase;
import com.qihoo.modulation.protocol.impl.itembase.TemplateItemApk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class ApkInfoLoader {
	
	/**
	 * 加载主流程
	 */
	public List<TemplateBase> fetchTemplates(List<String> queryPnames) {
		List<TemplateBase> result;
		if (queryPnames != null && queryPnames.size() > 0) {
			/* 步骤1, 获取正常的结果 */
			List<TemplateBase> firstObjs = FlashItemBuilder.buildFlashAppItems(
					fetchBatches(queryPnames, 0));
			TransferLog.logError("ReceiveAppRequest", "FirmSDK getSize:" + firstObjs.size());
			// Equal counts are taken to mean every name was found, so the second pass is skipped.
			if (firstObjs.size() == queryPnames.size()) {
				result = firstObjs;
			} else {
				/* 步骤2, 如果数量不一致，说明部分没有获取到，筛选出, 调用第二种方法筛选结果 */
				List<String> missedPnames = new LinkedList<String>();
				// Names are matched against item_attr_apkid of the TemplateItemApk results, so a
				// name counts as found only when it equals such an id.
				Set<String> firstPnames = extractApkIds(firstObjs);
				for (String queryPname : queryPnames) {
					// Empty names are left out here, just as fetchBatches would drop them.
					if (!TextUtils.isEmpty(queryPname) && !firstPnames.contains(queryPname)) {
						missedPnames.add(queryPname);
					}
				}
				/* 会调用两次不同的接口，所以这里分别执行 */
				if (missedPnames.size() > 0) {
					// Method number 1 sends this pass to the server path.
					List<JSONObject> secondObjs = fetchBatches(missedPnames, 1);
					List<TemplateBase> secondItems = FlashItemBuilder.buildFlashAppItems(secondObjs);
					/* 步骤3, 合并结果 */
					result = new ArrayList<TemplateBase>();
					// First-pass items come before second-pass items.
					result.addAll(firstObjs);
					result.addAll(secondItems);
				} else {
					result = firstObjs;
				}
			}
		} else {
			// A null or empty query makes no request and returns an empty list.
			result = new ArrayList<TemplateBase>();
		}
		return result;
	}
	
	/**
	 * 提取主要的apk数据项
	 */
	private static Set<String> extractApkIds(List<TemplateBase> firstItems) {
		Set<String> apkIds = new HashSet<String>();
		if (firstItems != null) {
			for (TemplateBase firstItem : firstItems) {
				if (firstItem != null) {
					if (firstItem instanceof TemplateItemApk) {
						String apkId = ((TemplateItemApk) firstItem).item_attr_apkid;
						if (!TextUtils.isEmpty(apkId)) {
							apkIds.add(apkId);
						}
					}
				}
			}
		}
		return apkIds;
	}

	/**
	 * 按批次获取结果
	 * @param queryPnames the package names
	 * @param mthNum the method select
	 * @return the successful JSONObject results, empty if none
	 */
	public List<JSONObject> fetchBatches(List<String> queryPnames, int mthNum) {
		List<JSONObject> objs = new ArrayList<>();
		if (queryPnames != null) {
			int realBatchCount = 0;
			int maxEachCount = 10;
			Map<Integer, LinkedHashSet<String>> pnames = new HashMap<Integer, LinkedHashSet<String>>();
			int allPnamesCount = 0;
			for (String queryPname : queryPnames) {
				if (!TextUtils.isEmpty(queryPname)) {
					// The batch index is the position among non-empty names divided by 10; for
					// example, 23 names fill batches 0, 1 and 2 with 10, 10 and 3.
					int batchId = allPnamesCount / maxEachCount;
					allPnamesCount++;
					// A LinkedHashSet keeps the order and drops repeats within a batch, but a
					// repeat still uses a slot, so a batch with one duplicate holds 9 distinct
					// names.
					LinkedHashSet<String> pkgList = pnames.get(batchId);
					if (pkgList == null) {
						pkgList = new LinkedHashSet<String>();
						pnames.put(batchId, pkgList);
						realBatchCount++;
					}
					pkgList.add(queryPname);
				}
			}
			/* 开始获取 */
			for (int i = 0; i < realBatchCount; i++) {
				LinkedHashSet<String> pkgList = pnames.get(i);
				if (pkgList != null) {
					// Each batch gets an 8-second timeout on the SDK path.
					JSONObject adInfoObj = fetchBySource(pkgList,
							8, TimeUnit.SECONDS, mthNum);
					if (adInfoObj != null) {
						// optInt returns 0 when "errno" is missing, so a response without it is
						// kept.
						int errno = adInfoObj.optInt("errno");
						if (errno == 0) {
							objs.add(adInfoObj);
						}
					}
				}
			}
		}
		return objs;
	}

	/**
	 * 调用不用的服务类型，构建不同的对象
	 * @param pnames the queryPnames
	 * @param duration the duration
	 * @param units the timeUtils
	 * @param mthNum the method select
	 * @return the JSONObject
	 */
	private static JSONObject fetchBySource(LinkedHashSet<String> pnames, long duration,
			TimeUnit units, int mthNum) {
		// Method 0 selects the SDK; any other value selects the server.
		switch (mthNum) {
			case 0:
				return fetchFromSdk(pnames, duration, units);
			default:
				return fetchFromServer(pnames, duration, units);
		}
	}

	/**
	 * 通过FIRAMSDK去获取
	 * @param pnames the pnames
	 * @return the JSONObject
	 */
	private static JSONObject fetchFromSdk(LinkedHashSet<String> pnames,
			long duration, TimeUnit units) {
		JSONObject adInfoObj = FirmSDKManager.getInstance()
				.getApkResInfoSyncImpl(FirmConf1.From,
						FirmConf1.Ch,
						FirmConf1.AdSpaceId,
						pnames, duration, units);
		return adInfoObj;
	}

	/**
	 * 通过服务获取
	 * @param pnames the pnames
	 * @return the JSONObject
	 */
	private static JSONObject fetchFromServer(LinkedHashSet<String> pnames,
			long duration, TimeUnit units) {
		return fetchFromServerChecked(pnames, duration, units);
	}

	/**
	 * 前置条件判断
	 * @param pnames queryPnames
	 * @return the JSONObject
	 */
	private static JSONObject fetchFromServerChecked(LinkedHashSet<String> pnames,
			long duration, TimeUnit units) {
		// An empty or null set returns null without a request.
		if (pnames != null && pnames.size() > 0) {
			List<String> pkgList = new ArrayList<String>();
			pkgList.addAll(pnames);

			String pnamesStr = buildPnamesQuery(pkgList);
			if (pnamesStr != null) {
				JSONObject adInfoObj = requestAppsWithBusiness(pnamesStr);
				if (adInfoObj != null) {
					int errno = adInfoObj.optInt("errno");
					if (errno == 0) {
						return adInfoObj;
					}
				}
			}
		}
		return null;
	}

	/**
	 * queryPnames解析成需要的格式
	 * @param pkgList the pkgLists
	 * @return the String
	 */
	private static String buildPnamesQuery(List<String> pkgList) {
		// Builds a form body; for example, [a.b, c.d] gives "pnames=a.b,c.d", and an empty or null
		// list gives "".
		String pkgListBatch = "pnames=";
		if (pkgList != null && pkgList.size() > 0) {
			for (int i = 0; i < pkgList.size(); i++) {
				String pkg = pkgList.get(i);
				if (!TextUtils.isEmpty(pkg)) {
					pkgListBatch = pkgListBatch + pkg;
					if (i != pkgList.size() - 1) {
						pkgListBatch = pkgListBatch + ",";
					}
				}
			}
		} else {
			pkgListBatch = "";
		}
		return pkgListBatch;
	}

	/**
	 * 网络请求数据
	 * @param pnamesStr the pnamesStr
	 * @return the JSONObject
	 */
	private static JSONObject requestAppsWithBusiness(String pnamesStr) {
		/* 开始请求获取结果 */
		JSONObject adInfoObj = null;
		if (pnamesStr != null) {
			String result = null;
			try {
				// If encoding or the POST throws, the request is sent once more with the platform
				// default charset; if that also throws, result stays null.
				result = HttpUtils.postBytes(
						UrlBuilder.buildFinalUrl("http://service.example/Iservice/GetAppsWithBusiness?src=hjplugin2"),
						pnamesStr.getBytes("UTF-8"));
			} catch (Exception e) {
				e.printStackTrace();
				try {
					result = HttpUtils.postBytes(
							UrlBuilder.buildFinalUrl("http://service.example/Iservice/GetAppsWithBusiness?src=hjplugin2"),
							pnamesStr.getBytes());
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
			// An unparseable body is logged and the method returns null.
			if (result != null) {
				try {
					/* 然后解析jsonObject数据 */
					adInfoObj = new JSONObject(result);
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		}
		return adInfoObj;
	}
}
