/*
 * Singleton that asks a server whether each installed app package is an ad package. The answers go
 * into adInfoMap for isAdPackage. startQueryAdInfo posts an AdQueryTask to the main thread, which
 * polls up to three times. Each poll sends batched POSTs on a new background thread. Map entries
 * and the queryRecorded flag are posted back to the main thread. Network-available events restart
 * the query up to ten times until a result is recorded.
 */
package beltaza;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocalApkAdManager implements NetworkStatusManager.NetworkListener {
	public static String TAG = "LocalApkAdManager";
	public static boolean DEBUG = DebugFlags.ENABLED;
	
	private static LocalApkAdManager instance = null;
	
	private boolean queryRecorded = false;
	
	private Map<String, Boolean> adInfoMap = new HashMap<String, Boolean>();
	/**
	 * Caps restarts triggered by network changes at 10.
	 */
	private int retryCount = 10;
	
	/**
	 * Double-checked lazy creation, so concurrent first calls build a single instance.
	 */
	public static LocalApkAdManager getInstance() {
		if (instance == null) {
			synchronized (LocalApkAdManager.class) {
				if (instance == null) {
					instance = new LocalApkAdManager();
				}
			}
		}
		return instance;
	}
	
	private LocalApkAdManager() {
		// Registering at creation lets later network-up events start queries.
		NetworkStatusManager.getInstance().addListener(this);
	}
	
	public void startQueryAdInfo(String from) {
		if (DEBUG) {
			Log.d(TAG, "startQueryAdInfo, from" + from);
		}
		if (!OemConfigManager.getOemConfig().isAdEnabled()) {
			return;
		}
		/* 本地应用列表尚未就绪，直接返回 */
		if (!hasLocalApps()) {
			return;
		}
		// Once a result is recorded, no further polling is started.
		if (!getInstance().isQueryRecorded()) {
			new Handler(Looper.getMainLooper()).post(new AdQueryTask());
		}
	}
	
	public boolean isAdPackage(String packageName) {
		boolean result = false;
		if (!TextUtils.isEmpty(packageName) && adInfoMap.containsKey(packageName)) {
			// Gives false for an empty name or a package with no answer yet; otherwise gives the
			// stored answer.
			result = adInfoMap.get(packageName);
		}
		return result;
	}
	
	public Map<String, Boolean> getAdInfoMap() {
		return adInfoMap;
	}
	
	private boolean isQueryRecorded() {
		return queryRecorded;
	}
	
	private void putAdInfo(String packageName, boolean isAd) {
		if (packageName != null) {
			adInfoMap.put(packageName, isAd);
		}
	}
	
	private void setQueryRecorded(boolean recorded) {
		queryRecorded = recorded;
	}
	
	@Override
	public void onNetworkChanged(boolean isNetWorkAvailable) {
		// Each available event uses up one retry, even when startQueryAdInfo returns early.
		if (isNetWorkAvailable && retryCount > 0) {
			startQueryAdInfo("NetStatusListener");
			retryCount--;
		}
	}
	
	/**
	 * Polls at most three times, 5 seconds apart. Runs see roundsLeft = 2, 1 and 0, and only the first two
	 * schedule another run. Polling stops early once queryRecorded is set.
	 */
	class AdQueryTask implements Runnable {
		private int roundsLeft = 2; // 循环次数
		
		private AdQueryTask() {
		}
		
		@Override
		public void run() {
			if (!LocalApkAdManager.getInstance().isQueryRecorded()) {
				if (LocalApkAdManager.hasLocalApps()) {
					/* 有网络时才发起查询 */
					if (NetworkStatusManager.isNetworkAvailable(true)) {
						LocalApkAdManager.getInstance();
						LocalApkAdManager.queryAdInfoAsync();
					}
				}
				/* 等待5秒，再进行下一轮的广告查询 */
				if (roundsLeft > 0) {
					// The delayed runnable reruns this same task object, so every round shares one
					// roundsLeft counter.
					new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
						
						@Override
						public void run() {
							AdQueryTask.this.run();
						}
					}, 5000);
				}
				roundsLeft--;
			}
		}
	}
	
	private static boolean hasLocalApps() {
		return TransferFacade.getInstance().getDataSource().getAppList() != null;
	}
	
	private static void queryAdInfoAsync() {
		// The network work runs on a separate thread so the main thread does not block.
		new Thread() {
			@Override
			public void run() {
				String judgeUrl = "http://service.example/Iservice/JudgeAdByPnames";
				judgeUrl = UrlBuilder.buildFinalUrl(judgeUrl);
				final ArrayList<AppInfo2> localList = TransferFacade.getInstance().getDataSource().getAppList();
				boolean bSuccess = false;
				if (localList != null) {
					bSuccess = queryAdBatches(judgeUrl, localList);
					if (DEBUG) {
						Log.d(TAG, "doQueryAdInfo, bSuccess = " + bSuccess);
					}
					if (bSuccess) {
						// Only a fully successful query is recorded; after a failure the flag
						// stays false, so later polls or network events try again.
						recordQueryResult("Query success");
					}
				} else {
					// With no local apps the query is marked done, which stops further attempts.
					recordQueryResult("Find no local apps");
				}
			}
		}.start();
	}
	
	private static void recordQueryResult(final String result) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			
			@Override
			public void run() {
				LocalApkAdManager.getInstance().setQueryRecorded(true);
				if (DEBUG) {
					Log.d(TAG, "recordQueryResult, result = " + result);
					Set<Map.Entry<String, Boolean>> entrySet = LocalApkAdManager.getInstance().getAdInfoMap().entrySet();
					for (Map.Entry<String, Boolean> entry : entrySet) {
						if (entry != null) {
							String key = entry.getKey();
							Boolean value = entry.getValue();
							Log.d(TAG, "mAdInfoMap: key = " + key + " value = " + value);
						}
					}
				}
			}
		});
	}

	/**
	 * Sends package names in batches of 20; for example, 45 names give batches of 20, 20 and 5.
	 * The first failing batch returns false, but results from earlier batches are already applied.
	 */
	private static boolean queryAdBatches(String judgeUrl, List<AppInfo2> localList) {
		boolean bSuccess = false;
		if (!TextUtils.isEmpty(judgeUrl) && localList != null) {
			int realBatchCount = 0;
			int maxEachCount = 20;
			Map<Integer, List<String>> pnames = new HashMap<Integer, List<String>>();
			int allPnamesCount = 0;
			for (AppInfo2 appInfo2 : localList) {
				if (appInfo2 != null) {
					String packageName = appInfo2.packageName;
					if (!TextUtils.isEmpty(packageName)) {
						int batchId = allPnamesCount / maxEachCount;
						allPnamesCount++;
						List<String> pkgList = pnames.get(batchId);
						if (pkgList == null) {
							pkgList = new ArrayList<String>();
							pnames.put(batchId, pkgList);
							realBatchCount++;
						}
						pkgList.add(packageName);
					}
				}
			}
			for (int i = 0; i < realBatchCount; i++) {
				List<String> pkgList = pnames.get(i);
				if (pkgList == null) {
					return bSuccess;
				}
				/* 将Json转换成String，编码转换utf-8，请求服务器得到返回结果，解析Json，得到jsonObject数据 */
				JSONObject postData = buildPnamesBody(pkgList);
				if (postData == null) {
					return bSuccess;
				}
				JSONObject adInfoObj = requestAdJudgement(postData);
				if (adInfoObj != null) {
					int errno = adInfoObj.optInt("errno");
					// optInt treats a missing errno as 0, which counts as success.
					if (errno == 0) {
						/* 将解析好的数据，填充到本地 */
						applyAdResults(adInfoObj);
					} else {
						return bSuccess;
					}
				} else {
					return bSuccess;
				}
			}
			bSuccess = true;
		}
		return bSuccess;
	}
	
	/**
	 * The data object maps package names to integers; 1 is stored as true and any other value as
	 * false. Each entry is posted to the main thread, where the map is written.
	 */
	private static void applyAdResults(final JSONObject adInfoObj) {
		if (adInfoObj != null) {
			JSONObject dataObj = adInfoObj.optJSONObject("data");
			if (dataObj != null && dataObj.length() > 0) {
				Iterator<String> keys = dataObj.keys();
				while (keys.hasNext()) {
					final String key = keys.next();
					if (!TextUtils.isEmpty(key)) {
						final int value = dataObj.optInt(key);
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							
							@Override
							public void run() {
								LocalApkAdManager.getInstance().putAdInfo(key, value == 1);
							}
						});
					}
				}
			}
		}
	}

	private static JSONObject requestAdJudgement(JSONObject postData) {
		JSONObject resultObj = null;
		if (postData != null) {
			String normalizeUtf8 = Utf8Utils.normalizeUtf8(postData.toString());
			String result = null;
			try {
				// If encoding or the POST throws, one retry uses the platform default charset; if
				// that also throws, null is returned.
				result = HttpUtils.postBytes(
						UrlBuilder.buildFinalUrl("http://service.example/Iservice/JudgeAdByPnames"),
						normalizeUtf8.getBytes("UTF-8"));
			} catch (Exception e) {
				e.printStackTrace();
				try {
					result = HttpUtils.postBytes(
							UrlBuilder.buildFinalUrl("http://service.example/Iservice/JudgeAdByPnames"),
							normalizeUtf8.getBytes());
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
			if (result != null) {
				try {
					resultObj = new JSONObject(result);
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		}
		return resultObj;
	}
	
	/**
	 * Builds {"pnames":[...]} in the list's order.
	 */
	private static JSONObject buildPnamesBody(List<String> pkgList) {
		JSONObject postData = null;
		if (pkgList != null) {
			try {
				postData = new JSONObject();
				JSONArray pnames = new JSONArray();
				for (String pkg : pkgList) {
					pnames.put(pkg);
				}
				postData.put("pnames", pnames);
			} catch (JSONException e) {
				e.printStackTrace();
				postData = null;
			}
		}
		return postData;
	}

}
