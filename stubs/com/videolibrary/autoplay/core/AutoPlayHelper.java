// Stand-in for com.videolibrary.autoplay.core.AutoPlayHelper of the in-house video library (not served).
package com.videolibrary.autoplay.core;

import android.support.v7.widget.RecyclerView;

import com.videolibrary.autoplay.provider.ListProvider;
import com.videolibrary.autoplay.visibility.ScrollVisibilityHelper;

/**
 * Plays the most visible item of a list as the user scrolls.
 */
public class AutoPlayHelper {
    /**
     * The active item changes only when the list comes to rest.
     */
    public static final int MODE_ON_IDLE = 1;
    /**
     * The active item also changes while the list scrolls.
     */
    public static final int MODE_WHILE_SCROLLING = 2;

    private final PlayController playController;
    private int mode = MODE_ON_IDLE;

    public AutoPlayHelper(ListProvider listProvider, ScrollVisibilityHelper visibilityHelper) {
        this.playController = new PlayController(listProvider, visibilityHelper);
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void start() {
        play();
    }

    /**
     * Plays the most visible item now, even when it is already the active one.
     */
    public void play() {
        playController.playMostVisible(true);
    }

    /**
     * For each scroll step. Outside MODE_WHILE_SCROLLING a moving list only drops an active item
     * that went off screen.
     */
    public void handleScroll(int scrollState) {
        if (mode == MODE_WHILE_SCROLLING || scrollState == RecyclerView.SCROLL_STATE_IDLE) {
            playController.playMostVisible(false);
        } else {
            playController.dropActiveIfHidden();
        }
    }

    public void handleScrollIdle() {
        playController.playMostVisible(false);
    }

    public PlayController getPlayController() {
        return playController;
    }
}
