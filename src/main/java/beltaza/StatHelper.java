/*
 * Front end for usage statistics. The logEvent overloads each delegate to the next, adding
 * defaults, until logEventProperty builds a Bundle. Every report passes through
 * sendBundleWithType, which adds pvc before calling SettingsStoreHolder.report with a type. Open
 * and content-show events build a string map first and filter it through buildBundle. Startup
 * entries per plugin live in an in-memory map while statistics are enabled and in the settings
 * store otherwise.
 */
package beltaza;

import android.os.Bundle;
import android.text.TextUtils;

import com.qihoo.product.ApkResInfo;
import com.qihoo.product.BaseResInfo;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 市场统计通用接口，第三方模块可通过该接口实现本模块下内容的统计
 */
public class StatHelper {

    /**
     * 返回统计开关状态
     * @return true表示打开，false表示关闭
     */
    public static boolean isStatEnabled() {
        return SettingsStoreHolder.isEnabled();
    }

    /**
     * 记录进入某一模块时，模块的入口类型启动
     * @param pluginName 当前模块所属名称
     * @param startup 当前模块的入口类型
     */
    public static void setStartup(String pluginName, String startup) {
        // A null startup also takes the else branch, so it goes to the settings store even while
        // statistics are enabled; ConcurrentHashMap does not accept null values.
        if(isStatEnabled() && startup != null) {
            startupMap.put(pluginName, startup);
            if(DebugLog.isDebug()) {
                DebugLog.d("StatHelper", "setStartup.pluginName = " + pluginName + ", startup = " + startup + ", sStartupCompat = " + startupMap);
            }
        } else {
            SettingsStoreHolder.putString(pluginName, startup);
        }
    }

    /**
     * 获取当前模块的入口类型
     * @param pluginName 当前模块所属名称
     * @return 返回当前模块的入口类型
     */
    public static String getStartup(String pluginName) {
        String result;
        // Reads whichever store matches the current switch state, so flipping the switch between
        // setStartup and getStartup reads from the other store.
        if(isStatEnabled()) {
            result = startupMap.get(pluginName);
            if(DebugLog.isDebug()) {
                DebugLog.d("StatHelper", "getStartup.result = " + result + ", pluginName = " + pluginName + ", sStartupCompat = " + startupMap);
            }
        } else {
            result = SettingsStoreHolder.getStringValue(pluginName);
        }
        return result;
    }

    /**
     * 记录点击事件
     * @param pluginName 当前模块名称
     */
    public static void logEvent(String pluginName) {
        // Passes an empty action; the later overloads each add one null argument and delegate.
        logEventAction(pluginName, "");
    }

    /**
     * 记录点击事件
     * @param pluginName 当前模块所属名称
     * @param action 当前模块下的动作行为
     */
    public static void logEventAction(String pluginName, String action) {
        logEventLabel(pluginName, action, null);
    }

    /**
     * 记录点击事件
     * @param pluginName 当前模块所属名称
     * @param action 当前模块下的动作行为
     * @param label 当前模块下使用的label
     */
    public static void logEventLabel(String pluginName, String action, String label) {
        logEventRefer(pluginName, action, label, null);
    }

    /**
     * 记录点击事件
     * @param pluginName 当前模块所属名称
     * @param action 当前模块下的动作行为
     * @param label 当前模块下使用的label
     * @param refer 当前模块下使用的refer
     */
    public static void logEventRefer(String pluginName, String action, String label, String refer) {
        logEventProperty(pluginName, action, label, refer, null);
    }

    /**
     * 记录点击事件
     * @param pluginName 当前模块所属名称
     * @param action 当前模块下的动作行为
     * @param label 当前模块下使用的label
     * @param refer 当前模块下使用的refer
     * @param property 当前模块下使用的property
     */
    public static void logEventProperty(String pluginName, String action, String label, String refer, String property) {
        // Null parameters are stored as null entries, unlike logEventMap, whose buildBundle drops
        // empty values.
        Bundle bundle = new Bundle();
        bundle.putString("action", action);
        bundle.putString("label", label);
        bundle.putString("refer", refer);
        bundle.putString("property", property);
        sendBundle(pluginName, bundle);
    }

    /**
     * 记录点击事件
     * @param pluginName 当前模块所属名称
     * @param map key, value且必须为非转义的String类型
     */
    public static void logEventMap(String pluginName, Map<String, String> map) {
        sendBundle(pluginName, buildBundle(map));
    }

    /**
     * Copies entries whose key and value are both non-empty Strings, skipping entries that fail
     * the String casts. A null or empty map gives an empty Bundle, never null. E.g. {si=a,
     * at=null, kw=""} becomes a Bundle holding only si.
     */
    private static Bundle buildBundle(Map<String, String> map) {
        Bundle bundle = new Bundle();
        if (map != null && !map.isEmpty()) {
            Iterator it = map.entrySet().iterator();
            while (it.hasNext()) {
                try {
                    Map.Entry entry = (Map.Entry) it.next();
                    String key = (String) entry.getKey();
                    String value = (String) entry.getValue();
                    if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                        bundle.putString(key, value);
                    }
                } catch (ClassCastException e) {
                }
            }
        }
        return bundle;
    }

    /**
     * @param key 必须为非转义的String类型
     */
    public static void reportRaw(String key) {
        // Removes the key from the settings store rather than writing anything.
        SettingsStoreHolder.removeKey(key);
    }

    /**
     * 记录key与value
     * @param key 必须为非转义的String类型
     * @param value 必须为非转义的String类型
     */
    public static void reportRawKeyValue(String key, String value) {
        SettingsStoreHolder.putString(key, value);
    }

    /**
     * 获取市场统计渠道
     * @return 返回市场统计渠道
     */
    public static String getStatChannel() {
        return SettingsStoreHolder.getAccount();
    }

    /**
     * 获取市场版本
     * @return 返回版本
     */
    public static String getStatVersion() {
        return SettingsStoreHolder.getToken();
    }

    private static void sendBundle(String pluginName, Bundle bundle) {
        sendBundleWithType(pluginName, bundle, 1);
    }

    private static void sendBundleWithType(String pluginName, Bundle bundle, int type) {
        if (bundle != null) {
            // pvc is added to every outgoing bundle, overwriting any pvc entry the caller set.
            bundle.putString("pvc", String.valueOf(DeviceInfoHolder.getIntInfo()));
        }
        SettingsStoreHolder.report(pluginName, bundle, type);
    }

    /**
     * 记录APP打开的日志
     * @param referer_si 来源页
     * @param ref 页面来源
     * @param action 当前动作
     * @param feature 跳转参数
     * @param from 来自哪个区
     * @param position feature位置
     * @param rid rid
     * @param labelText 统计需要用到的文字
     * @param open_type 打开类型
     */
    public static void reportBasicEvent(String referer_si, String ref, String action, String feature, String from, String position, String rid, String labelText, String open_type) {
        // Forwards with at, source, kw, inp, prelabel and searchId set to null, which buildBundle
        // then drops.
        reportOpenEvent(referer_si, ref, action, feature, from, position, null, rid, labelText, null, null, null, null, null, open_type);
    }

    /**
     * Builds the __DC_OPEN__ event from 19 keys, including the realtime push id, notify text and
     * start type, with isAd fixed at "0". Null or empty values are omitted, and sampling plan 0
     * and update level 2 are added before sending with type 1.
     */
    public static void reportOpenEvent(String referer_si, String ref, String action, String feature, String from, String position, String at, String rid, String labelText, String source, String kw, String inp, String prelabel, String searchId, String open_type) {
        HashMap<String, String> hashMap = new HashMap();
        hashMap.put("si", referer_si);
        hashMap.put("package", ref);
        hashMap.put("type", action);
        hashMap.put("fm", feature);
        hashMap.put("lastfm", from);
        hashMap.put("pos", position);
        hashMap.put("at", at);
        hashMap.put("rid", rid);
        hashMap.put("label", labelText);
        hashMap.put("source", source);
        hashMap.put("searchid", searchId);
        hashMap.put("kw", kw);
        hashMap.put("inp", inp);
        hashMap.put("prelabel", prelabel);
        hashMap.put("pushid", String.valueOf(getRealtimePushId()));
        hashMap.put("notify", getRealtimeNotifyText());
        hashMap.put("re", String.valueOf(getRealtimeStartType()));
        hashMap.put("isAd", "0");
        hashMap.put("open_type", open_type);
        Bundle bundle = buildBundle(hashMap);
        if (bundle != null) {
            bundle.putInt("KEY_SAMPLING_PLAN", 0);
            bundle.putInt("KEY_UPDATE_LEVEL", 2);
        }
        sendBundleWithType("__DC_OPEN__", bundle, 1);
    }

    /**
     * Apk info or atCategory 1 gives 2 when resType is 2 and 1 otherwise; atCategory 2 gives 7;
     * any other category is returned unchanged. E.g. a non-apk resource with atCategory 5 returns
     * 5, and atCategory 1 with null info returns 1.
     */
    public static int mapResType(BaseResInfo baseResInfo, int atCategory) {
        if (atCategory == 1 || (baseResInfo instanceof ApkResInfo)) {
            if (baseResInfo instanceof ApkResInfo) {
                if (2 == ((ApkResInfo) baseResInfo).resType) {
                    return 2;
                }
                return 1;
            }
            return 1;
        } else if (atCategory == 2) {
            return 7;
        } else {
            return atCategory;
        }
    }

    /**
     * Whenever it sends, the logKey argument is replaced: content_show without a search query,
     * content_show_search with a query field otherwise. A contentType of "show" gets the content's
     * own type appended, so show with type X becomes show_X. hasStatShow is set before sending;
     * nothing happens without apk or content info.
     */
    public static void reportContentShow(String logKey, String contentType, ApkResInfo apkResInfo) {
        if (apkResInfo != null && apkResInfo.contentInfo != null) {
            HashMap<String, String> paramsMap = new HashMap();
            if ("show".equals(contentType)) {
                contentType = contentType + "_" + apkResInfo.contentInfo.contentType;
            }
            apkResInfo.contentInfo.hasStatShow = true;
            // String concatenation turns a null prefix or suffix into the text "null".
            paramsMap.put("label", "" + apkResInfo.labelPrefix + "_" + apkResInfo.labelSuffix);
            paramsMap.put("action", contentType);
            if (TextUtils.isEmpty(apkResInfo.contentInfo.searchQuery)) {
                logKey = "content_show";
                DebugLog.d("content_show_stat", "key => " + logKey + "  action => " + contentType);
            } else {
                logKey = "content_show_search";
                paramsMap.put("query", apkResInfo.contentInfo.searchQuery);
                DebugLog.d("content_show_stat", "key => " + logKey + "  action => " + contentType + "  query => " + apkResInfo.contentInfo.searchQuery);
            }
            Bundle bundle = buildBundle(paramsMap);
            if (bundle != null) {
                bundle.putInt("KEY_SAMPLING_PLAN", 0);
            }
            sendBundleWithType(logKey, bundle, 1);
        }
    }

    /**
     * Each realtime getter sends a request Bundle naming one item and reads that item back. A null
     * reply gives the default: 1 here, 0 for the push id and an empty string for the notify text.
     */
    public static int getRealtimeStartType() {
        Bundle bundle = new Bundle();
        bundle.putString("GET_REALTIME_INFO_ITEM_KEY", "REALTIME_KEY_START_TYPE");
        Bundle extras = ExtraBundleProviderHolder.getExtrasByKey(bundle);
        return extras == null ? 1 : extras.getInt("REALTIME_KEY_START_TYPE", 1);
    }

    public static int getRealtimePushId() {
        Bundle bundle = new Bundle();
        bundle.putString("GET_REALTIME_INFO_ITEM_KEY", "REALTIME_KEY_PUSH_ID");
        Bundle extras = ExtraBundleProviderHolder.getExtrasByKey(bundle);
        return extras == null ? 0 : extras.getInt("REALTIME_KEY_PUSH_ID", 0);
    }

    public static String getRealtimeNotifyText() {
        Bundle bundle = new Bundle();
        bundle.putString("GET_REALTIME_INFO_ITEM_KEY", "REALTIME_KEY_DOWNLOAD_OR_UPDATE_NOTIFY");
        Bundle notifyData = ExtraBundleProviderHolder.getExtrasByKey(bundle);
        return notifyData == null ? "" : notifyData.getString("REALTIME_KEY_DOWNLOAD_OR_UPDATE_NOTIFY");
    }

    /**
     * Startup types per plugin name, used only while statistics are enabled.
     */
    private static Map<String, String> startupMap = new ConcurrentHashMap<>();
}
