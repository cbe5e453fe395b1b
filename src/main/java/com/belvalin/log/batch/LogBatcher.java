/*
 * Splits an event list, in order, into batches of batchSize, with the leftover events in a last,
 * shorter batch. An empty list gives an empty result, and batchSize must be positive, or the
 * division throws.
 */
package com.belvalin.log.batch;

import com.brivotec.utils.CollectionUtils;
import com.belvalin.statistics.event.Event;
import com.belvalin.log.model.LogBatch;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class LogBatcher {
    public static List<LogBatch> split(List<Event> events, int batchSize) {
        if (CollectionUtils.isEmpty(events)) {
            return Collections.emptyList();
        }

        // Example: 25 events with batchSize 10 give batchCount 2 and remain 5, so the batches
        // cover [0,10), [10,20) and [20,25).
        int batchCount = events.size() / batchSize;
        int remain = events.size() % batchSize;
        List<LogBatch> batches = new ArrayList<>();

        if (batchCount == 0 && events.size() > 0) {
            batches.add(LogBatch.create(events, 0, events.size()));
            return batches;
        }

        for (int i = 0; i < batchCount; i++) {
            int cursor = i * batchSize;
            batches.add(LogBatch.create(events, cursor, (i + 1) * batchSize));
        }

        if (remain > 0) {
            int cursor = batchCount * batchSize;
            batches.add(LogBatch.create(events, cursor, cursor + remain));
        }

        return batches;
    }
}
