// Stand-in for the download listener of a forked video cache library (not served).
package com.videocache.proxy;

/**
 * Told about each byte range the cache starts to fetch from the network.
 */
public interface CacheListener {

    /**
     * @param url    the video's URL
     * @param offset the first byte fetched
     * @param length the byte the range ends at, or 0 or less when it runs to the end of the file
     */
    void onDownload(String url, long offset, long length);
}
