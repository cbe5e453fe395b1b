// Stand-in for com.videolibrary.autoplay.provider.ListProvider of the in-house video library (not served).
package com.videolibrary.autoplay.provider;

import com.videolibrary.autoplay.listener.PlayerListener;

/**
 * The list the auto-play helpers choose from.
 */
public interface ListProvider {

    int getCount();

    /**
     * The item at an adapter position, or null when that item cannot play.
     */
    PlayerListener getPlayerListener(int position);
}
