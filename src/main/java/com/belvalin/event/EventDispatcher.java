package com.belvalin.event;

import de.greenrobot.event.EventBus;

/**
 * Posts app events to their subscribers on the default EventBus.
 */
public final class EventDispatcher {

    private static final EventDispatcher INSTANCE = new EventDispatcher();

    private EventDispatcher() {
    }

    public static EventDispatcher getInstance() {
        return INSTANCE;
    }

    public void post(Object event) {
        if (event != null) {
            EventBus.getDefault().post(event);
        }
    }
}
