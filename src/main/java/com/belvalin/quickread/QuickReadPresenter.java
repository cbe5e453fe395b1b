/*
 * Fetches notification news and splits it. The first result goes straight to the caller as the
 * notification item; the rest are tagged as notifications, numbered and saved in OfflineNewsStore
 * for later. The running number is a static newsIndex, shared by every instance and persisted
 * through QuickReadPrefs, so numbering continues across instances and restarts. The headline API
 * is also static, so setNotifyApi changes it for every instance.
 */
package com.belvalin.quickread;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.belvalin.api.ApiFactory;
import com.belvalin.api.HeadlineApi;
import com.belvalin.app.ImageLoaderHelper;
import com.belvalin.beans.ImageItem;
import com.belvalin.beans.NewsItem;
import com.belvalin.mvp.presenter.BasePresenter;
import com.belvalin.mvp.ui.main.newslist.utils.ImageOptions;
import com.belvalin.callback.ListCallback;
import com.belvalin.net.ApiResult;
import com.belvalin.quickread.cache.OfflineNewsStore;
import com.simple.mvp.BaseView;

import java.util.List;

public class QuickReadPresenter extends BasePresenter<BaseView> {

  public static final String NOTIFY_NEWS = "notify";

  private static HeadlineApi notifyApi = ApiFactory.newHeadlineApi();
  private static long newsIndex = 0L;

  private OfflineNewsStore newsCache = new OfflineNewsStore();
  private final Handler mainHandler = new Handler(Looper.getMainLooper());

  private ImageItem resolveThumbnail(ImageItem item) {
    // Prefers the cover image when it has a non-empty url; otherwise uses the item itself.
    return (item.cover != null && !TextUtils.isEmpty(item.cover.url)) ? item.cover : item;
  }

  /**
   * Once a fresh batch is cached, deletes the one news id saved in QuickReadPrefs from the cache
   * and clears that id, so the deletion happens only once.
   */
  private void flushPendingSource() {
    String onlyNewsId = QuickReadPrefs.getInstance().getOnlyNewsId();
    if (!TextUtils.isEmpty(onlyNewsId)) {
      QuickReadPrefs.getInstance().setOnlyNewsId("");
      newsCache.deleteById(onlyNewsId);
    }
  }

  private void handleNotifyResults(List<NewsItem> results, NewsReadyListener listener) {
    copyImagesIfMissing(results);

    NewsItem firstItem = results.get(0);
    markAsNotification(firstItem);

    listener.onNewsReady(firstItem);

    if (results.size() > 1) {
      List<NewsItem> restItems = results.subList(1, results.size());
      if (restItems != null && restItems.size() > 0) {
        // Only the first cached item, the one after the delivered notification, gets adFlag.
        restItems.get(0).adFlag = true;
        assignIndexes(restItems);
        preloadImages(restItems);
        newsCache.insertAll(restItems);
        flushPendingSource();
      }
    }
  }

  private void copyImagesIfMissing(List<NewsItem> items) {
    for (int i = 0, len = items.size(); i < len; i++) {
      NewsItem item = items.get(i);
      if (item.images == null || item.images.size() == 0) {
        // Falls back to relatedImages, which may itself be null or empty; preloadImages then skips
        // the item.
        item.images = item.relatedImages;
      }
    }
  }

  private void preloadImages(List<NewsItem> items) {
    for (int i = 0, len = items.size(); i < len; i++) {
      NewsItem item = items.get(i);
      if (item.images != null && item.images.size() > 0) {
        ImageItem coverItem = item.images.get(0);
        if (coverItem != null) {
          ImageLoaderHelper.getInstance().loadWithOptions(resolveThumbnail(coverItem).url, ImageOptions.getDefaultOptions(), null);
        }
      }
    }
  }

  public static void resetNewsIndex() {
    newsIndex = 0L;
    QuickReadPrefs.getInstance().setLastCacheIndex(newsIndex);
  }

  protected void markAsNotification(NewsItem news) {
    // Type 17 items keep their source and type; every other item becomes type 18 with the "notify"
    // source.
    if (news == null || news.type == 17) {
      return;
    }

    news.source = NOTIFY_NEWS;
    news.type = 18;
    news.setNewsSourceLabel("notification");
  }

  protected boolean hasItems(List<NewsItem> newsList) {
    if (newsList != null && newsList.size() > 0) {
      return true;
    } else {
      return false;
    }
  }

  protected void assignIndexes(List<NewsItem> sublist) {
    // Numbering resumes from the persisted index, not the in-memory field. Example: a stored index
    // of 10 and three items give sortTime 11, 12 and 13, and 13 is saved; an empty list saves 10
    // again.
    newsIndex = QuickReadPrefs.getInstance().getLastCacheIndex();
    for (int i = 0, len = sublist.size(); i < len; i++) {
      NewsItem item = sublist.get(i);
      markAsNotification(item);

      item.sortTime = newsIndex + i + 1;

      if (i == len - 1) {
        newsIndex = item.sortTime;
      }
    }
    QuickReadPrefs.getInstance().setLastCacheIndex(newsIndex);
  }

  @Override
  public void detach() {
    super.detach();
    mainHandler.removeCallbacksAndMessages(null);
  }

  public void requestNotifyNews(String analyticSource, String newsId, String extraParams,
      final NewsReadyListener listener) {
    // Asks for 4 items from the "rec" channel. With a null listener the results are dropped and
    // nothing is cached.
    notifyApi.loadHeadlines("rec", newsId, extraParams,
        4, analyticSource, new ListCallback() {
          @Override
          public void onComplete(ApiResult response, List<NewsItem> results) {
            if (listener != null) {
              if (hasItems(results)) {
                handleNotifyResults(results, listener);
              } else {
                listener.onNewsReady(null);
              }
            }
          }
        });
    Log.e("", "### requestNotifyNews, source = " + analyticSource);
  }

  public void setNotifyApi(HeadlineApi api) {
    notifyApi = api;
  }

  public interface NewsReadyListener {
    void onNewsReady(NewsItem news);
  }
}
