/*
 * Plain holder for a feed's items, index, channel and selected position, with public fields for
 * the selected item, source tag and load state.
 */
package com.milavia.video.mvp.detail.model;

import android.widget.ImageView;

import com.belvalin.beans.NewsItem;

import java.lang.ref.WeakReference;
import java.util.List;

public class FeedParams {
  public int feedIndex;
  public int currentPosition;
  public List<NewsItem> items;
  public String channelId;
  public NewsItem item;
  public String sourceTag;
  public boolean loaded = false;
  private WeakReference<ImageView> cover;

  public FeedParams(int feedIndex, List<NewsItem> items, String channelId,
      int currentPosition) {
    this.feedIndex = feedIndex;
    this.items = items;
    this.currentPosition = currentPosition;
    this.channelId = channelId;
  }

  /**
   * The returned reference may itself be null, so check both it and get() before use.
   */
  public WeakReference<ImageView> getCover() {
    return cover;
  }
}
