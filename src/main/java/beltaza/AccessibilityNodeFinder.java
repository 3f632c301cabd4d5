package beltaza;

import android.view.accessibility.AccessibilityNodeInfo;

/**
 * Looks for buttons by their text in an installer window and clicks them.
 */
public class AccessibilityNodeFinder {

    public static boolean hasText(AccessibilityNodeInfo root, String[] texts) {
        return hasText(root, texts, false);
    }

    /**
     * Clicks the first clickable node whose text is one of texts (or, with contains, holds one of
     * them); true when a click was made.
     */
    public static boolean hasText(AccessibilityNodeInfo root, String[] texts, boolean contains) {
        AccessibilityNodeInfo node = find(root, texts, contains);
        return node != null && node.isClickable() && node.isEnabled()
                && node.performAction(AccessibilityNodeInfo.ACTION_CLICK);
    }

    /**
     * Coolpad's installer puts the text in a child of the button: the nearest clickable ancestor
     * is clicked.
     */
    public static boolean hasTextOnCoolpad(AccessibilityNodeInfo root, String[] texts) {
        AccessibilityNodeInfo node = find(root, texts, false);
        while (node != null && !node.isClickable()) {
            node = node.getParent();
        }
        return node != null && node.performAction(AccessibilityNodeInfo.ACTION_CLICK);
    }

    /**
     * Whether every one of texts shows somewhere in the window.
     */
    public static boolean hasAllText(AccessibilityNodeInfo root, String[] texts) {
        for (String text : texts) {
            if (find(root, new String[]{text}, true) == null) {
                return false;
            }
        }
        return true;
    }

    /**
     * Depth first; null when no node matches.
     */
    static AccessibilityNodeInfo find(AccessibilityNodeInfo node, String[] texts, boolean contains) {
        if (node == null) {
            return null;
        }
        CharSequence text = node.getText();
        if (text != null) {
            String s = text.toString().trim();
            for (String t : texts) {
                if (contains ? s.contains(t) : s.equals(t)) {
                    return node;
                }
            }
        }
        for (int i = 0; i < node.getChildCount(); i++) {
            AccessibilityNodeInfo found = find(node.getChild(i), texts, contains);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
