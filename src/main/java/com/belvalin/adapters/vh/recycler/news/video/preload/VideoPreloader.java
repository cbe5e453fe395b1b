/*
 * Queues video preloads for news items on one background thread and hands the first 256 or 384 KiB
 * of each accepted video to VideoPreloadManager with the proxy cache. A PreloadChecker filters
 * URLs by network and daily quota. A shared ExoPlayer SimpleCache, sized once in the static
 * initializer, is checked first so videos already cached are skipped.
 */
package com.belvalin.adapters.vh.recycler.news.video.preload;

import android.os.StatFs;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.exoplayer2.upstream.cache.Cache;
import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;
import com.brivotec.utils.ScreenUtils;
import com.belvalin.app.BelvaLinApp;
import com.belvalin.beans.NewsItem;
import com.belvalin.news.parse.NewsItemParser;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.videocache.preload.core.VideoPreloadManager;

import java.io.File;
import java.util.LinkedList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class VideoPreloader {
   private static VideoPreloader instance;
   /**
    * Single thread, so preloads run one at a time in submission order.
    */
   private final ExecutorService executor;
   private final PreloadChecker checker;
   public static long cacheSize;
   public static final Cache videoCache;

   private VideoPreloader() {
      this.executor = Executors.newSingleThreadExecutor();
      this.checker = new PreloadChecker(new DailyPreloadCounter(), new LinkedList<>());
   }

   /**
    * Created lazily inside a class-level lock on first use.
    */
   public static VideoPreloader getInstance() {
      if (instance == null) {
         synchronized(VideoPreloader.class) {
            if (instance == null) {
               instance = new VideoPreloader();
            }
         }
      }

      return instance;
   }

   /**
    * Lexicographic string comparison: "00:09" is short, while "00:10" and "01:05" are not; null or
    * empty is not short.
    */
   private static boolean isShortVideo(String duration) {
      return duration != null && duration.length() > 0 && duration.compareTo("00:10") < 0;
   }

   private void preloadVideo(final NewsItem newsItem) {
      final String url = NewsItemParser.resolveVideoUrl(newsItem);
      if (!TextUtils.isEmpty(url) && this.checker != null && BelvaLinApp.getInstance().getComponents().isPreloadEnabled()) {
         String operatorName = ScreenUtils.getOperatorName(BelvaLinApp.getInstance());
         String networkType = ScreenUtils.getNetworkType(BelvaLinApp.getInstance());
         // shouldPreload also records the URL when it returns true.
         if (!this.checker.shouldPreload(operatorName, networkType, url)) {
            Log.e("", "### can not preload  : url  =  ");
         } else {
            // preload less data for short videos and on 4G
            int size = 393216;
            if (isShortVideo(newsItem.shareUrl) || "4G".equalsIgnoreCase(networkType)) {
               size = 262144;
            }

            // Checks the first size bytes under the URL key, e.g. 262144 bytes on 4G.
            if (videoCache.isCached(url, 0L, size)) {
               Log.e("", "### preload video were cached ");
            } else {
               // Uses the cache package's VideoPreloader for the proxy and passes the size divided
               // by 1024: 384 or 256.
               VideoPreloadManager.getInstance().preload(com.belvalin.adapters.vh.recycler.news.video.cache.VideoPreloader.getProxyCache(), url, size / 1024);
            }
         }
      }
   }

   public void preload(final NewsItem newsItem) {
      // Returns at once; URL resolution and network checks run off the caller's thread.
      this.executor.submit(new Runnable() {
         @Override
         public void run() {
            VideoPreloader.this.preloadVideo(newsItem);
         }
      });
   }

   public void clearPreloadQueue() {
      this.checker.clearUrls();
   }

   static {
      cacheSize = 52428800L;

      try {
         // an eighth of the cache storage, kept between 50 MB and 250 MB
         String cacheDir = StorageUtils.getCacheDirectory(BelvaLinApp.getInstance()).getPath();
         StatFs stats = new StatFs(cacheDir);
         // Cast to long before multiplying so large volumes don't overflow int; a 64 GiB volume
         // gives 8 GiB, cut to 250 MB, and a 256 MiB one gives 32 MiB, raised to 50 MB.
         cacheSize = (long) stats.getBlockSize() * stats.getBlockCount() / 8L;
         cacheSize = Math.max(52428800L, cacheSize);
         cacheSize = Math.min(262144000L, cacheSize);
      } catch (Exception e) {
         cacheSize = 52428800L;
      }

      videoCache = new SimpleCache(new File(StorageUtils.getCacheDirectory(BelvaLinApp.getInstance()), "media"), new LeastRecentlyUsedCacheEvictor(cacheSize));
   }
}
