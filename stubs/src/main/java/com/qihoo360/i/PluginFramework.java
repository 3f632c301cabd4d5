/*
 * Stand-in for the host plug-in framework that loads this app as a plug-in. There is no host
 * here: the app runs on its own.
 */
package com.qihoo360.i;

public class PluginFramework {

    /** No host has loaded this app. */
    public static boolean isHostInitialized() {
        return false;
    }
}
