package com.belvalin.log;

import com.belvalin.statistics.db.EventLogTable;
import com.belvalin.statistics.event.Event;

import java.util.List;

/**
 * Keeps events that could not be sent in the "logs" table, where the app's statistic events wait
 * to be sent.
 */
public final class LogCache {

    private LogCache() {
    }

    public static void save(List<Event> events) {
        if (events == null || events.isEmpty()) {
            return;
        }
        EventLogTable table = new EventLogTable();
        for (Event event : events) {
            table.saveEvent(event);
        }
    }
}
