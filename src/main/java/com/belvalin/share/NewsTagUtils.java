/*
 * Normalizes the label that says where a news item was opened from, and stamps one label on every
 * item of a list.
 */
package com.belvalin.share;

import com.brivotec.utils.CollectionUtils;
import com.belvalin.beans.NewsItem;

import java.util.List;

public final class NewsTagUtils {

    // known types are matched ignoring case and returned in lower case
    public static String resolveFromType(NewsItem info, String fromType) {
        // fromType must be non-null. The three named types win over the item's flags. Otherwise
        // isFromTabVideo gives "video_main" and tabVideo gives "offline", and any other value
        // comes back unchanged; for example, "Topic" becomes "topic".
        if (fromType.equalsIgnoreCase("favorite")) {
            fromType = "favorite";
        } else if (fromType.equalsIgnoreCase("topic")) {
            fromType = "topic";
        } else if (fromType.equalsIgnoreCase("deep_link")) {
            fromType = "deep_link";
        } else if (info.isFromTabVideo()) {
            fromType = "video_main";
        } else if (info.tabVideo) {
            fromType = "offline";
        }
        return fromType;
    }

    public static void setFromTypeForAll(List<NewsItem> items, String fromType) {
        // A null or empty list does nothing.
        if (CollectionUtils.isNotEmpty(items)) {
            for (NewsItem item : items) {
                item.setNewsSourceLabel(fromType);
            }
        }
    }
}
