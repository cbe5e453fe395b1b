package com.belvalin.common.events;

/**
 * Unread notifications changed: type 1 means count of them were read.
 */
public class UnreadChangedEvent {
    public int type;
    public int count;
}
