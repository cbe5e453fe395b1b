package com.belvalin.ui.event;

/**
 * A UI event for web banners; type tells which.
 */
public class UiEvent {
    public int type;
}
