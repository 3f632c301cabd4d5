/*
 * Extracts an id from a URL string and returns it prefixed with the name of the place it was
 * found.
 */
package beltaza;

import android.net.Uri;

public class UrlCidParser {
    public static String extractCid(String cid) {
        String res = null;
        if (cid != null) {
            String pre = null;
            String tag = null;
            try {
                final Uri uri = Uri.parse(cid);
                if (cid != null) {
                    pre = "csid";
                    tag = uri.getQueryParameter("csid");
                }
                if (tag == null) {
                    pre = "cid";
                    tag = uri.getQueryParameter("cid");
                }
                if (tag == null) {
                    pre = "cid";
                    if (cid.contains("/cid/")) {
                        final int index = cid.indexOf("/cid/");
                        final String string = cid.substring(index + 5);
                        // With no slash after the segment, indexOf gives -1, substring throws, and
                        // the catch leaves tag null, so the result is null; query lookups on a
                        // non-hierarchical Uri throw and end the same way.
                        final int index2 = string.indexOf("/");
                        tag = string.substring(0, index2);
                    }
                }
            } catch (Exception ex) {
            }
            if (tag != null) {
                res = pre + tag;
            }
        }
        return res;
    }
}
