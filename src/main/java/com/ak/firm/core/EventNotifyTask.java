/*
 * Task that, when run, calls the owning event notifier's bridge with code 83001 and an empty
 * argument array.
 */
package com.ak.firm.core;

import com.ak.base.Task;

final class EventNotifyTask extends Task {

    final BridgeEventNotifier owner;

    EventNotifyTask(BridgeEventNotifier notifier, String name) {
        super(name);
        owner = notifier;
    }

    @Override
    protected final void execute() {
        owner.bridge.invoke(83001,
                new Object[] {});
    }
}
