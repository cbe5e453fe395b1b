// Stand-in for com.videolibrary.autoplay.manager.VideoPlayerProvider of the in-house video library (not served).
package com.videolibrary.autoplay.manager;

import com.videolibrary.autoplay.core.PlayController;
import com.videolibrary.autoplay.provider.ListProvider;
import com.videolibrary.autoplay.trigger.VideoPlayerTrigger;

/**
 * Picks the video to play in a list whose owner calls it only while nothing plays.
 */
public class VideoPlayerProvider {
    private final PlayController playController;

    public VideoPlayerProvider(ListProvider listProvider, VideoPlayerTrigger trigger) {
        this.playController = new PlayController(listProvider, trigger);
    }

    public PlayController getItemsProvider() {
        return playController;
    }

    /**
     * While the list moves, the active item changes only when another item becomes the most
     * visible one.
     */
    public void onScroll(int scrollState) {
        playController.playMostVisible(false);
    }

    /**
     * At rest, the most visible item is played, also when it was the active one.
     */
    public void onScrollIdle() {
        playController.playMostVisible(true);
    }
}
