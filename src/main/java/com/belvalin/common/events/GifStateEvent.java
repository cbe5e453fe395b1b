package com.belvalin.common.events;

/**
 * GIF auto-play state: 0 stops the playing GIF.
 */
public class GifStateEvent {
    public int state;
}
