/*
 * Mp4 video holder that switches to muted autoplay when LanguageManager reports the feature
 * enabled for its context. Then play mode becomes auto, the cover stays hidden, and attach and
 * hide events also go to a VideoPanelController built around this holder.
 */
package com.belvalin.adapters.vh.recycler.news.video.viewholder;

import android.view.View;

import com.belvalin.adapters.vh.recycler.news.video.autoplay.VideoPanelController;
import com.belvalin.adapters.vh.recycler.news.video.preload.VideoPreloader;
import com.belvalin.beans.NewsItem;
import com.belvalin.host.LanguageManager;

public class SwitchableViewHolder extends VideoViewHolder {
   private VideoPanelController helper = new VideoPanelController(this);

   public SwitchableViewHolder(View parent) {
      super(parent);
   }

   @Override
   protected void initPlayerListener() {
      super.initPlayerListener();
      // Runs after super, which sets "manual", so the mode ends as auto when enabled.
      if (LanguageManager.getInstance().isEnabledFor(this.getContext()) && this.newsItem != null) {
         this.newsItem.setPlayMode("auto");
      }

   }

   @Override
   protected boolean shouldShowCover() {
      return super.shouldShowCover() && !LanguageManager.getInstance().isEnabledFor(this.getContext());
   }

   @Override
   public void bindItem(int position, NewsItem item) {
      super.bindItem(position, item);
      this.setTitleRead(item.read);
      // Queued on every bind as well as on attach; PreloadChecker skips a URL it already accepted.
      VideoPreloader.getInstance().preload(this.newsItem);
      this.helper.setMuted(LanguageManager.getInstance().isEnabledFor(this.getContext()));
   }

   @Override
   public void onViewAttached(View view, int position) {
      if (LanguageManager.getInstance().isEnabledFor(this.getContext())) {
         this.helper.onViewAttached(view, position);
      }

   }

   @Override
   protected int getPlayerType() {
      return 6;
   }

   @Override
   protected void onPlayerContainerDetached() {
      // A playing player is left alone; otherwise playNext resets the shared player's playback.
      if (this.getPlayerManager().isPlayerPlaying()) {
         ;
      } else {
         this.playNext();
      }
   }

   @Override
   public void onViewHidden(View view, int position) {
      super.onViewHidden(view, position);
      if (LanguageManager.getInstance().isEnabledFor(this.getContext())) {
         this.helper.onViewHidden(view, position);
      }

      // The mute control is hidden whether or not the feature is enabled.
      this.setMuteVisible(false);
   }
}
