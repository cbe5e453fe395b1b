package com.belvalin.bus.events;

/**
 * The visible tab or list changed: 0 for the home list, 1 for another one.
 */
public class TabChangeEvent {
    public int type;

    public TabChangeEvent(int type) {
        this.type = type;
    }

    public static TabChangeEvent of(int type) {
        return new TabChangeEvent(type);
    }
}
