/*
 * Forwards a result object or an error code and text to the bridge by wrapping each in a task
 * posted through AppContext, so the bridge call runs when the task executes rather than in the
 * caller; a null bridge turns both methods into no-ops.
 */
package com.ak.firm.core;

import com.ak.base.AppContext;
import com.ak.firm.bridge.FirmBridgeObject;

import org.json.JSONObject;

public final class BridgeDataNotifier {

    /**
     * Read by the posted tasks when they execute; may be null, which suppresses all notifications.
     */
    final FirmBridgeObject bridge;

    public BridgeDataNotifier(FirmBridgeObject bridge) {
        this.bridge = bridge;
    }

    /**
     * 回调结果
     * @param extra data
     */
    public final void notifyData(JSONObject extra) {
        if (bridge != null) {
            DataNotifyTask task = new DataNotifyTask(this, "", extra);
            AppContext.post(task);
        }
    }

    public final void notifyError(int errorCode, String errorInfo) {
        if (bridge != null) {
            ErrorNotifyTask task = new ErrorNotifyTask(this, "", errorCode, errorInfo);
            AppContext.post(task);
        }
    }

}
