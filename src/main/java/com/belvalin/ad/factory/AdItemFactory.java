package com.belvalin.ad.factory;

import com.facebook.ads.NativeAd;
import com.belvalin.ad.model.AdDetails;
import com.belvalin.ad.model.AdItem;
import com.belvalin.beans.NativeAdItem;
import com.belvalin.beans.NewsItem;

/**
 * Turns Facebook native ads into the app's models: an AdItem, a news item that a list can show
 * (the ad as its author), or the data sent with the ad log.
 */
public final class AdItemFactory {

    private AdItemFactory() {
    }

    private static String textOf(String text) {
        return text != null ? text : "";
    }

    public static AdItem create(NativeAd ad) {
        AdItem item = new AdItem();
        item.platform = "fb";
        item.title = textOf(ad.getAdTitle());
        item.body = textOf(ad.getAdBody());
        item.action = textOf(ad.getAdCallToAction());
        NativeAd.Image cover = ad.getAdCoverImage();
        if (cover != null) {
            item.imageUrl = textOf(cover.getUrl());
            item.imageWidth = cover.getWidth();
            item.imageHeight = cover.getHeight();
        }
        item.ad = ad;
        return item;
    }

    /**
     * The ad's texts with the cover image in icon (the image the Facebook rows load) and the ad
     * itself in payload. adData.count is 1 with a cover image and 0 without.
     */
    private static NativeAdItem toNativeAdItem(NativeAd ad) {
        NativeAdItem nativeAdItem = NativeAdItem.create();
        nativeAdItem.title = textOf(ad.getAdTitle());
        nativeAdItem.body = textOf(ad.getAdBody());
        nativeAdItem.action = textOf(ad.getAdCallToAction());
        NativeAd.Image cover = ad.getAdCoverImage();
        nativeAdItem.adData = new AdDetails();
        if (cover != null) {
            nativeAdItem.icon = textOf(cover.getUrl());
            nativeAdItem.adData.count = 1;
        }
        nativeAdItem.payload = ad;
        return nativeAdItem;
    }

    /**
     * A news item of the given view type (e.g. 32 for the ad list) that carries the ad as its
     * author.
     */
    public static NewsItem toNewsItem(NativeAd ad, int type) {
        NewsItem newsItem = NewsItem.create();
        newsItem.type = type;
        newsItem.title = textOf(ad.getAdTitle());
        newsItem.author = toNativeAdItem(ad);
        return newsItem;
    }

    /**
     * What the ad log records of an ad: its title, image and link.
     */
    public static NativeAdItem toLogData(NativeAd ad) {
        return toNativeAdItem(ad);
    }
}
