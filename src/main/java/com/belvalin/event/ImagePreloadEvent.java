package com.belvalin.event;

/**
 * An image to load ahead into the image cache, such as a new menu icon.
 */
public class ImagePreloadEvent {
    public String url;

    public ImagePreloadEvent(String url) {
        this.url = url;
    }
}
