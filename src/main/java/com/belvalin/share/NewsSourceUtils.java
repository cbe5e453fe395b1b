/*
 * Carries a news item's origin, its news source and category, as "from_source"/"from_category"
 * values into a request parameter map or into the extras of another item or a read record. The
 * copy methods prefer the item's own fields and fall back to values that an earlier copy stored in
 * its extras.
 */
package com.belvalin.share;

import android.text.TextUtils;

import com.belvalin.beans.NewsItem;
import com.belvalin.beans.statistic.NewsReadRecord;

import java.util.HashMap;
import java.util.Map;

public class NewsSourceUtils {

    /**
     * Takes both values straight from the item with no fallback, so an empty category is put into
     * the map as is.
     */
    public static Map<String, String> buildSourceParams(NewsItem newsItem) {
        Map<String, String> params = new HashMap<>();
        params.put("from_source", newsItem.getNewsSource());
        params.put("from_category", newsItem.source);
        return params;
    }

    public static void copySourceToItem(NewsItem fromItem, NewsItem toItem) {
        String fromSource;
        String fromCategory;

        fromSource = fromItem.getNewsSource();
        fromCategory = fromItem.source;

        // fall back to the source info carried in the item's extras
        if (TextUtils.isEmpty(fromCategory)) {
            // Both values are replaced, even a non-empty news source: an item with source "x" and
            // an empty category copies the pair held in its extras instead.
            fromSource = fromItem.extras.getString("from_source");
            fromCategory = fromItem.extras.getString("from_category");
        }

        toItem.extras.putString("from_source", fromSource);
        toItem.extras.putString("from_category", fromCategory);
    }

    /**
     * Same fallback logic as copySourceToItem, but the values are written into the read record's
     * extras.
     */
    public static void copySourceToRecord(NewsItem fromItem, NewsReadRecord toItem) {
        String fromSource;
        String fromCategory;

        fromSource = fromItem.getNewsSource();
        fromCategory = fromItem.source;

        // fall back to the source info carried in the item's extras
        if (TextUtils.isEmpty(fromCategory)) {
            fromSource = fromItem.extras.getString("from_source");
            fromCategory = fromItem.extras.getString("from_category");
        }

        toItem.extras.putString("from_source", fromSource);
        toItem.extras.putString("from_category", fromCategory);
    }
}
