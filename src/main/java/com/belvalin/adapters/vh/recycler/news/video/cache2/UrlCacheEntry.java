/*
 * Records that a video url was resolved and when. isExpired turns true once more than 30 minutes
 * have passed since creation. equals and hashCode use only the url, so a new entry for a url finds
 * an older one in a list.
 */
package com.belvalin.adapters.vh.recycler.news.video.cache2;

/**
 * A memory cache entry of a video url with the time it was created.
 */
public class UrlCacheEntry {
    /**
     * Lifetime: 30 mins
     */
    private static final long LIFETIME = 30 * 60 * 1000L;

    private long timestamp;
    private String url = "";

    private UrlCacheEntry(String url) {
        this.url = url;
        this.timestamp = System.currentTimeMillis();
    }

    public static UrlCacheEntry create(String url) {
        return new UrlCacheEntry(url);
    }

    public boolean isExpired() {
        // Strictly greater, so an entry exactly 1,800,000 ms old is not yet expired.
        return (System.currentTimeMillis() - timestamp) > LIFETIME;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        UrlCacheEntry that = (UrlCacheEntry) o;

        if (url != null) {
            return url.equals(that.url);
        } else if (that.url != null) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        return url != null ? url.hashCode() : 0;
    }
}
