/*
 * Downloads an item's video with FileDownloader into the proxy cache file of VideoPreloader, or
 * reports an existing cache file as finished at once. setItem must be called before startDownload.
 * startDownload wraps the caller's callback to keep the downloading flag current and then sends a
 * download statistic. Task ids are kept per URL so cancelTask can pause a running download.
 */
package com.milavia.video.mvp.detail.download;

import android.util.Log;

import com.milavia.video.mvp.detail.util.DownloadTaskStub;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloader;
import com.belvalin.adapters.vh.recycler.news.video.cache.VideoPreloader;
import com.belvalin.adapters.vh.recycler.news.video.cache.VideoUrlMapper;
import com.belvalin.beans.NewsItem;
import com.belvalin.beans.statistic.NewsReadRecord;
import com.belvalin.api.ArticleActionApi;
import com.belvalin.news.parse.NewsItemParser;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class Downloader {
  /**
   * Maps a video URL to the FileDownloader id of the task started for it.
   */
  private Map<String, Integer> taskIds = new HashMap<>();
  /**
   * Set when a download starts and cleared on completion, error or cancel, but not on pause.
   */
  private boolean downloading = false;
  private NewsItem item;

  private void downloadItem(final NewsItem item, final DownloadCallback cb) {
    // Only non-null items whose isAd() is true are downloaded; other items get no callback at all.
    if (item == null || !item.isAd()) {
      return;
    }
    downloading = true;

    String videoUrl = NewsItemParser.resolveVideoUrl(item);
    // Records the item's video format for this URL in VideoUrlMapper before the cache file is
    // looked up.
    VideoUrlMapper.getInstance().putExtension(videoUrl,
        item.videoFormat);
    File cacheFile = VideoPreloader.getProxyCache().getCacheFile(videoUrl);
    Log.e("", "### download cache file : " + cacheFile + ", url : "
        + videoUrl);
    // An already cached file is reported as a finished download.
    if (cacheFile != null && cacheFile.exists()) {
      if (null != cb) {
        BaseDownloadTask tempTask = new DownloadTaskStub(videoUrl)
            .setPath(cacheFile.getAbsolutePath());
        cb.progress(tempTask, 100, 100);
        cb.completed(tempTask);
      }
    } else {
      BaseDownloadTask task = FileDownloader.getImpl()
          .create(videoUrl)
          .setPath(cacheFile == null ? "" : cacheFile.getAbsolutePath())
          .setCallbackProgressTimes(100).setListener(cb);
      task.start();
      taskIds.put(videoUrl, task.getId());
    }
  }

  public Downloader setItem(NewsItem item) {
    this.item = item;
    return this;
  }

  /**
   * Does nothing for a URL without a recorded task. Otherwise it pauses that task and forgets its
   * id.
   */
  public final void cancelTask(String url) {
    if (taskIds.containsKey(url)) {
      downloading = false;
      FileDownloader.getImpl().pause(taskIds.get(url));
      taskIds.remove(url);
    }
  }

  public void startDownload(final boolean share,
      final DownloadCallback callback) {
    downloadItem(item, new DownloadCallback() {
      @Override
      protected void completed(BaseDownloadTask task) {
        super.completed(task);
        downloading = false;
        if (callback != null) {
          callback.completed(task);
        }
      }

      @Override
      protected void progress(BaseDownloadTask task, int soFarBytes,
          int totalBytes) {
        super.progress(task, soFarBytes, totalBytes);
        if (callback != null) {
          callback.progress(task, soFarBytes, totalBytes);
        }
      }

      @Override
      protected void error(BaseDownloadTask task, Throwable e) {
        super.error(task, e);
        downloading = false;
        if (callback != null) {
          callback.error(task, e);
        }
      }

      @Override
      protected void paused(BaseDownloadTask task, int soFarBytes,
          int totalBytes) {
        super.paused(task, soFarBytes, totalBytes);
        if (callback != null) {
          callback.paused(task, soFarBytes, totalBytes);
        }
      }
    });

    // Sent for every ad item started, cached or not. It is tagged share_area when started for
    // sharing and action_area otherwise.
    if (item != null && item.isAd()) {
      NewsReadRecord record = NewsReadRecord.fromNewsItem(item);
      record.extras.putString("area",
          share ? "share_area" : "action_area");
      new ArticleActionApi().recordVideoDownload(record, null);
    }
  }

  public boolean isDownloading() {
    return downloading;
  }
}
