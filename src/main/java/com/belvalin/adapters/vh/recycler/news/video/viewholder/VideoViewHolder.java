/*
 * Binds an MP4 news video card to the shared Mp4VideoPlayer and a proxy cache. bindItem clears
 * urlResolved, lets the base class bind, starts URL resolution through VideoUrlResolver for a
 * loaded item, and creates a fresh VideoDownloadController. onBind then applies a resolved item
 * once, turning its video URL into a local path or proxy URL and reloading the cover. Attaching
 * queues a background preload, and onStart shows or hides the loading view by cache state.
 */
package com.belvalin.adapters.vh.recycler.news.video.viewholder;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.brivotec.utils.ScreenUtils;
import com.belvalin.adapters.actionbar.NewsActionBar;
import com.belvalin.adapters.actionbar.variants.VideoActionBar;
import com.belvalin.adapters.image.ImageSizes;
import com.belvalin.adapters.vh.recycler.news.video.player.BaseVideoViewHolder;
import com.belvalin.adapters.vh.recycler.news.video.cache.VideoDownloadController;
import com.belvalin.adapters.vh.recycler.news.video.cache.VideoUrlMapper;
import com.belvalin.adapters.vh.recycler.news.video.playback.BaseVideoPlayer;
import com.belvalin.adapters.vh.recycler.news.video.playback.IframeVideoPlayer;
import com.belvalin.adapters.vh.recycler.news.video.playback.Mp4VideoPlayer;
import com.belvalin.adapters.vh.recycler.news.video.preload.VideoPreloader;
import com.belvalin.adapters.vh.recycler.news.video.cache2.VideoUrlResolver;
import com.belvalin.adapters.vh.recycler.news.video.resolve.VideoPlayPresenter;
import com.belvalin.app.BelvaLinApp;
import com.belvalin.beans.ImageItem;
import com.belvalin.beans.NewsItem;
import com.belvalin.news.parse.NewsItemParser;

public class VideoViewHolder extends BaseVideoViewHolder {
   /**
    * Static and on the main looper, so every holder shares it; onStart's
    * removeCallbacksAndMessages(null) drops pending work posted by any holder.
    */
   private static final Handler mainHandler = new Handler(Looper.getMainLooper());
   private VideoDownloadController downloadController;
   /**
    * Guards onBind: true once a resolved item or a local path has been applied for the current
    * bind.
    */
   private boolean urlResolved = false;
   /**
    * The unproxied video URL; applyResolvedItem sets videoUrl to this same local path or to its
    * proxy URL.
    */
   private String sourceVideoUrl;

   public VideoViewHolder(View parent) {
      super(parent);
      this.sourceVideoUrl = "";
   }

   private void resolveAndPlay(String videoUrl, int position, VideoPlayPresenter presenter) {
      // With no URL the presenter is told to play null at once; otherwise urlResolved is cleared
      // so the next onBind call applies its item.
      if (TextUtils.isEmpty(videoUrl)) {
         if (presenter != null) {
            presenter.play(null, position);
         }

      } else {
         this.urlResolved = false;
         VideoUrlResolver.resolve(this.newsItem, position, presenter);
      }
   }

   public static Handler getMainHandler() {
      return mainHandler;
   }

   private void applyResolvedItem(NewsItem item) {
      this.newsItem.copyStateFrom(item);
      this.sourceVideoUrl = NewsItemParser.resolveVideoUrl(item);
      // Local files play directly; anything else is routed through the proxy cache's URL.
      this.videoUrl = com.belvalin.adapters.vh.recycler.news.video.cache.VideoPreloader.isLocalPath(this.sourceVideoUrl) ? this.sourceVideoUrl : com.belvalin.adapters.vh.recycler.news.video.cache.VideoPreloader.getProxyCache().getProxyUrl(this.sourceVideoUrl);

      // The cover is reloaded only when the resolved item has images, taken from newsItem after
      // the copy.
      if(item.images.size() > 0) {
         this.coverUrl = getFirstImage(this.newsItem).url;
         this.loadImage(this.coverUrl, this.newsImage);
      }
   }

   @Override
   public void onStart() {
      super.onStart();
      mainHandler.removeCallbacksAndMessages(null);
      // The loading view is hidden only for a remote URL not yet in the proxy cache on an item
      // whose retryCount isn't 140082; every other case shows it.
      if (!com.belvalin.adapters.vh.recycler.news.video.cache.VideoPreloader.getProxyCache().isCached(this.sourceVideoUrl) && !com.belvalin.adapters.vh.recycler.news.video.cache.VideoPreloader.isLocalPath(this.sourceVideoUrl) && this.newsItem != null && this.newsItem.retryCount != 140082) {
         this.loadingView.hide();
      } else {
         this.loadingView.show();
      }

      if (this.actionBarHelper != null) {
         this.actionBarHelper.refresh();
      }

   }

   @Override
   protected NewsActionBar createActionBarHelper() {
      return new VideoActionBar(this.itemView, this);
   }

   @Override
   protected void initPlayerListener() {
      super.initPlayerListener();
      // Prepares the shared MP4 player and resets the shared iframe player before the mode is set
      // to manual; subclasses change the mode after calling this.
      Mp4VideoPlayer.getSharedInstance().initPlayer(BelvaLinApp.getInstance());
      IframeVideoPlayer.getSharedInstance().resetPlayback();
      this.newsItem.setPlayMode("manual");
   }

   public void triggerLoadingClick() {
      this.loadingView.performClick();
   }

   /**
    * Starts the video as a tap on it would, e.g. once its download has finished.
    */
   public void startPlay() {
      this.triggerLoadingClick();
   }

   @Override
   protected boolean shouldShowCover() {
      // The cover is shown only when the shared player reports state 3 or ready and the base class
      // agrees.
      boolean isPlaying = this.getPlayerManager().getState() == 3 || this.getPlayerManager().isReady();
      return isPlaying && super.shouldShowCover();
   }

   @Override
   public void bindItem(int position, NewsItem item) {
      this.urlResolved = false;
      super.bindItem(position, item);
      // Skipped when urlResolved was set again during super.bindItem, as getVideoUrl does for a
      // local path.
      if (this.newsItem.loaded && !this.urlResolved) {
         this.resolveAndPlay(this.sourceVideoUrl, 1, new VideoPlayPresenter(this));
      }

      // A new controller for each bind, given sourceVideoUrl as left by super.bindItem.
      this.downloadController = new VideoDownloadController();
      this.downloadController.setCallback(this).setUrl(this.sourceVideoUrl).setViews(this.loadingView, this.actionBarHelper);
      this.downloadController.bind(item, position);
   }

   @Override
   public void onViewAttached(View view, int position) {
      VideoPreloader.getInstance().preload(this.newsItem);
      super.onViewAttached(view, position);
   }

   /**
    * Does nothing until bindItem has created downloadController.
    */
   public void setPlayListener(VideoDownloadController.ShareCallback shareCallback) {
      if (this.downloadController != null) {
         // Resets the shared player when isPlayerCached holds, before handing over the callback.
         this.preparePlayer();
         this.downloadController.setShareCallback(shareCallback);
      }

   }

   @Override
   protected void bindCover(ImageItem coverInfo) {
      if (this.playerContainerView != null) {
         ViewGroup.MarginLayoutParams layoutParams = this.computeLayoutParams(coverInfo);
         this.playerContainerView.setLayoutParams(layoutParams);
      }
   }

   @Override
   public BaseVideoPlayer getPlayerManager() {
      return Mp4VideoPlayer.getSharedInstance();
   }

   @Override
   protected String getVideoPageType() {
      return "mp4";
   }

   @Override
   protected void bindPlayerView() {
      this.startPlayingUrl();
   }

   @Override
   public void playNext() {
      // Next means reset: the shared MP4 player's playback is reset and nothing new is loaded
      // here.
      this.getPlayerManager().resetPlayback();
   }

   @Override
   protected String getVideoUrl() {
      // Recomputed from newsItem on each call, overwriting any value onBind applied.
      this.sourceVideoUrl = NewsItemParser.resolveVideoUrl(this.newsItem);
      if (com.belvalin.adapters.vh.recycler.news.video.cache.VideoPreloader.isLocalPath(this.sourceVideoUrl)) {
         this.urlResolved = true;
         this.videoUrl = this.sourceVideoUrl;
         return this.sourceVideoUrl;
      } else {
         // Records the item's videoFormat for the URL before the proxy URL is built; videoUrl is
         // left unchanged on this path.
         VideoUrlMapper.getInstance().putExtension(this.sourceVideoUrl, this.newsItem.videoFormat);
         return com.belvalin.adapters.vh.recycler.news.video.cache.VideoPreloader.getProxyCache().getProxyUrl(this.sourceVideoUrl);
      }
   }

   @Override
   protected void onCoverLoadFailed() {
      // Retries with the cover URL and position 0, where bindItem passes sourceVideoUrl and position 1.
      this.resolveAndPlay(this.coverUrl, 0, new VideoPlayPresenter(this));
   }

   public void preparePlayer() {
      if (this.isPlayerCached()) {
         this.playNext();
      }

   }

   protected ViewGroup.MarginLayoutParams computeLayoutParams(ImageItem coverInfo) {
      ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams)this.playerContainerView.getLayoutParams();
      int[] size;
      // Only a retryCount of 140081 with a sized cover fits the container to the cover within a
      // screen-width square; otherwise only the height is set, to sPlayerHeight, and the width
      // stays as it was.
      if (this.newsItem.retryCount == 140081 && coverInfo != null && coverInfo.hasSize()) {
         size = ImageSizes.fitSizeCapped(coverInfo.width, coverInfo.height, sScreenWidth, sScreenWidth);
         layoutParams.width = size[0];
         layoutParams.height = size[1];
      } else {
         layoutParams.height = sPlayerHeight;
      }

      // A 10 dp top gap is added only when the title is empty.
      if (TextUtils.isEmpty(this.newsItem.title)) {
         layoutParams.topMargin = ScreenUtils.dpToPx(10.0F);
      } else {
         layoutParams.topMargin = 0;
      }

      return layoutParams;
   }

   /**
    * Runs applyResolvedItem at most once until bindItem or resolveAndPlay clears urlResolved; a null item
    * is ignored.
    */
   public void onBind(NewsItem newsItem, int position) {
      if (newsItem != null && !this.urlResolved) {
         this.urlResolved = true;
         this.applyResolvedItem(newsItem);
      }

   }
}
