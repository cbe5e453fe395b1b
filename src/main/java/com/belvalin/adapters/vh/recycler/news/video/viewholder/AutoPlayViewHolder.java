/*
 * Mp4 video holder variant that plays at full volume in auto mode, starts through handleClick and
 * reports the loading click without an area.
 */
package com.belvalin.adapters.vh.recycler.news.video.viewholder;

import android.view.View;

import com.belvalin.adapters.vh.recycler.news.video.cache.VideoDownloadController;
import com.belvalin.statistics.Analytics;
import com.belvalin.statistics.event.NewsEventFactory;
import com.belvalin.beans.NewsItem;

public class AutoPlayViewHolder extends VideoViewHolder {
   public AutoPlayViewHolder(View rootView) {
      super(rootView);
   }

   /**
    * Left empty, so attaching queues no preload and skips VideoViewHolder's attach handling.
    */
   @Override
   public void onViewAttached(View view, int position) {
   }

   @Override
   public void refreshPlayerState() {
      super.refreshPlayerState();
      if (this.player != null) {
         this.player.setVolume(100.0F);
      }

      // Replaces the "manual" mode that initPlayerListener sets.
      this.newsItem.setPlayMode("auto");
   }

   /**
    * The callback gets the share once the video is cached.
    */
   public void setShareCallback(VideoDownloadController.ShareCallback shareCallback) {
      // Goes through setPlayListener, which may reset the shared player when it is cached.
      this.setPlayListener(shareCallback);
   }

   @Override
   public void bindPlayerView() {
      this.handleClick(this.videoUrl);
   }

   @Override
   protected int getPlayerType() {
      return 4;
   }

   @Override
   protected void reportLoadingArea(NewsItem newsItem, int position) {
      Analytics.getInstance().report(NewsEventFactory.clickBeginWithoutArea(newsItem, position, true));
   }
}
