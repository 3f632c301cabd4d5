package com.qihoo360.transfer.launcher;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * The start: runs one Robolectric session of the app (LaunchSession) as a phone would.
 * Arguments come in the system property launch.args, see LaunchSession.
 */
public class AppLauncher {
    public static void main(String[] args) {
        Result r = new JUnitCore().run(LaunchSession.class);
        for (Failure f : r.getFailures()) {
            System.err.println(f.getTrace());
        }
        System.exit(r.wasSuccessful() ? 0 : 1);
    }
}
