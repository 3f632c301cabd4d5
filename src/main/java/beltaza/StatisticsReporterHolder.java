/*
 * Static facade passing lifecycle report Bundles to the assigned SessionListener; getSummary and
 * getDetail return its reply, and the rest return nothing.
 */
package beltaza;

import android.os.Bundle;

public class StatisticsReporterHolder {

    public static SessionListener impl;

    public static void reportStart(Bundle bundle) {

        impl.onStart(bundle);

    }

    public static void reportFinish(Bundle bundle) {

        // Forwards to onCreate rather than to a finish method.
        impl.onCreate(bundle);

    }

    public static void reportStop(Bundle bundle) {

        impl.onStop(bundle);

    }

    public static Bundle getSummary(Bundle bundle) {

        return impl.getSession(bundle);

    }

    public static Bundle getDetail(Bundle bundle) {

        return impl.getStatus(bundle);

    }

    public static void reportPause(Bundle bundle) {

        impl.onPause(bundle);

    }

    public static void reportResume(Bundle bundle) {

        impl.onResume(bundle);

    }

    public static void reportError(Bundle bundle) {

        // Forwards to onDestroy; no separate error method is called.
        impl.onDestroy(bundle);

    }
}
