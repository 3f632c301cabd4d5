package com.qihoo360.transfer.launcher;

import java.util.List;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * The start: runs one Robolectric session of the app (LaunchSession) as a phone would.
 * Arguments come in the system property launch.args, see LaunchSession.
 */
public class AppLauncher {
    public static void main(String[] args) {
        // settings are in force before Robolectric creates the Application (its update check reads one)
        List<String> a = LaunchSession.split(System.getProperty("launch.args", ""));
        for (int i = 0; i + 1 < a.size() && a.get(i).startsWith("-"); i += a.get(i).startsWith("--") ? 3 : 2) {
            String v = a.get(i + 1);
            if (a.get(i).equals("-p")) System.setProperty(v.substring(0, v.indexOf('=')), v.substring(v.indexOf('=') + 1));
        }
        Result r = new JUnitCore().run(LaunchSession.class);
        for (Failure f : r.getFailures()) {
            System.err.println(f.getTrace());
        }
        System.exit(r.wasSuccessful() ? 0 : 1);
    }
}
