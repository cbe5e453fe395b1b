/*
 * Gives sort weights for new items relative to the ends of a list adapter. Adding at the end takes
 * the last weight minus one, and otherwise the first weight plus one; an empty list counts as 0.
 * The first call to nextSortWeight seeds counter from the same end, and increment raises it.
 */
package com.belvalin.mvp.ui.main.newslist.presenter.support;

import com.belvalin.adapters.feed.BaseListAdapter;
import com.belvalin.beans.NewsItem;

import java.util.concurrent.atomic.AtomicInteger;

public class NewsSequencer {
    /**
     * Integer.MIN_VALUE marks the counter as not yet seeded.
     */
    private AtomicInteger counter = new AtomicInteger(Integer.MIN_VALUE);

    public NewsSequencer() {
    }

    private int lastSortWeight(BaseListAdapter<NewsItem, ?> adapter) {
        if(adapter == null) return 0;

        int lastSortWeight = 0;
        if(adapter.getItems().size()>0) {
            final NewsItem lastItem = adapter.getLastItem();
            if(lastItem != null) {
                lastSortWeight = lastItem.sortWeight;
            }
        }

        return lastSortWeight;
    }

    private int firstSortWeight(BaseListAdapter<NewsItem, ?> adapter) {
        if(adapter == null) return 0;

        int firstSortWeight = 0;
        if(adapter.getItems().size()>0) {
            final NewsItem firstItem = adapter.getFirstItem();
            if(firstItem != null) {
                firstSortWeight = firstItem.sortWeight;
            }
        }

        return firstSortWeight;
    }

    /**
     * Seeds only once: from the last item when include is set, else from the first, and 0 when the
     * list is empty or there is no adapter.
     */
    private void ensureCounter(BaseListAdapter<NewsItem, ?> adapter, boolean include) {
        if(counter.get() == Integer.MIN_VALUE) {
            if(adapter != null && adapter.getItems().size()>0) {
                if(include) {
                    counter.set(adapter.getLastItem().sortWeight);
                } else {
                    counter.set(adapter.getFirstItem().sortWeight);
                }
            }
        }

        if(counter.get() == Integer.MIN_VALUE) counter.set(0);
    }

    /**
     * Example: weights 10 down to 3 give 2 with include and 11 without; an empty list gives -1 or
     * 1.
     */
    public int nextSortWeight(BaseListAdapter<NewsItem, ?> adapter, boolean include) {
        ensureCounter(adapter, include);
        if(include) {
            return lastSortWeight(adapter)-1;
        }
        return firstSortWeight(adapter)+1;
    }

    public void increment() {
        counter.incrementAndGet();
    }
}
