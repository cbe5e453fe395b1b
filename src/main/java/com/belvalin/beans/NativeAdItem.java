/*
 * Holds native ad text fields and an ad payload. The text fields start as "" rather than null, so
 * toString() prints empty quotes until they are reassigned. The private constructor makes create()
 * the only way to build one.
 */
package com.belvalin.beans;

import com.belvalin.ad.model.AdDetails;

public class NativeAdItem {

    public String title = "";
    public String body = "";
    public String subtitle = "";
    public String icon = "";
    public String action = "";
    public String link = "";

    public Object payload;
    public AdDetails adData;

    private NativeAdItem() {
    }

    public static NativeAdItem create() {
        return new NativeAdItem();
    }

    /**
     * Does nothing when no payload is attached; otherwise passes the payload to the static
     * release().
     */
    public void releaseAd() {
        if (payload == null) {
            return;
        }
        release(payload);
    }

    public static void release(Object payload) {
    }

    @Override
    public String toString() {
        return "NativeAdItem{" +
                "adTitle='" + title + '\'' +
                ", adBody='" + body + '\'' +
                ", adAction='" + action + '\'' +
                '}';
    }
}
