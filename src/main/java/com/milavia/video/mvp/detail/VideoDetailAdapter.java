/*
 * Adapter for the video detail list. Every position uses one view type and one layout, and each
 * new holder's player is remembered so recycle can release them all. Binding hands each holder the
 * adapter's current tag and listener before the item.
 */
package com.milavia.video.mvp.detail;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.milavia.video.mvp.detail.holder.VideoViewHolder;
import com.milavia.video.mvp.detail.listener.VideoItemListener;
import com.belvalin.adapters.feed.BaseListAdapter;
import com.belvalin.adapters.vh.recycler.news.video.playback.Mp4VideoPlayer;
import com.belvalin.beans.NewsItem;
import com.belvalin.res.R;

import java.util.LinkedList;
import java.util.List;

public class VideoDetailAdapter extends BaseListAdapter {
  /**
   * Filled only in createHolder. recycle resets and destroys each player and then empties the
   * list.
   */
  private List<Mp4VideoPlayer> players = new LinkedList<>();
  private String tag = "";
  private VideoItemListener itemListener;

  public VideoViewHolder createHolder(ViewGroup parent, int viewType) {
    View view = inflateView(R.layout.video_detail_item, parent);
    VideoViewHolder holder = new VideoViewHolder(view);
    players.add(holder.getPlayerManager());
    return holder;
  }

  @Override
  protected void bindItem(RecyclerView.ViewHolder holder, int position,
      Object item) {
    // Assumes every holder is a VideoViewHolder and every item a NewsItem; anything else throws
    // ClassCastException.
    bindHolder((VideoViewHolder) holder, position, (NewsItem) item);
  }

  /**
   * Applies only to holders bound afterwards, because bindHolder copies the listener into the
   * holder at bind time.
   */
  public void setListener(VideoItemListener listener) {
    this.itemListener = listener;
  }

  protected void bindHolder(VideoViewHolder holder, final int position,
      NewsItem item) {
    if (holder != null) {
      holder.setSourceTag(tag);
      holder.setItemListener(itemListener);
      holder.bindItem(item, position);
    }
  }

  public void setTag(String tag) {
    this.tag = tag;
  }

  @Override
  public int getItemViewType(int position) {
    return 0;
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return createHolder(parent, viewType);
  }

  public void recycle() {
    for (Mp4VideoPlayer player : players) {
      if (player != null) {
        player.resetPlayback();
        player.destroyPlayer();
      }
    }
    players.clear();
  }
}
