/*
 * Static facade for session calls on the assigned PageTracker; only getSession returns a value,
 * while start, end, pause and resume forward their Bundle and return nothing.
 */
package beltaza;

import android.os.Bundle;

public class SessionReporterHolder {

    public static PageTracker impl;

    public static void startSession(Bundle bundle) {

        impl.enter(bundle);

    }

    public static void endSession(Bundle bundle) {

        impl.leave(bundle);

    }

    public static Bundle getSession(Bundle bundle) {

        return impl.measure(bundle);

    }

    public static void pauseSession(Bundle bundle) {

        impl.pause(bundle);
    }

    public static void resumeSession(Bundle bundle) {

        impl.resume(bundle);

    }

}
