package com.belvalin.track.bus;

/**
 * code 1 releases the list's ads so they load again.
 */
public class AdRefreshEvent {
    public int code;

    public AdRefreshEvent(int code) {
        this.code = code;
    }
}
