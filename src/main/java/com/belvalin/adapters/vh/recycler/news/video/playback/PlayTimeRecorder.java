/*
 * Pairs one start and one end read-duration report for each playback. isRecording makes extra
 * starts and ends no-ops, and a null item or target leaves the open record untouched.
 */
package com.belvalin.adapters.vh.recycler.news.video.playback;

import com.belvalin.beans.NewsItem;
import com.belvalin.library.video.ControlsCallback;
import com.belvalin.library.video.DogPlayerView;
import com.belvalin.mvp.ui.newsdetail.tracker.ReadDurationTracker;

public class PlayTimeRecorder {

    private ReadDurationTracker statsReporter = new ReadDurationTracker();

    private boolean isRecording = false;
    private String sourceTag = "";

    void recordStart(ControlsCallback<NewsItem> item) {
        if (!isRecording && item != null) {
            isRecording = true;
            statsReporter.startRead(item.getTarget(), item.getProgress());
            // Saved at start and reused at end; a locked item is tagged favorite instead of its
            // news source.
            sourceTag = item.isLocked() ? "favorite" : item.getTarget().getNewsSource();
        }
    }

    void recordEnd(ControlsCallback<NewsItem> item, DogPlayerView playerView, boolean completed) {
        if (isRecording && item != null && item.getTarget() != null) {
            isRecording = false;
            // Progress is position over duration, capped at 1. It is 1 when the playback
            // completed, the view is null, or the duration is 0.1 or less; for example, 30 of 120
            // gives 0.25.
            float progress = 1.0f;
            if (!completed && playerView != null) {
                float duration = playerView.getDuration();
                progress = duration > 0.1 ? playerView.getCurrentPosition() / duration : 1.0f;
                if (progress > 1.0f) {
                    progress = 1.0f;
                }
            }
            statsReporter.endRead(item.getTarget(), progress, sourceTag, null);
        }
    }
}
