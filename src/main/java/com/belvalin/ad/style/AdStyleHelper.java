package com.belvalin.ad.style;

import com.belvalin.R;
import com.belvalin.beans.NewsItem;

/**
 * Picks the layout a Google native ad row inflates into its ad view: the media layout (title,
 * media, icon, text and action) or the compact one without media.
 */
public final class AdStyleHelper {

    private AdStyleHelper() {
    }

    /**
     * True when the item's ad has media (a cover image) to show large.
     */
    public static boolean hasLargeMedia(NewsItem item) {
        return item != null && !item.hasNoMedia();
    }

    /**
     * For the compact ad rows: the media layout only when the ad has media.
     */
    public static int getAdLayoutRes(NewsItem item) {
        return hasLargeMedia(item) ? R.layout.native_ad_media_content_layout : R.layout.native_ad_content_layout;
    }

    /**
     * For the full-size ad rows, which always show the media layout.
     */
    public static int getDefaultLayoutRes(NewsItem item) {
        return R.layout.native_ad_media_content_layout;
    }
}
