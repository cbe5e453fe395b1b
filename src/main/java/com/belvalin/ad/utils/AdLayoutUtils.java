package com.belvalin.ad.utils;

import com.belvalin.ad.style.AdStyleHelper;
import com.belvalin.beans.NewsItem;

/**
 * Layouts of the ads on the detail page.
 */
public final class AdLayoutUtils {

    private AdLayoutUtils() {
    }

    /**
     * The layout the detail page's media-style ad row inflates for the item.
     */
    public static int getLayoutType(NewsItem newsItem) {
        return AdStyleHelper.getAdLayoutRes(newsItem);
    }
}
