/*
 * Callback for a clicked video item, with the playback progress at click time.
 */
package com.belvalin.adapters.vh.recycler.news.video.autoplay;

import com.belvalin.beans.NewsItem;

public interface ItemClickListener {
   void onItemClick(NewsItem newsItem, int progress);
}
