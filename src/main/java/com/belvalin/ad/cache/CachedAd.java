/*
 * Wraps a pooled ad with its creation time so the pool can discard ads older than ten minutes.
 */
package com.belvalin.ad.cache;

import com.belvalin.support.DebugLog;

public class CachedAd {

    /**
     * 广告过期时间(ms)
     */
    private static final long MAX_AD_EXPIRED = 10 * 60 * 1000;
    public CachedAd next = null;
    private Object ad;
    private long createdTime;

    public CachedAd(Object ad, long createdTime) {
        this.ad = ad;
        this.createdTime = createdTime;
    }

    public Object getAd() {
        return ad;
    }

    public boolean isExpired() {
        // The test is strictly greater than 600000 ms, so an ad checked exactly 600000 ms after
        // creation is still valid and at 600001 ms it is expired.
        boolean expired = (System.currentTimeMillis() - createdTime) > MAX_AD_EXPIRED;
        DebugLog.logError("", "### ===> ad " + " " + ad + " is expired : " + expired);
        return expired;
    }
}
