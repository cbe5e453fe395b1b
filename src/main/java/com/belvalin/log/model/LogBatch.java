package com.belvalin.log.model;

import com.belvalin.statistics.event.Event;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * Events sent in one request to path under the log host. A batch that failed MAX_RETRY times
 * is exhausted and dropped.
 */
public class LogBatch {
    private static final int MAX_RETRY = 3;

    public final List<Event> events;
    public String path = "";
    public int retryCount = 0;

    private LogBatch(List<Event> events) {
        this.events = events;
    }

    /**
     * The events from index from (inclusive) to to (exclusive), copied.
     */
    public static LogBatch create(List<Event> events, int from, int to) {
        return new LogBatch(new ArrayList<>(events.subList(from, to)));
    }

    public boolean isExhausted() {
        return retryCount >= MAX_RETRY;
    }

    /**
     * The data objects of the events, in order.
     */
    public JSONArray toJson() {
        JSONArray array = new JSONArray();
        for (Event event : events) {
            array.put(event.getData());
        }
        return array;
    }
}
