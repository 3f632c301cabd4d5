/*
 * Posts a plain event or an event carrying a message to the bridge as tasks through AppContext, so
 * the bridge is called later from each task's execute; a null bridge makes both calls do nothing.
 */
package com.ak.firm.core;

import com.ak.base.AppContext;
import com.ak.firm.bridge.FirmBridgeObject;

public final class BridgeEventNotifier {

    final FirmBridgeObject bridge;

    public BridgeEventNotifier(FirmBridgeObject bridge) {
        this.bridge = bridge;
    }

    public final void notifyEvent() {
        if (bridge != null) {
            EventNotifyTask task = new EventNotifyTask(this, "");
            AppContext.post(task);
        }
    }

    public final void notifyEventMessage(String errorMessage) {
        if (bridge != null) {
            ErrorEventNotifyTask task = new ErrorEventNotifyTask(this, "", errorMessage);
            AppContext.post(task);
        }
    }

}
