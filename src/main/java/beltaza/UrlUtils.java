package beltaza;

import android.text.TextUtils;

public class UrlUtils {
    /**
     * Returns the raw, undecoded value of the first match. For "x?a=1&b=2" with "b", it returns
     * "2".
     */
    public static String getUrlParam(String url, String parameter, String defaultValue) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(parameter)) {
            return defaultValue;
        }
        String result = defaultValue;
        // Without '?', indexOf returns -1, so the whole URL is scanned as the query.
        int index = url.indexOf("?");
        String query = url.substring(index + 1);
        String[] pairs = query.split("&");
        for(String pair : pairs) {
            String prefix = parameter + "=";
            if (pair.startsWith(prefix)) {
                result = pair.substring(prefix.length());
                break;
            }
        }
        return result;
    }

}
