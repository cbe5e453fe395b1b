/*
 * Helpers that check and prune a news adapter's items by item type before new items are merged in,
 * optionally deleting matching rows from the news repository as well.
 */
package com.belvalin.mvp.ui.main.newslist.presenter2;

import com.belvalin.adapters.feed.BaseListAdapter;
import com.belvalin.beans.NewsItem;
import com.belvalin.mvp.data.news.NewsRepository;

import java.util.Iterator;
import java.util.List;

final public class NewsListUtils {
    /**
     * Scans the list from the start and returns the position of the first item of the given type,
     * or -1 when there is none, including when the list is empty.
     */
    static int indexOfType(List<NewsItem> list, int lookupType) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).type == lookupType)
                return i;
        }
        return -1;
    }

    static void removeDuplicateNews(BaseListAdapter<NewsItem, ?> adapter, List<NewsItem> newItems) {
        // remove old items of type 30 whose url matches the first new item of that type
        NewsItem recommend = null;
        for (NewsItem item : newItems) {
            if (item.type == 30) {
                recommend = item;
                break;
            }
        }
        if (recommend != null) {
            int id = 0;
            // The id counter is the item's adapter position. It drops by one after each removal so
            // that the loop's ++id keeps it on the same position, because later items shift down
            // by one. For example, removing position 2 makes id 1, and the next item is again
            // reported as position 2.
            for (Iterator<NewsItem> it = adapter.getItems().iterator(); it.hasNext(); ++id) {
                NewsItem item = it.next();
                if (item.type == 30 && item.url.equalsIgnoreCase(recommend.url)) {
                    it.remove();
                    adapter.notifyItemRemoved(id);
                    --id;
                }
            }
        }
    }

    /**
     * Acts only when the incoming items contain the type. It then removes only the first old item
     * of that type from the adapter, but the database delete matches every row of that type in the
     * repository's current channel.
     */
    static void removeTypeFromCategory(NewsRepository repository, BaseListAdapter<NewsItem, ?> adapter, List<NewsItem> newItems, int type) {
        int pos = indexOfType(newItems, type);
        if (pos == -1)
            return;
        int old = indexOfType(adapter.getItems(), type);
        if (old != -1) {
            //Remove the old duplicate item in the list
            adapter.removeItemAt(old);
            repository.delete("category=? and type=?", new String[]{repository.getChannel(), String.valueOf(type)});
        }
    }
}
