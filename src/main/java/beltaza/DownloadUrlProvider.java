/*
 * Picks a download redirect link from the OEM config type, falling back to a default link for
 * unknown types.
 */
package beltaza;

import android.text.TextUtils;

public class DownloadUrlProvider {
    public static String getRedirectUrl() {

        if (OemConfigManager.getOemConfig().getType() == 1) {
            return "http://link.app.example/m8qvw";
        } else if (OemConfigManager.getOemConfig().getType() == 2) {
            // Type 2 appends the channel name to the query, and an empty channel falls through to
            // the default link rather than returning an incomplete query.
            String channel = DeviceInfo2.getChannelName(true);
            if (!TextUtils.isEmpty(channel)) {
                return "https://h5.app.example/html/hjzs/i.html?c=" + channel;
            }
        } else if (OemConfigManager.getOemConfig().getType() == 3) {
            return "https://h5.app.example/html/hjzs/i.html?c=-1";
        }
        return "http://link.app.example/m8qvw";
    }
}
