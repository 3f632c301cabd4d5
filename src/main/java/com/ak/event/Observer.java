package com.ak.event;

public interface Observer {
    void onEvent(Event event);
}
