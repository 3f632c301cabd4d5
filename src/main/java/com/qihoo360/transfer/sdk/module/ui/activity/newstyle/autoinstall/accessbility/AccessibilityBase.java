package com.qihoo360.transfer.sdk.module.ui.activity.newstyle.autoinstall.accessbility;

import android.accessibilityservice.AccessibilityService;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

/**
 * An accessibility service that hands each event on together with the root node of the active
 * window (null when there is none).
 */
public abstract class AccessibilityBase extends AccessibilityService {

    public abstract void onAccessibilityEvent2(AccessibilityEvent event, AccessibilityNodeInfo rootNode);

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        onAccessibilityEvent2(event, getRootInActiveWindow());
    }

    @Override
    public void onInterrupt() {
    }
}
