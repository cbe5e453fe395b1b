package com.belvalin.statistics;

import com.belvalin.statistics.event.Event;

/**
 * Sends single statistic events the Analytics way; send writes at once, report queues.
 */
public final class EventReporter {

    private static final EventReporter INSTANCE = new EventReporter();

    private EventReporter() {
    }

    public static EventReporter getInstance() {
        return INSTANCE;
    }

    public void send(Event event) {
        Analytics.getInstance().trackNow(event);
    }

    public void report(Event event) {
        Analytics.getInstance().track(event);
    }
}
