/*
 * Groups a list of news items under a type, a name and an optional extra string, with an int flag
 * that is set separately from the constructors.
 */
package com.milavia.video.mvp.detail.model;

import android.text.TextUtils;

import com.belvalin.beans.NewsItem;

import java.util.List;

public class NewsSection {
    private String extra = "";
    private int flag;
    private String name = "";
    public List<NewsItem> newsItems;
    public int type;

    public static NewsSection create(int type, String name, List<NewsItem> newsItems) {
        NewsSection section = new NewsSection(type, name);
        section.newsItems = newsItems;
        return section;
    }

    public NewsSection(int type, String name) {
        this.type = type;
        this.name = name;
    }

    public NewsSection(int type, String name, String extra) {
        this.type = type;
        this.name = name;
        this.extra = extra;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    /**
     * Any type above 1 counts as multiple: type 2 gives true, while types 0 and 1 give false.
     */
    public boolean isMultiple() {
        return this.type > 1;
    }

    public boolean hasName(String name) {
        // Matching ignores case and returns false when this section's own name is empty or null.
        return !TextUtils.isEmpty(this.name) && this.name.equalsIgnoreCase(name);
    }

    public boolean hasFlag(int flag) {
        return this.flag == flag;
    }
}
