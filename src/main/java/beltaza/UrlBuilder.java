package beltaza;

import android.os.Build;
import android.text.TextUtils;

/**
 * Builds the app store's URLs and the stat parameters that go with a download. The store's
 * scheme and host come from the "transfer.server" setting when it is given, so a run can point
 * every store call at a server on this machine; the paths stay.
 */
public class UrlBuilder {
    private static final String STORE_SERVER = "http://service.example";

    /** The page parameters that buildUrlWithPageParams adds. Pages after the first drop them. */
    public static final String[] paramKeys = {"prepage", "curpage"};

    private static String server() {
        return buildFinalUrl(STORE_SERVER);
    }

    /**
     * The URL as it is sent. With "transfer.server" set, its scheme and host are replaced by the
     * setting's; the path and query stay.
     */
    public static String buildFinalUrl(String url) {
        String server = System.getProperty("transfer.server");
        if (TextUtils.isEmpty(server) || url == null) {
            return url;
        }
        int scheme = url.indexOf("://");
        if (scheme < 0) {
            return url;
        }
        int end = scheme + 3;
        while (end < url.length() && "/?#".indexOf(url.charAt(end)) < 0) {
            end++;
        }
        return server + url.substring(end);
    }

    /** The store's template page; the caller adds "&from=". */
    public static String buildHomeUrl() {
        return server() + "/Iservice/GetHomeTemplates?os=" + Build.VERSION.SDK_INT;
    }

    /** Ends with "?": the caller appends its query. */
    public static String buildRecommendUrl() {
        return server() + "/Iservice/GetRecommendApps?";
    }

    public static String buildAppHistoryUrl(String appId, String versionCode) {
        return server() + "/Iservice/AppHistory?id=" + appId + "&vc=" + versionCode;
    }

    public static String buildSafeDetailUrl(String appId) {
        return server() + "/Iservice/SafeDetail?id=" + appId;
    }

    public static String buildDefraudDetailUrl() {
        return server() + "/Iservice/DefraudDetail";
    }

    public static String buildTestResultUrl(String appId) {
        return server() + "/Iservice/TestResult?id=" + appId;
    }

    /** "&prepage=<prePage>&curpage=<curPage>". */
    public static String buildPrevPageParams(String prePage, String curPage) {
        return "&prepage=" + prePage + "&curpage=" + curPage;
    }

    /** Each given value as "&label=" and "&title="; empty values are left out. */
    public static String buildLabelParams(String label, String title) {
        String params = "";
        if (!TextUtils.isEmpty(label)) {
            params += "&label=" + label;
        }
        if (!TextUtils.isEmpty(title)) {
            params += "&title=" + title;
        }
        return params;
    }

    public static String buildRidParam(String rid) {
        return TextUtils.isEmpty(rid) ? "" : "&rid=" + rid;
    }

    public static String buildCardIdParam(String cardId) {
        return "&cardid=" + cardId;
    }

    /** Marks the URL with the page that asks for it. */
    public static String buildUrlWithPageParams(String url, String pageName) {
        return appendQuery(url, "curpage=" + pageName);
    }

    /** path with params and the page the user came from. */
    public static String appendPageParams(String params, String prePage, String path) {
        String url = TextUtils.isEmpty(params) ? path : appendQuery(path, params.startsWith("&") ? params.substring(1) : params);
        return appendQuery(url, "prepage=" + prePage);
    }

    private static String appendQuery(String url, String query) {
        return url + (url.indexOf('?') < 0 ? "?" : "&") + query;
    }
}
