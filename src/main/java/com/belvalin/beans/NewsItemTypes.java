/*
 * Reports whether an item's type is one of a fixed set of media codes.
 */
package com.belvalin.beans;

public class NewsItemTypes {

    public static boolean isMediaType(NewsItem newsItem) {
        return isMediaType(newsItem, false);
    }

    /**
     * With strict set, type 17 is excluded; every other code in the set matches either way.
     */
    public static boolean isMediaType(NewsItem item, boolean strict) {
        return item.type == 7
                || item.type == 24
                || item.type == 26
                || item.type == 25
                || item.type == 27
                || item.type == 8
                || item.type == 4
                || (item.type == 17 && !strict)
                || item.type == 23;
    }
}
