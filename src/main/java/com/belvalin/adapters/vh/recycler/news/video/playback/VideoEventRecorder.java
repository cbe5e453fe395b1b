/*
 * Sends the video loading and playing analytics events at most once each until resetRecords.
 * BaseVideoPlayer calls resetRecords when a video ends or its record is closed.
 */
package com.belvalin.adapters.vh.recycler.news.video.playback;

import com.belvalin.statistics.Analytics;
import com.belvalin.support.DebugLog;

public class VideoEventRecorder {

    private boolean playingRecorded = false;
    private boolean loadingRecorded = false;

    public void recordLoading() {
        if (!loadingRecorded) {
            loadingRecorded = true;
            Analytics.reportVideoLoading(true);
            DebugLog.logError("VideoEventReorder", "recordLoading");
        }
    }

    public void recordPlaying() {
        if (!playingRecorded) {
            playingRecorded = true;
            Analytics.reportVideoPlaying(true);
            DebugLog.logError("VideoEventReorder", "recordPlaying");
        }
    }

    public void resetRecords() {
        loadingRecorded = false;
        playingRecorded = false;
    }
}
