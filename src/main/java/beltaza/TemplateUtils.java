package beltaza;

import android.text.TextUtils;

import com.qihoo.modulation.protocol.impl.itembase.TemplateItemApk;

/**
 * Reads the text values of app templates and tells whether a container already shows an item.
 */
public class TemplateUtils {

    /**
     * The same parsed item: true only for two non-null items with one unique_id. Every parse
     * draws a new unique_id, so a reloaded page counts as different and is drawn again.
     */
    public static boolean isSameTemplate(TemplateItemApk a, TemplateItemApk b) {
        return a != null && b != null && TextUtils.equals(a.unique_id, b.unique_id);
    }

    /** Download count as the server sends it, e.g. "12345"; anything else counts as 0. */
    public static long parseDownloadTimes(String text) {
        return parseLong(text);
    }

    /** Size in bytes as the server sends it; anything else counts as 0. */
    public static long parseSize(String text) {
        return parseLong(text);
    }

    /** The item type ("2": a micro game); anything else counts as 0. */
    public static int parseType(String text) {
        return (int) parseLong(text);
    }

    private static long parseLong(String text) {
        try {
            return Long.parseLong(text.trim());
        } catch (Exception e) {
            return 0;
        }
    }
}
