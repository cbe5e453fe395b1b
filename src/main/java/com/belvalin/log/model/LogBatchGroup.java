package com.belvalin.log.model;

import com.belvalin.log.batch.LogBatcher;
import com.belvalin.statistics.event.Event;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Splits events into the batches LogSender posts: events of one host type go to one path,
 * "/logs/<hostType>/", at most BATCH_SIZE per request.
 */
public class LogBatchGroup {
    private static final int BATCH_SIZE = 50;

    private final List<LogBatch> batches = new ArrayList<>();

    public LogBatchGroup(List<Event> events) {
        Map<Integer, List<Event>> byHostType = new LinkedHashMap<>();
        if (events != null) {
            for (Event event : events) {
                List<Event> group = byHostType.get(event.hostType);
                if (group == null) {
                    group = new ArrayList<>();
                    byHostType.put(event.hostType, group);
                }
                group.add(event);
            }
        }

        for (Map.Entry<Integer, List<Event>> entry : byHostType.entrySet()) {
            for (LogBatch batch : LogBatcher.split(entry.getValue(), BATCH_SIZE)) {
                batch.path = "/logs/" + entry.getKey() + "/";
                batches.add(batch);
            }
        }
    }

    public List<LogBatch> getBatches() {
        return batches;
    }
}
