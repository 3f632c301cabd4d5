/*
 * Static facade for posting keyed Bundles to the assigned EventDispatcher, either under one key or
 * from one name to another.
 */
package beltaza;

import android.os.Bundle;

public class EventBusHolder {

    public static EventDispatcher impl;

    public static void post(String key, Bundle bundle) {

        impl.notifyEvent(key, bundle);

    }

    public static void postSticky(String key, Bundle bundle) {

        impl.postEvent(key, bundle);

    }

    public static void post(String from, String to, Bundle bundle) {

        impl.notifyEventWithTarget(from, to, bundle);

    }
}
