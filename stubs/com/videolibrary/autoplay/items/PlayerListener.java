// Stand-in for com.videolibrary.autoplay.items.PlayerListener of the in-house video library (not served).
package com.videolibrary.autoplay.items;

import android.view.View;

/**
 * A list item the auto-play helpers can make active. The position is the item's adapter position.
 */
public interface PlayerListener {

    /**
     * The item became the active (playing) item of the list.
     */
    void onViewAttached(View view, int position);

    /**
     * The item stopped being the active item, because another item took over or it left the
     * screen.
     */
    void onViewDetached(View view, int position);

    /**
     * The active item scrolled out of sight. onViewDetached follows.
     */
    default void onViewHidden(View view, int position) {
    }
}
