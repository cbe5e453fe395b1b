package com.belvalin.ad.manager;

import com.belvalin.ad.cache.NativeAdPool;

/**
 * Process-wide ad state. No ad network fills here, so the only state is the pool of cached
 * native ads.
 */
public final class AdManager {

    private AdManager() {
    }

    /**
     * Drops every cached native ad, at application teardown.
     */
    public static void release() {
        NativeAdPool.clear();
    }
}
