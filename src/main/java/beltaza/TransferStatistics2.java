package beltaza;

import java.util.HashMap;
import java.util.Map;

/**
 * The old phone's result per category, reported once as one stat event: for each category the
 * items sent and the items that were not.
 */
public class TransferStatistics2 {
    private final Map<String, String> results = new HashMap<String, String>();

    private void record(String category, int sent, int failed) {
        results.put(category + "_ok", String.valueOf(sent));
        results.put(category + "_fail", String.valueOf(failed));
    }

    public void recordContacts(int sent, int failed) {
        record("contact", sent, failed);
    }

    public void recordSms(int sent, int failed) {
        record("sms", sent, failed);
    }

    public void recordCallLogs(int sent, int failed) {
        record("calllog", sent, failed);
    }

    public void recordSettings(int sent, int failed) {
        record("settings", sent, failed);
    }

    public void recordImages(int sent, int failed) {
        record("image", sent, failed);
    }

    public void recordVideos(int sent, int failed) {
        record("video", sent, failed);
    }

    public void recordDocuments(int sent, int failed) {
        record("document", sent, failed);
    }

    public void recordApps(int sent, int failed) {
        record("app", sent, failed);
    }

    public void recordAudio(int sent, int failed) {
        record("music", sent, failed);
    }

    public void report() {
        Map<String, String> map = new HashMap<String, String>(results);
        map.put("action", "sendresult");
        StatHelper.logEventMap("hjsq", map);
    }
}
