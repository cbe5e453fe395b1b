package com.belvalin.settings.event;

/**
 * Auto-loading was turned on: 1 for GIFs, 2 for HD images.
 */
public class LoadTypeEvent {
    public int type;

    public LoadTypeEvent(int type) {
        this.type = type;
    }
}
