/*
 * Event contract: notify all listeners, notify one target package, or post an event, each with a
 * Bundle of arguments.
 */
package beltaza;

import android.os.Bundle;

public interface EventDispatcher {
    void notifyEvent(String event, Bundle args);

    void notifyEventWithTarget(String event, String packageName, Bundle args);

    void postEvent(String event, Bundle args);
}
