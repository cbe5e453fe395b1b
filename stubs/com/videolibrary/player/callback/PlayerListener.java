// Stand-in for com.videolibrary.player.callback.PlayerListener of the in-house video library (not served).
package com.videolibrary.player.callback;

import android.view.View;

/**
 * A player item that handles becoming active and inactive itself.
 */
public interface PlayerListener extends com.videolibrary.player.listener.PlayerListener {

    @Override
    void onViewAttached(View view, int position);

    @Override
    void onViewDetached(View view, int position);
}
