/*
 * Task that, when run, calls the owning notifier's bridge with code 84001 and the stored JSON
 * object as the only argument.
 */
package com.ak.firm.core;

import com.ak.base.Task;

import org.json.JSONObject;

final class DataNotifyTask extends Task {

    final JSONObject data;
    final BridgeDataNotifier owner;

    DataNotifyTask(BridgeDataNotifier notifier, String name, JSONObject data) {
        super(name);
        owner = notifier;
        this.data = data;
    }

    @Override
    protected final void execute() {
        // The bridge is read at execution time; the owning notifier posts this task only if its
        // bridge is non-null.
        owner.bridge.invoke(84001,
                new Object[] {data});
    }
}
