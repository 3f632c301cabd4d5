package com.qihoo.product;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * An ad placement (loginfo.max): for each event type the URLs that are told when it happens.
 */
public class PMPItem implements Serializable {
    public static final String ACTION_PV = "pv";
    public static final String CLICK = "click";
    public static final String OPEN = "open";

    public String adspaceId;
    public String hash;
    public List<EventItem> eventItems = new ArrayList<EventItem>();

    public static class EventItem implements Serializable {
        public final String eventType;
        public final List<String> notifyUrls;

        public EventItem(String eventType, List<String> notifyUrls) {
            this.eventType = eventType;
            this.notifyUrls = notifyUrls;
        }
    }

    /** The URLs of every event item of the given type, in order. */
    public List<String> getReportUrls(String action) {
        List<String> urls = new ArrayList<String>();
        for (EventItem item : eventItems) {
            if (TextUtils.equals(item.eventType, action) && item.notifyUrls != null) {
                urls.addAll(item.notifyUrls);
            }
        }
        return urls;
    }
}
