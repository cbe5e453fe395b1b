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

/**
 * Feed item that plays mp4 video; a local file plays directly and any other URL plays through the
 * proxy cache.
 */
public class VideoViewHolder extends BaseVideoViewHolder {
   /**
    * Shared by all holders, so removing callbacks here also drops those posted by other holders.
    */
   private static final Handler mainHandler = new Handler(Looper.getMainLooper());
   private VideoDownloadController pageLoader;
   private boolean urlResolved = false;
   private String videoUrl2;

   public VideoViewHolder(View parent) {
      super(parent);
      this.videoUrl2 = "";
   }

   /**
    * An empty URL plays null at once; otherwise urlResolved is reset before resolution starts.
    */
   private void loadCover(String videoUrl, int width, VideoPlayPresenter presenter) {
      if (TextUtils.isEmpty(videoUrl)) {
         if (presenter != null) {
            presenter.play(null, width);
         }

      } else {
         this.urlResolved = false;
         VideoUrlResolver.resolve(this.newsItem, width, presenter);
      }
   }

   public static Handler startPlayback() {
      return mainHandler;
   }

   /**
    * Local paths play as-is; anything else is rewritten to its proxy URL.
    */
   private void isOfflineItem(NewsItem item) {
      this.newsItem.copyStateFrom(item);
      this.videoUrl2 = NewsItemParser.resolveVideoUrl(item);
      this.videoUrl = com.belvalin.adapters.vh.recycler.news.video.cache.VideoPreloader.isLocalPath(this.videoUrl2) ? this.videoUrl2 : com.belvalin.adapters.vh.recycler.news.video.cache.VideoPreloader.getProxyCache().getProxyUrl(this.videoUrl2);

      if(item.images.size() > 0) {
         this.coverUrl = getFirstImage(this.newsItem).url;
         this.loadImage(this.coverUrl, this.newsImage);
      }
   }

   @Override
   public void onStart() {
      super.onStart();
      mainHandler.removeCallbacksAndMessages(null);
      // Hidden only when the video is neither proxy-cached nor local and retryCount is not 140082.
      // Every other case shows it, including a null newsItem.
      if (!com.belvalin.adapters.vh.recycler.news.video.cache.VideoPreloader.getProxyCache().isCached(this.videoUrl2) && !com.belvalin.adapters.vh.recycler.news.video.cache.VideoPreloader.isLocalPath(this.videoUrl2) && this.newsItem != null && this.newsItem.retryCount != 140082) {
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
      // Resets both shared players before this item uses them. The play mode defaults to manual,
      // and subclasses may change it after calling super.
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
      // The cover is considered only when the player state is 3 or it reports ready, and then only
      // if the base class also allows it.
      boolean isPlaying = this.getPlayerManager().getState() == 3 || this.getPlayerManager().isReady();
      return isPlaying && super.shouldShowCover();
   }

   @Override
   public void bindItem(int position, NewsItem item) {
      // Reset before super.bindItem, so only work done during this bind can set it.
      this.urlResolved = false;
      super.bindItem(position, item);
      if (this.newsItem.loaded && !this.urlResolved) {
         this.loadCover(this.videoUrl2, 1, new VideoPlayPresenter(this));
      }

      // A new controller for each bind, given videoUrl2 as left by super.bindItem.
      this.pageLoader = new VideoDownloadController();
      this.pageLoader.setCallback(this).setUrl(this.videoUrl2).setViews(this.loadingView, this.actionBarHelper);
      this.pageLoader.bind(item, position);
   }

   @Override
   public void onViewAttached(View view, int position) {
      VideoPreloader.getInstance().preload(this.newsItem);
      super.onViewAttached(view, position);
   }

   /**
    * Does nothing until bindItem has created pageLoader.
    */
   public void setPlayListener(VideoDownloadController.ShareCallback shareCallback) {
      if (this.pageLoader != null) {
         this.preparePlayer();
         this.pageLoader.setShareCallback(shareCallback);
      }

   }

   @Override
   protected void bindCover(ImageItem coverInfo) {
      if (this.playerContainerView != null) {
         ViewGroup.MarginLayoutParams layoutParams = this.computeLayoutParams(coverInfo);
         // The params object is the view's own and is edited in place; setLayoutParams is still
         // needed to request a new layout.
         this.playerContainerView.setLayoutParams(layoutParams);
      }
   }

   @Override
   public BaseVideoPlayer getPlayerManager() {
      // Every call returns the shared Mp4VideoPlayer, not a per-holder player.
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
      this.getPlayerManager().resetPlayback();
   }

   @Override
   protected String getVideoUrl() {
      // Re-read from newsItem on every call. Remote URLs record the item's videoFormat before the
      // proxy URL is built.
      this.videoUrl2 = NewsItemParser.resolveVideoUrl(this.newsItem);
      if (com.belvalin.adapters.vh.recycler.news.video.cache.VideoPreloader.isLocalPath(this.videoUrl2)) {
         this.urlResolved = true;
         this.videoUrl = this.videoUrl2;
         return this.videoUrl2;
      } else {
         VideoUrlMapper.getInstance().putExtension(this.videoUrl2, this.newsItem.videoFormat);
         return com.belvalin.adapters.vh.recycler.news.video.cache.VideoPreloader.getProxyCache().getProxyUrl(this.videoUrl2);
      }
   }

   @Override
   protected void onCoverLoadFailed() {
      // Retries with the cover URL and width 0, where bindItem passes videoUrl2 and width 1.
      this.loadCover(this.coverUrl, 0, new VideoPlayPresenter(this));
   }

   public void preparePlayer() {
      if (this.isPlayerCached()) {
         this.playNext();
      }

   }

   protected ViewGroup.MarginLayoutParams computeLayoutParams(ImageItem coverInfo) {
      ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams)this.playerContainerView.getLayoutParams();
      int[] size;
      // Only retryCount 140081 with a sized cover gets a width fitted to the screen; otherwise
      // only the height changes and the width is left as it was.
      if (this.newsItem.retryCount == 140081 && coverInfo != null && coverInfo.hasSize()) {
         size = ImageSizes.fitSizeCapped(coverInfo.width, coverInfo.height, sScreenWidth, sScreenWidth);
         layoutParams.width = size[0];
         layoutParams.height = size[1];
      } else {
         layoutParams.height = sPlayerHeight;
      }

      if (TextUtils.isEmpty(this.newsItem.title)) {
         // A 10dp top margin when the title is empty, 0 otherwise.
         layoutParams.topMargin = ScreenUtils.dpToPx(10.0F);
      } else {
         layoutParams.topMargin = 0;
      }

      return layoutParams;
   }

   /**
    * Runs isOfflineItem at most once until bindItem or loadCover clears urlResolved; a null item
    * is ignored.
    */
   public void onBind(NewsItem newsItem, int position) {
      if (newsItem != null && !this.urlResolved) {
         this.urlResolved = true;
         this.isOfflineItem(newsItem);
      }

   }
}
