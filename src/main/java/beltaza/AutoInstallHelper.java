package beltaza;

import android.content.Context;
import android.os.Handler;
import android.view.accessibility.AccessibilityNodeInfo;

/**
 * Clicks an installer button; a window that is still being laid out is looked at again a few
 * times before giving up.
 */
public class AutoInstallHelper {

    private static final int RETRIES = 3;
    private static final long RETRY_DELAY_MS = 300;

    /**
     * True when the button was clicked at once; otherwise the later tries run on the main thread.
     */
    public static boolean autoInstallWithRetry(AccessibilityNodeInfo root, String[] texts, Context context) {
        if (root == null) {
            return false;
        }
        if (AccessibilityNodeFinder.hasText(root, texts)) {
            return true;
        }
        retry(new Handler(context.getMainLooper()), root, texts, RETRIES);
        return false;
    }

    private static void retry(final Handler handler, final AccessibilityNodeInfo root, final String[] texts, final int left) {
        if (left <= 0) {
            return;
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (root.refresh() && !AccessibilityNodeFinder.hasText(root, texts)) {
                    retry(handler, root, texts, left - 1);
                }
            }
        }, RETRY_DELAY_MS);
    }
}
