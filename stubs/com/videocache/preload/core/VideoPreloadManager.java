// Stand-in for com.videocache.preload.core.VideoPreloadManager of the in-house video library (not served).
package com.videocache.preload.core;

import com.videocache.proxy.VideoCacheServer;

/**
 * Fetches the start of videos into a cache ahead of playback.
 */
public final class VideoPreloadManager {
    private static VideoPreloadManager instance;

    private VideoPreloadManager() {
    }

    public static synchronized VideoPreloadManager getInstance() {
        if (instance == null) {
            instance = new VideoPreloadManager();
        }
        return instance;
    }

    /**
     * Returns at once; in the background the first sizeKb kilobytes of the URL go into the cache
     * (the whole video when sizeKb is 0 or less).
     */
    public void preload(VideoCacheServer cache, String url, long sizeKb) {
        cache.cacheInBackground(url, sizeKb * 1024);
    }
}
