/*
 * Task that, when run, calls the owning data notifier's bridge with code 84002, passing the error
 * code and text exactly as given.
 */
package com.ak.firm.core;

import com.ak.base.Task;

final class ErrorNotifyTask extends Task {

    final int code;
    final String message;
    final BridgeDataNotifier owner;

    ErrorNotifyTask(BridgeDataNotifier notifier, String name, int code, String message) {
        super(name);
        owner = notifier;
        this.code = code;
        this.message = message;
    }

    @Override
    protected final void execute() {
        owner.bridge.invoke(84002,
                new Object[] {code, message});
    }
}
