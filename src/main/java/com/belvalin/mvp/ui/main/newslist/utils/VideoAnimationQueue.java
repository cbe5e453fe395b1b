/*
 * Static list of video holders that flushPending releases together and then empties; register,
 * unregister and hasPending manage and query it.
 */
package com.belvalin.mvp.ui.main.newslist.utils;

import com.belvalin.adapters.vh.recycler.news.video.player2.VideoViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds pending video view holders until they are released.
 */

public final class VideoAnimationQueue {
    private static final List<VideoViewHolder> pending = new ArrayList<>();

    public static void flushPending() {
        if (pending.size() == 0) {
            return;
        }

        for (VideoViewHolder elem : pending) {
            // Each holder gets release(null, 0). A holder registered twice is released twice, and
            // unregister removes only one entry per call.
            elem.release(null, 0);
        }

        pending.clear();
    }

    public static void register(VideoViewHolder vh) {
        pending.add(vh);
    }

    public static void unregister(VideoViewHolder vh) {
        pending.remove(vh);
    }

    public static boolean hasPending() {
        return pending.size() > 0;
    }
}
