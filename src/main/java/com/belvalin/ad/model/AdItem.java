package com.belvalin.ad.model;

/**
 * One ad as the app keeps it apart from the ad SDK: its texts, its cover image and, in ad, the
 * SDK object it came from.
 */
public class AdItem {
    /**
     * The ad network, e.g. "fb".
     */
    public String platform = "";
    public String title = "";
    public String body = "";
    public String action = "";
    public String imageUrl = "";
    public int imageWidth;
    public int imageHeight;
    public Object ad;
}
