package beltaza;

import android.text.TextUtils;
import android.view.accessibility.AccessibilityNodeInfo;

/**
 * The app being installed for the user (its id, and its name when known). Installer windows are
 * handled only while there is one, and only the window that shows its name when the name is
 * known.
 */
public class NodeFinder {

    private static String targetId;
    private static String targetName;

    public static synchronized void setTarget(String id) {
        setTarget(id, null);
    }

    public static synchronized void setTarget(String id, String appName) {
        targetId = id;
        targetName = appName;
    }

    public static synchronized void reset() {
        targetId = null;
        targetName = null;
    }

    /**
     * The node that shows the target's name, or else one of texts (an empty text matches any
     * text); null when there is no target or nothing matches.
     */
    public static synchronized AccessibilityNodeInfo findNode(AccessibilityNodeInfo root, String[] texts) {
        if (targetId == null) {
            return null;
        }
        String[] wanted = TextUtils.isEmpty(targetName) ? texts : new String[]{targetName};
        return AccessibilityNodeFinder.find(root, wanted, true);
    }
}
