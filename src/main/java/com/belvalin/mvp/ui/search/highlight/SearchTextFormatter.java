/*
 * Static helpers that turn search-result titles into highlighted HTML and back, plus a keyed cache
 * of the items already highlighted. cacheItems selects or creates the list for a key and, when
 * search is true, registers it. highlightKeyword converts a title only while some key is
 * registered and the item is not yet in the current list.
 */
package com.belvalin.mvp.ui.search.highlight;

import android.text.TextUtils;

import com.belvalin.beans.NewsItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchTextFormatter {
    private static List<NewsItem> items;
    private static Map<Long, Boolean> loadedFlags = new HashMap();
    private static Map<Long, List<NewsItem>> newsByKey = new HashMap();

    public static String highlightKeyword(NewsItem newsItem) {
        String highLightText = newsItem.title;

        // The item is added before converting, so a later call for the same item returns its title
        // unchanged.
        if (loadedFlags.size() != 0 && items != null && !items.contains(newsItem)) {

            items.add(newsItem);

            if (highLightText.startsWith("[\"") && highLightText.endsWith("\"]")) {
                highLightText = highLightText.substring(2, highLightText.length() - 2);
            }

            // Example: the title ["a <em>b<\/em>"] becomes a <font color="red">b</font>.
            highLightText = highLightText.replace("<em>", "<font color=\"red\">").replace("<\\/em>", "</font>");
        }

        return highLightText;
    }

    public static String stripHighlight(String text) {
        if (!TextUtils.isEmpty(text)) {
            if(text.contains("<font color=\"red\">")) {
                text = text.replace("<font color=\"red\">", "").replace("</font>", "");
            }
        }

        return text;
    }

    public static void clearItems() {
        if (items != null) {
            items.clear();
        }
    }

    public static void cacheItems(long key, boolean search) {
        items = newsByKey.get(key);
        if(items == null) {
            items = new ArrayList<>();
        }

        if(search) {
            loadedFlags.put(key, true);
            newsByKey.put(key, items);
        } else {
            // Unregistering drops the key, but items keeps pointing at the old list until the next
            // cacheItems call.
            loadedFlags.remove(key);
            newsByKey.remove(key);
        }
    }
}
