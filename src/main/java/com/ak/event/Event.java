package com.ak.event;

/**
 * One event for EventCenter: its data (for a broadcast, the Intent) and the tag observers select
 * it by (the Intent's action).
 */
public final class Event {
    public final Object data;
    public final Object tag;

    public Event(Object data, Object tag) {
        this.data = data;
        this.tag = tag;
    }
}
