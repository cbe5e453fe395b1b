package com.belvalin.common.events;

/**
 * A deep link to open from the main screen.
 */
public class DeepLinkEvent {
    public String url;
}
