/*
 * Forwards scroll-state changes to a page's NotifierRegistry listeners at most once every 100 ms,
 * counted across all pages through a single static timestamp.
 */
package beltaza;

import android.os.Bundle;
import android.os.SystemClock;

public class ScrollThrottle {
    private static long lastScrollTime;

    public static void onScrollStateChanged(String pageId) {
        if (!isThrottled()) {
            NotifierRegistry.notify(pageId, "method_call_on_scroll_state_changed", null, null, new Bundle());
        }
    }

    private static boolean isThrottled() {
        long t = SystemClock.uptimeMillis();
        // A dropped call does not move the timestamp, so a burst is measured from its first
        // forwarded call; for example, calls at 0, 60 and 120 ms forward only the first and the
        // third.
        if (Math.abs(t - lastScrollTime) < 100) {
            return true;
        } else {
            lastScrollTime = t;
            return false;
        }
    }
}
