package com.belvalin.log;

import com.belvalin.statistics.event.Event;

import java.util.List;

/**
 * Told of every batch the log host has taken.
 */
public interface LogSendCallback {
    void onSent(List<Event> events);
}
