/*
 * A Task posted by EventCenter.notifyObserver that delivers one event to one observer. It holds
 * the observer's monitor while delivering and skips delivery if, at run time, the observer is no
 * longer a key in the owning center's map.
 */
package com.ak.event;

import com.ak.base.Task;

final class BackgroundDispatchTask extends Task {
	final EventCenter outer;
	final Observer observer;
	final Event event;

	BackgroundDispatchTask(EventCenter outer, String key, Observer observer,
			Event event) {
		super(key);
		this.outer = outer;
		this.observer = observer;
		this.event = event;
	}

	@Override
	public final void execute() {
		synchronized (this.observer) {
			if (this.outer.observers.containsKey(this.observer))
				this.observer.onEvent(this.event);
		}
	}
}
