package com.belvalin.common.events;

/**
 * A list was refreshed; type tells which.
 */
public class RefreshEvent {
    public int type;

    public RefreshEvent(int type) {
        this.type = type;
    }

    public static RefreshEvent create(int type) {
        return new RefreshEvent(type);
    }
}
