/*
 * Static registry of weakly held listeners, keyed by a key plus an optional suffix. notify
 * delivers an event to every live listener whose stored key starts with the composed key.
 * Notifying a bare page id therefore reaches everything registered under that id with any suffix.
 * Entries whose listener has been garbage-collected are removed during the same pass.
 */
package beltaza;

import android.os.Bundle;
import android.text.TextUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class NotifierRegistry {
    /**
     * Weak references let a listener be collected without calling unregister. A second
     * registration with the same composed key replaces the first.
     */
    private static final Map<String,WeakReference<NotifyListener>> listeners = new HashMap<String,WeakReference<NotifyListener>>();

    public static void register(String key, String suffixId, NotifyListener callback) {
        if (suffixId != null) {
            key += suffixId;
        }
        listeners.put(key, new WeakReference<NotifyListener>(callback));
    }

    public static void unregister(String key, String suffixId) {
        if (suffixId != null) {
            key += suffixId;
        }

        listeners.remove(key);
    }

    public static void notify(String key, String eventName, String suffixId, String sourceId, Bundle args) {
        if (suffixId != null) {
            key += suffixId;
        }

        Iterator<Map.Entry<String,WeakReference<NotifyListener>>> iter = listeners.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String,WeakReference<NotifyListener>> wk = iter.next();
            WeakReference<NotifyListener> rs = wk.getValue();
            if(!(rs != null ? true : false)){
                continue;
             }
            // A cleared reference means the listener was collected, so its entry is removed
            // through the iterator, the only removal that is safe during iteration.
            NotifyListener callback = rs.get();
            if (callback == null) {
                iter.remove();
            } else {
                // 通知事件
                String compareString = wk.getKey();
                // This is a prefix match: notifying "home" reaches registrations "home" and
                // "home_list", but not "ho". The callback receives the suffix exactly as it was
                // passed to notify.
                if (!TextUtils.isEmpty(compareString) && compareString.startsWith(key)) {
                    callback.onNotify(eventName, suffixId, sourceId, args);
                }
            }
        }

    }
}
