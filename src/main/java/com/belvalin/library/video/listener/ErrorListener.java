package com.belvalin.library.video.listener;

/**
 * Told the url that failed to play.
 */
public interface ErrorListener {
    void onError(String url);
}
