/*
 * Static facade on the assigned ChannelBridge: start and result calls return the send and receive
 * replies, while cancel and finish go to connect and disconnect.
 */
package beltaza;

import android.os.Bundle;

public class TaskReporterHolder {

    public static ChannelBridge impl;

    public static Bundle startTask(Bundle bundle) {

        return impl.send(bundle);

    }

    public static Bundle getTaskResult(Bundle bundle) {

        return impl.receive(bundle);

    }

    public static void cancelTask(Bundle bundle) {

        impl.connect(bundle);

    }

    public static void finishTask(Bundle bundle) {

        impl.disconnect(bundle);

    }
}
