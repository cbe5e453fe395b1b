/*
 * No-op FileDownloader listener that Downloader and the presenter extend.
 */
package com.milavia.video.mvp.detail.download;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;

// Listener with empty callbacks; subclasses override only what they need.
public class DownloadCallback extends FileDownloadListener {
  @Override
  protected void warn(BaseDownloadTask task) {

  }

  @Override
  protected void progress(BaseDownloadTask task, int soFarBytes,
      int totalBytes) {

  }

  @Override
  protected void paused(BaseDownloadTask task, int soFarBytes,
      int totalBytes) {

  }

  @Override
  protected void error(BaseDownloadTask task, Throwable e) {

  }

  @Override
  protected void pending(BaseDownloadTask task, int soFarBytes,
      int totalBytes) {

  }

  /**
   * Downloader may call this directly, after a 100-of-100 progress call, with a stub task that
   * carries only the URL and the cache file path.
   */
  @Override
  protected void completed(BaseDownloadTask task) {

  }

}
