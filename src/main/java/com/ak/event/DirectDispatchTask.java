/*
 * Delivers one event to one observer if that observer is still a key in the EventCenter's observer
 * map when execute runs. Unlike the background task, it takes no lock on the observer.
 */
package com.ak.event;

import com.ak.base.Task;

final class DirectDispatchTask extends Task {
	final EventCenter outer;
	final Observer observer;
	final Event event;

	private DirectDispatchTask(EventCenter outer, String key, Observer observer, Event event) {
		super(key);
		this.outer = outer;
		this.observer = observer;
		this.event = event;
	}

	@Override
	public final void execute() {
		if (this.outer.observers.containsKey(this.observer))
			this.observer.onEvent(this.event);
	}
}
