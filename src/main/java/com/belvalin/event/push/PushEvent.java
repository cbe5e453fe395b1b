package com.belvalin.event.push;

/**
 * A push message arrived through a push service ("gcm" or "mi"), with its summary text.
 */
public class PushEvent {
    public final String sdk;
    public final String summary;

    public PushEvent(String sdk, String summary) {
        this.sdk = sdk;
        this.summary = summary;
    }
}
