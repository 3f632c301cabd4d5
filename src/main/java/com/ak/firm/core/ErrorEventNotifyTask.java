/*
 * Task that, when run, calls the owner's bridge with code 83002, passing the fixed code 830000 and
 * the message given at construction.
 */
package com.ak.firm.core;

import com.ak.base.Task;

final class ErrorEventNotifyTask extends Task {

    final int code;
    final String message;
    final BridgeEventNotifier owner;

    ErrorEventNotifyTask(BridgeEventNotifier notifier, String name, String message) {
        super(name);
        owner = notifier;
        // The caller cannot choose this code; every instance carries 830000.
        this.code = 830000;
        this.message = message;
    }

    @Override
    protected final void execute() {
        owner.bridge.invoke(83002,
                new Object[] {code, message});
    }
}
