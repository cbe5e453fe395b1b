/*
 * Queues an impression for each adapter item from the first to the last visible position of an
 * EndlessRecyclerView, then flushes Analytics once. Any other RecyclerView type, a null view or a
 * missing adapter reports nothing.
 */
package com.belvalin.mvp.ui.main.newslist.shortvideo.alaska.impression;

import android.support.v7.widget.RecyclerView;
import android.util.Log;

import com.aspsine.irecyclerview.EndlessRecyclerView;
import com.belvalin.adapters.feed.BaseListAdapter;
import com.belvalin.beans.NewsItem;
import com.belvalin.statistics.Analytics;
import com.belvalin.statistics.impression.ImpressionDispatcher;

public class ImpressionReporter {

    public static void reportImpressions(RecyclerView rv) {
        if (rv != null && rv.getAdapter() != null) {
            if (rv instanceof EndlessRecyclerView) {
                EndlessRecyclerView erv = (EndlessRecyclerView) rv;

                // A negative first position is raised to 0. The adapter must be a BaseListAdapter
                // holding NewsItem, since each item is cast.
                int first = Math.max(0, erv.getFirstItemPosition());
                int last = erv.getLastItemPosition();
                Log.e("","### reportImpressions first " +first + ", last : "+ last);
                // A single visible item (last == first) is reported too.
                if (last >= first) {
                    for (int i = first; i <= last; i++) {
                        NewsItem item = (NewsItem) ((BaseListAdapter) rv.getAdapter()).getItem(i);
                        if (item != null) {
                            // Each item is enqueued with its adapter position; null items are
                            // skipped.
                            ImpressionDispatcher.getInstance().enqueue(item, i);
                        }
                    }
                    Analytics.getInstance().flush();
                }
            }
        }
    }
}
