/*
 * Runs the short-video detail screen. It takes item actions through VideoItemListener and turns
 * them into shares, likes, favorites, subscriptions, reports and navigation on the attached
 * activity. Sharing goes through downloadVideo, which reuses one Downloader. It stores download
 * state in item.scrollRatio and rebinds the current holder through refreshItem, so an item that
 * has scrolled away is not drawn into a different holder.
 */
package com.milavia.video.mvp.detail;

import android.view.View;
import android.view.ViewGroup;

import com.milavia.video.mvp.detail.download.DownloadCallback;
import com.milavia.video.mvp.detail.download.Downloader;
import com.milavia.video.mvp.detail.holder.VideoViewHolder;
import com.milavia.video.mvp.detail.listener.VideoItemListener;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.belvalin.adapters.vh.recycler.news.video.cache.VideoPreloader;
import com.belvalin.app.BelvaLinApp;
import com.belvalin.beans.NewsItem;
import com.belvalin.beans.statistic.NewsReadRecord;
import com.belvalin.mvp.ui.comments.CommentsNavigator;
import com.belvalin.mvp.ui.main.newslist.presenter2.SocialPresenter;
import com.belvalin.mvp.ui.main.newslist.presenter.action.FavoritePresenter;
import com.belvalin.mvp.ui.main.newslist.presenter.action.LikePresenter;
import com.belvalin.mvp.ui.main.newslist.view.FavIconView;
import com.belvalin.mvp.ui.main.newslist.view.LikeIconView;
import com.belvalin.mvp.ui.main.popup.ReportPopup;
import com.belvalin.mvp.ui.subscribe.MediaDetailActivity;
import com.belvalin.mvp.ui.subscribe.presenters.SubscribePresenter;
import com.belvalin.mvp.ui.subscribe.views.SubscribeView;
import com.belvalin.api.ArticleActionApi;
import com.belvalin.news.parse.NewsItemParser;
import com.belvalin.support.MediaGallery;
import com.belvalin.click.ClickThrottle;

class ShortVideoDetailPresenter
    extends com.belvalin.mvp.presenter.BasePresenter<ShortVideoDetailActivity>
    implements VideoItemListener {
  /**
   * Created on the first download and then kept, so isDownloading and its per-URL task ids carry
   * over between calls.
   */
  private Downloader downloader;
  /**
   * Set by each downloadVideo call and cleared by shareIfPending. A share asked for during a
   * running download therefore happens once, when that download completes.
   */
  private boolean pendingShare;
  /**
   * URL of the item shown in the current holder when downloadVideo ran. refreshItem compares
   * against it.
   */
  private String currentItemUrl;

  public ShortVideoDetailPresenter(ShortVideoDetailActivity view) {
    attach(view, view);
  }

  /**
   * Reads the URL from getView().currentHolder, so it needs an attached view with a holder set.
   * scrollRatio holds the state: 0 after a cancel, 1 at start, the percentage while running and
   * 101 when done. A cached video is shared at once. If a download is running and share is set, it
   * returns and leaves pendingShare on, so the running download shares when it finishes.
   */
  private void downloadVideo(final NewsItem item, final int position,
      final boolean share) {

    if (downloader == null) {
      downloader = new Downloader();
    }

    this.pendingShare = share;
    this.currentItemUrl = getView().currentHolder.getNewsItem().url;
    downloader.setItem(item);
    if (!VideoPreloader.isCached(item)) {
      if (downloader.isDownloading()) {
        if (!pendingShare) {
          item.scrollRatio = 0;
          refreshItem(item, position);
          downloader.cancelTask(NewsItemParser.resolveVideoUrl(item));
        }
        return;
      }
      item.scrollRatio = 1;
      refreshItem(item, position);
      downloader.startDownload(pendingShare, new DownloadCallback() {
        @Override
        public void completed(BaseDownloadTask task) {
          item.scrollRatio = 101;
          refreshItem(item, position);
          shareIfPending(item, position);

          // task.getPath() is the cache file path, also for the stub task Downloader reports when
          // the file was already cached.
          MediaGallery.saveVideoToGallery(BelvaLinApp.getInstance(),
              task.getPath());
        }

        @Override
        public void progress(BaseDownloadTask task, int soFarBytes,
            int totalBytes) {
          super.progress(task, soFarBytes, totalBytes);

          // An unknown total (zero or negative) is skipped because dividing by it would give an
          // infinite or NaN ratio.
          if (totalBytes <= 0) {
            return;
          }
          // The float multiply avoids int overflow on large sizes. For example, 512 of 2048 bytes
          // gives 25.0.
          item.scrollRatio = (soFarBytes * 100f) / totalBytes;
          refreshItem(item, position);
        }
      });
    } else {
      shareIfPending(item, position);
      refreshItem(item, position);
    }

  }

  /**
   * Does nothing unless a holder is shown. item.layout is incremented before refreshItem, so the
   * rebound holder shows the new value, and then the share is reported as a read record.
   */
  private void shareVideo(final NewsItem item, final int position) {
    if (!isAttached()) {
      return;
    }
    ShortVideoDetailActivity activity = getView();
    if (activity.currentHolder != null) {
      SocialPresenter presenter = new SocialPresenter(activity);
      presenter.shareToWhatsApp(item);
      item.layout += 1;
      refreshItem(item, position);
      new ArticleActionApi()
          .recordShare(NewsReadRecord.fromNewsItem(item));

    }
  }

  /**
   * The flag is cleared before sharing, so a second completion or call cannot share the same video
   * again.
   */
  private void shareIfPending(final NewsItem item, final int position) {
    if (pendingShare) {
      pendingShare = false;
      shareVideo(item, position);
    }
  }

  // Rebinds only while the holder still shows the item the download was started for.
  private void refreshItem(NewsItem item, int position) {
    if (!isAttached() || getView().currentHolder == null) {
      return;
    }
    if (getView().currentHolder.getNewsItem()
        .url.equals(currentItemUrl)) {
      getView().currentHolder.bindNews(item, position);
    }
  }

  @Override
  public void onReportClick(ViewGroup container, View parent, NewsItem item,
      int position) {
    if (!isAttached()) {
      return;
    }
    ReportPopup.show(container, parent, item, position);
  }

  @Override
  public void onAvatarClick(final NewsItem item, final int position) {
    if (!isAttached()) {
      return;
    }
    getView().finish();
  }

  @Override
  public void onFollowClick(final NewsItem item, final int position) {
    if (!isAttached()) {
      return;
    }
    MediaDetailActivity.start(getView(), item);
  }

  @Override
  public void onVideoClick(final NewsItem item, final int position) {
    // Toggles the subscription of the item's media, and a null subscribed flag counts as not
    // subscribed. The result updates whichever holder is current when it arrives and is ignored
    // once the view is detached.
    SubscribePresenter subscribePresenter = new SubscribePresenter();
    subscribePresenter.attach(getView(), new SubscribeView() {
      @Override
      public void onSubscribeResult(String mediaId, boolean subscribed) {
        if (!isAttached()) {
          return;
        }
        VideoViewHolder holder = getView().currentHolder;
        if (holder != null) {
          holder.setFollowed(subscribed);
        }
      }
    });
    if (item.getMedia().subscribed != null && item.getMedia().subscribed) {
      subscribePresenter.unSubscribe(item.getMedia().id, item);
    } else {
      subscribePresenter.subscribe(item.getMedia().id, item);
    }
  }

  @Override
  public void onReport(final NewsItem item, final int position) {

  }

  @Override
  public void onLike(final NewsItem item, final int position) {
    if (ClickThrottle.isFastClick()) {
      return;
    }
    LikePresenter presenter = new LikePresenter();
    presenter.attach(getView(), new LikeIconView() {
      @Override
      public void onChangeLikeIcon(NewsItem item, boolean bOpen,
          boolean anim) {
        getView().currentHolder.bindNews(item, position);
      }

    });
    // Adjusts style locally before the request. Collected with 3 gives 2, not collected with 3
    // gives 4, and collected with 0 gives 1, because it is decreased only while positive.
    item.style = item.collected && (item.style > 0) ? --item.style
        : ++item.style;
    presenter.doLike(item, "short_video");
  }

  @Override
  public void onBackClick(final NewsItem item, final int position) {
  }

  @Override
  public void onComment(final NewsItem item, final int position) {
    if (!isAttached()) {
      return;
    }
    CommentsNavigator.open(getView(), item);
  }

  @Override
  public void onFavorite(final NewsItem item, final int position) {
    FavoritePresenter presenter = new FavoritePresenter();
    presenter.attach(getView(), new FavIconView() {
      @Override
      public void onChangeFavIcon(boolean isFav, int count,
          boolean showToast) {
        // The reported state and count are ignored, and the clicked item is rebound as it stands.
        getView().currentHolder.bindNews(item, position);
      }
    });
    presenter.doFavorite(item, false);

  }

  @Override
  public void onShare(final NewsItem item, final int position) {
    // Sharing always runs the download path with share set, so the file exists locally before it
    // is shared.
    downloadVideo(item, position, true);
  }

}
