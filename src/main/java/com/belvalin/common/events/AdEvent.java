package com.belvalin.common.events;

/**
 * Ad events: 1 reload the ads of the page, 2 the splash ad was closed.
 */
public class AdEvent {
    public int type;

    public AdEvent(int type) {
        this.type = type;
    }

    public static AdEvent close() {
        return new AdEvent(2);
    }
}
