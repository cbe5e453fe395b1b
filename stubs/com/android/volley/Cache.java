// Stand-in for Volley's com.android.volley.Cache.
package com.android.volley;

import java.util.Map;

/**
 * Response cache keyed by request URL.
 */
public interface Cache {

    Entry get(String key);

    void put(String key, Entry entry);

    class Entry {
        public byte[] data;
        /** Time (ms since epoch) after which the entry is no longer used. */
        public long ttl;
        public Map<String, String> responseHeaders;

        public boolean isExpired() {
            return ttl < System.currentTimeMillis();
        }
    }
}
