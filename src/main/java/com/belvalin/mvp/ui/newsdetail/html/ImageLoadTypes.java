/*
 * Chooses how the article page loads images and GIFs: "ORIGIN", "THUMB" or "NONE". The choice
 * depends on Wi-Fi or mobile network, the HD preference, the large-image setting and, for GIFs,
 * remote config.
 */
package com.belvalin.mvp.ui.newsdetail.html;

import com.belvalin.app.BelvaLinApp;
import com.belvalin.beans.ImageItem;
import com.belvalin.beans.NewsItem;
import com.belvalin.config.AppSettings;
import com.belvalin.config.DynamicConfig;
import com.belvalin.mvp.ui.newsdetail.presenter2.HDImagePresenter;
import com.belvalin.p.news.NetworkMonitor;

public final class ImageLoadTypes {
    /**
     * Created lazily on first use and kept for the life of the process.
     */
    private static HDImagePresenter.HDImagePrefs hdSettings;

    public static String getImageLoadType() {
        if (hdSettings == null) {
            hdSettings = new HDImagePresenter.HDImagePrefs(BelvaLinApp.getInstance());
        }
        NetworkMonitor networkState = BelvaLinApp.getInstance().getComponents();
        // Wi-Fi, or mobile with HD enabled, gives ORIGIN. Otherwise THUMB is returned when large
        // images are off or the network isn't mobile. Mobile with large images on and HD off gives
        // NONE.
        if (networkState.isWifi() || (networkState.isMobile() && hdSettings.isHdEnabled())) {
            return "ORIGIN";
        }
        if (!AppSettings.getInstance().isLargeImage() || !networkState.isMobile()) {
            return "THUMB";
        }
        return "NONE";
    }

    public static String getGifLoadType(NewsItem item) {
        NetworkMonitor networkState = BelvaLinApp.getInstance().getComponents();
        // Same rules as getImageLoadType, except the HD check is replaced by whether the item has
        // GIFs allowed to auto-play.
        if (networkState.isWifi() || hasAutoLoadImages(item)) {
            return "ORIGIN";
        }
        if (!AppSettings.getInstance().isLargeImage() || !networkState.isMobile()) {
            return "THUMB";
        }
        return "NONE";
    }

    /**
     * Returns true only if the item has at least one GIF and remote config allows GIFs to load on
     * their own. The related images are scanned only when the main images have no GIF.
     */
    private static boolean hasAutoLoadImages(NewsItem item) {
        boolean hasGif = false;
        for (ImageItem image : item.images) {
            if (image.isGif()) {
                hasGif = true;
            }
        }
        if (!hasGif) {
            for (ImageItem relatedImage : item.relatedImages) {
                if (relatedImage.isGif()) {
                    hasGif = true;
                }
            }
        }
        if (!hasGif || !DynamicConfig.getInstance().isAutoPlayGif()) {
            return false;
        }
        return true;
    }
}
