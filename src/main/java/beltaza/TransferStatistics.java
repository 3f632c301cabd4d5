package beltaza;

import java.util.HashMap;
import java.util.Map;

/**
 * The new phone's result per category, reported once as one stat event: for each category the
 * items received and the items that failed.
 */
public class TransferStatistics {
    private final Map<String, String> results = new HashMap<String, String>();

    private void put(String category, int received, int failed) {
        results.put(category + "_ok", String.valueOf(received));
        results.put(category + "_fail", String.valueOf(failed));
    }

    public void setContactResult(int received, int failed) {
        put("contact", received, failed);
    }

    public void setSmsResult(int received, int failed) {
        put("sms", received, failed);
    }

    public void setCallLogResult(int received, int failed) {
        put("calllog", received, failed);
    }

    public void setSettingsResult(int received, int failed) {
        put("settings", received, failed);
    }

    public void setImageResult(int received, int failed) {
        put("image", received, failed);
    }

    public void setVideoResult(int received, int failed) {
        put("video", received, failed);
    }

    public void setDocumentResult(int received, int failed) {
        put("document", received, failed);
    }

    public void setAppResult(int received, int failed) {
        put("app", received, failed);
    }

    public void setMusicResult(int received, int failed) {
        put("music", received, failed);
    }

    public void report() {
        Map<String, String> map = new HashMap<String, String>(results);
        map.put("action", "receiveresult");
        StatHelper.logEventMap("hjsq", map);
    }
}
