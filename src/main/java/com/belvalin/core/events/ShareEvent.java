package com.belvalin.core.events;

/**
 * A share dialog was used; type tells which share.
 */
public class ShareEvent {
    public int type;
}
