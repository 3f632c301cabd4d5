/*
 * Callback that receives the event name, suffix, source id and arguments passed to
 * NotifierRegistry.notify.
 */
package beltaza;

import android.os.Bundle;

public interface NotifyListener {
    public void onNotify(String eventName, String suffixId, String sourceId, Bundle args);
}
