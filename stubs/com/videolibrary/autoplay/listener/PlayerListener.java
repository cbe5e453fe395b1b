// Stand-in for com.videolibrary.autoplay.listener.PlayerListener of the in-house video library (not served).
package com.videolibrary.autoplay.listener;

/**
 * What a ListProvider hands out for a position: an item the auto-play helpers can activate.
 */
public interface PlayerListener extends com.videolibrary.autoplay.items.PlayerListener {
}
