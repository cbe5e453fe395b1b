package com.belvalin.analytics.events;

/**
 * An app start-up event: code 3 means the splash may go on at once.
 */
public class AppEvent {
    public int code;

    public AppEvent(int code) {
        this.code = code;
    }
}
