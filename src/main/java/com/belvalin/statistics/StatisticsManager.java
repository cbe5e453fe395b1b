package com.belvalin.statistics;

import com.belvalin.statistics.event.Event;

/**
 * Entry of the list pages to the statistic events; they go the Analytics way into the "logs"
 * table.
 */
public final class StatisticsManager {

    private static final StatisticsManager INSTANCE = new StatisticsManager();

    private StatisticsManager() {
    }

    public static StatisticsManager getInstance() {
        return INSTANCE;
    }

    public void report(Event event) {
        Analytics.getInstance().track(event);
    }

    public void flush() {
        Analytics.getInstance().flush();
    }
}
