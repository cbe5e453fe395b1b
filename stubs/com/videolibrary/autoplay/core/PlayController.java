// Stand-in for the play controller of com.videolibrary.autoplay (in-house video library, not served).
package com.videolibrary.autoplay.core;

import android.view.View;

import com.videolibrary.VideoPlayer;
import com.videolibrary.autoplay.items.PlayerListener;
import com.videolibrary.autoplay.manager.VisibilityCalculator;
import com.videolibrary.autoplay.provider.ListProvider;
import com.videolibrary.autoplay.visibility.ScrollVisibilityHelper;

/**
 * Keeps one item of a list active: the most visible one that can play.
 */
public class PlayController {
    private final ListProvider listProvider;
    private final ScrollVisibilityHelper visibilityHelper;
    private PlayerListener activeItem;
    private View activeView;
    private int activePosition = -1;

    public PlayController(ListProvider listProvider, ScrollVisibilityHelper visibilityHelper) {
        this.listProvider = listProvider;
        this.visibilityHelper = visibilityHelper;
    }

    /**
     * The item made active last, or null.
     */
    public PlayerListener getActiveItem() {
        return activeItem;
    }

    /**
     * The active item when it is a player, else null.
     */
    public com.videolibrary.player.listener.PlayerListener getCurrentPlayer() {
        if (activeItem instanceof com.videolibrary.player.listener.PlayerListener) {
            return (com.videolibrary.player.listener.PlayerListener) activeItem;
        }
        return null;
    }

    /**
     * Makes the most visible playable item active. The item active before is detached. When that
     * item is already the active one, it is attached again only if force is set or its player has
     * stopped, as a row newly laid out stops the one playing. With no visible
     * playable item, the active item is dropped once it is off screen.
     */
    public void playMostVisible(boolean force) {
        int first = visibilityHelper.getFirstVisiblePosition();
        // The lists hold their refresh header's row before the items: the last item is at getCount().
        int last = Math.min(visibilityHelper.getLastVisiblePosition(), listProvider.getCount());

        PlayerListener bestItem = null;
        View bestView = null;
        int bestPosition = -1;
        int bestPercent = 0;
        for (int position = first; first >= 0 && position <= last; position++) {
            PlayerListener item = listProvider.getPlayerListener(position);
            if (item == null) {
                continue;
            }
            View view = visibilityHelper.getView(position);
            int percent = VisibilityCalculator.getVisibilityPercent(view);
            if (percent > bestPercent) {
                bestItem = item;
                bestView = view;
                bestPosition = position;
                bestPercent = percent;
            }
        }

        if (bestItem == null) {
            dropActiveIfHidden();
            return;
        }

        boolean same = bestItem == activeItem && bestPosition == activePosition;
        if (same && !force && !VideoPlayer.isStoppedIn(activeView)) {
            return;
        }
        if (!same && activeItem != null) {
            activeItem.onViewDetached(activeView, activePosition);
        }
        activeItem = bestItem;
        activeView = bestView;
        activePosition = bestPosition;
        activeItem.onViewAttached(activeView, activePosition);
    }

    /**
     * Detaches the active item once its view no longer shows on screen.
     */
    public void dropActiveIfHidden() {
        if (activeItem == null) {
            return;
        }
        View view = visibilityHelper.getView(activePosition);
        if (view != activeView || VisibilityCalculator.getVisibilityPercent(view) == 0) {
            PlayerListener item = activeItem;
            activeItem = null;
            item.onViewHidden(activeView, activePosition);
            item.onViewDetached(activeView, activePosition);
            activeView = null;
            activePosition = -1;
        }
    }
}
