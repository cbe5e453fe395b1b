package com.belvalin.mvp.ui.newsdetail.scroll;

import android.util.LruCache;

/**
 * Scroll positions of the articles read in this process, by news url. The least recently used
 * entries go once 100 are kept.
 */
final class ScrollStateStore {
    private static final ScrollStateStore INSTANCE = new ScrollStateStore();

    private final LruCache<String, ScrollState> states = new LruCache<>(100);

    private ScrollStateStore() {
    }

    static ScrollStateStore getInstance() {
        return INSTANCE;
    }

    ScrollState get(String newsId) {
        return newsId == null ? null : states.get(newsId);
    }

    void put(ScrollState state) {
        if (state != null && state.newsId != null) {
            states.put(state.newsId, state);
        }
    }
}
