// Stand-in for the YouTube extractor library's org.extractor.youtube.task.YoutubeExtractTask.
// YouTube cannot be reached from here, so every run ends in onUnrecoverableError, posted on the
// main looper, and the app falls back to its iframe player.
package org.extractor.youtube.task;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import org.extractor.youtube.model.stream.StreamInfo;

public class YoutubeExtractTask implements Runnable {

    /**
     * Called on the main thread with the result of one run.
     */
    public interface Listener {
        void onExtracted(StreamInfo streamInfo);

        void onError(int messageId);

        void onBlockedByGemaError();

        void onVideoBlocked();

        void onContentError();

        void onUnrecoverableError(Exception e);

        void onContentErrorWithMessage(int messageId);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final String url;
    private final Listener listener;

    public YoutubeExtractTask(int serviceId, String url, Listener listener) {
        this.url = url;
        this.listener = listener;
    }

    @Override
    public void run() {
        final IOException error = new IOException("Stream extraction is not available: " + url);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onUnrecoverableError(error);
            }
        });
    }
}
