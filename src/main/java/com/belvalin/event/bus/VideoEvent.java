package com.belvalin.event.bus;

/**
 * Asks the video tab to show the video channel with this code.
 */
public class VideoEvent {
    public String category;

    public VideoEvent(String category) {
        this.category = category;
    }
}
