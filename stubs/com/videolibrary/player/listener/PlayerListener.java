// Stand-in for com.videolibrary.player.listener.PlayerListener of the in-house video library (not served).
package com.videolibrary.player.listener;

import android.view.View;

/**
 * A player item. Becoming active counts as an auto-play start followed by a play start;
 * implementors override the steps they care about.
 */
public interface PlayerListener extends com.videolibrary.autoplay.listener.PlayerListener {

    default void onPlayStart(View rootView, int position) {
    }

    default void onAutoPlayStart(View rootView, int position) {
    }

    @Override
    default void onViewAttached(View rootView, int position) {
        onAutoPlayStart(rootView, position);
        onPlayStart(rootView, position);
    }

    @Override
    default void onViewDetached(View rootView, int position) {
    }
}
