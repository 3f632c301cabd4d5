package beltaza;

/**
 * Query string edits.
 */
public class UrlUtils2 {
    /**
     * Drops every "key=value" pair of the given keys from the query, keeping the other pairs in
     * order: "a?x=1&page=2&y=3" without "page" gives "a?x=1&y=3".
     */
    public static String removeParams(String url, String[] keys) {
        if (url == null || keys == null) {
            return url;
        }
        int q = url.indexOf('?');
        if (q < 0) {
            return url;
        }
        StringBuilder sb = new StringBuilder(url.substring(0, q + 1));
        boolean first = true;
        for (String pair : url.substring(q + 1).split("&")) {
            if (pair.isEmpty() || isKeyOf(pair, keys)) {
                continue;
            }
            if (!first) {
                sb.append('&');
            }
            sb.append(pair);
            first = false;
        }
        return sb.toString();
    }

    private static boolean isKeyOf(String pair, String[] keys) {
        int eq = pair.indexOf('=');
        String name = eq < 0 ? pair : pair.substring(0, eq);
        for (String key : keys) {
            if (name.equals(key)) {
                return true;
            }
        }
        return false;
    }
}
