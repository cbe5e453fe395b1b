package com.belvalin.statistics;

import com.belvalin.statistics.event.Event;

/**
 * Reports statistic events the Analytics way and writes the waiting ones on flush.
 */
public final class StatsReporter {

    private static final StatsReporter INSTANCE = new StatsReporter();

    private StatsReporter() {
    }

    public static StatsReporter getInstance() {
        return INSTANCE;
    }

    /**
     * A delay of 0 or less writes the event at once; otherwise it waits for the next flush.
     */
    public void report(Event event, int delay) {
        if (delay <= 0) {
            Analytics.getInstance().trackNow(event);
        } else {
            Analytics.getInstance().track(event);
        }
    }

    /**
     * Starts the statistics session of the main screen's visit (a no-op while one is running).
     */
    public static void startSession() {
        Event.initSession();
    }

    public void flush() {
        Analytics.getInstance().flush();
    }
}
