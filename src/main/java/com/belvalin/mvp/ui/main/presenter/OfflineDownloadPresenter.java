/*
 * Drives the offline download of news for the user's chosen channels and reports progress to the
 * LanguageListener view and to an optional ProgressListener. A button click or submitDownloadNews
 * first cancels any running task without saving it. When not on Wi-Fi it asks for confirmation in
 * a network dialog, then starts a DownloadTask on a shared two-thread pool. The task fetches each
 * channel's article list and waits until every channel has answered. It then requests each
 * article's full text and preloads every image, turning each finished step into a percentage. Near
 * the end it saves the collected articles on the pool, switches the app to offline mode and
 * schedules a daily alarm; cancelDownload saves what was gathered, cancelDownloadAndReset discards
 * it.
 */
package com.belvalin.mvp.ui.main.presenter;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.flurry.android.FlurryAgent;
import com.brivotec.utils.CollectionUtils;
import com.brivotec.utils.ScreenUtils;
import com.brivotec.utils.ToastUtils;
import com.belvalin.analytics.logger.AnalyticsLogger;
import com.belvalin.app.BelvaLinApp;
import com.belvalin.beans.ChannelItem;
import com.belvalin.beans.ImageItem;
import com.belvalin.beans.NewsItem;
import com.belvalin.callback.ListCallback;
import com.belvalin.callback.ProgressCallback;
import com.belvalin.callback.ResponseCallback;
import com.belvalin.config.AppSettings;
import com.belvalin.config.DeviceConfig;
import com.belvalin.dialog.NetworkDialog;
import com.belvalin.mvp.data.news.NewsRepository;
import com.belvalin.mvp.presenter.BasePresenter;
import com.belvalin.mvp.ui.main.view.LanguageListener;
import com.belvalin.net.ApiResult;
import com.belvalin.api.ApiFactory;
import com.belvalin.api.FeedApi;
import com.belvalin.hostconfig.ApiHosts;
import com.belvalin.p.news.NetworkMonitor;
import com.belvalin.net2.VolleyManager;
import com.belvalin.offline.ChannelLoader;
import com.belvalin.offline.OfflineChannelStore;
import com.belvalin.resources.R;
import com.belvalin.statistics.Analytics;
import com.belvalin.statistics.event.OfflineEventFactory;
import com.belvalin.support.ChannelManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class OfflineDownloadPresenter extends BasePresenter<LanguageListener> {
    /**
     * FROM_DIALOG and FROM_RIGHT_TOP are the "from" values written into the download and
     * network-dialog analytics events.
     */
    public static final String FROM_DIALOG = "dialog";
    /**
     * Published to listeners in place of a percentage when no news came back or the progress could
     * not be computed.
     */
    public static final int INVALID_PROGRESS = -1;
    public static final String FROM_RIGHT_TOP = "right_top";

    private DownloadTask downloadTask;
    private ProgressListener progressListener = null;
    /**
     * Used only for the Wi-Fi check in submitDownloadNews.
     */
    private NetworkMonitor config = BelvaLinApp.getInstance().getComponents();
    /**
     * Number of articles stored by the last completed save, delivered through progressCallback;
     * reset to 0 on each click and each start.
     */
    private int downloadCount = 0;
    private ChannelLoader offlineNewsStore = new ChannelLoader();
    /**
     * Created lazily and static, so every presenter shares it; it runs both the DownloadTask
     * itself and the save job that saveNews submits.
     */
    private static ExecutorService executor;

    /**
     * Static main-looper handler onto which tasks post toasts and the save-completion step; each
     * new DownloadTask clears it.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Receives the saved article count on the main thread; a size of zero or less leaves
     * downloadCount unchanged.
     */
    ProgressCallback progressCallback = new ProgressCallback() {
        @Override
        public void onResult(ApiResult result, Integer size) {
            if (size > 0) {
                downloadCount = size;
            }
        }
    };

    /**
     * Offline mode is switched off here and only switched back on by onSaveComplete, so
     * clickDownloadBtn keeps starting downloads until one save has finished.
     */
    private void startDownload(List<ChannelItem> downloaded, String from) {
        downloadCount = 0;
        getView().showDownloading();
        OfflineChannelStore.getInstance().saveDownloadedChannels(getContext(), downloaded);
        VolleyManager.getInstance().setOffline(false);
        // The anonymous subclass routes AsyncTask's main-thread progress updates to
        // notifyProgress, so the listener receives every published value on the UI thread.
        downloadTask = new DownloadTask(progressCallback) {

            protected void reportProgress(Integer... values) {
                notifyProgress(values[0]);
            }

            @Override
            protected void onProgressUpdate(Integer... values) {
                this.reportProgress(values);
            }
        };
        // Runs on the shared pool instead of AsyncTask's default executor; the channel list
        // becomes the single argument to doInBackground.
        downloadTask.executeOnExecutor(getExecutor(), downloaded);

        logDownloadEvent(downloaded, from);
    }

    private void resetView() {
        getView().resetView();
    }

    /**
     * The download starts only from the dialog's positive button, while the dialog-shown event is
     * logged as soon as it appears.
     */
    private void showNetworkDialog(final List<ChannelItem> downloaded, final String from) {
        NetworkDialog dialog = new NetworkDialog(getContext());
        dialog.setPositiveListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startDownload(downloaded, from);
                FlurryAgent.logEvent("offline_net_dialog_ok");
            }
        });
        dialog.show();

        logNetDialogEvent(from);
    }

    /**
     * Measures progress in work units: two per fetched article and one per image, with
     * completedWork advancing as callbacks report back.
     */
    class DownloadTask extends AsyncTask<List<ChannelItem>, Integer, Void> {
        /**
         * Last value published, kept so that unchanged mid-range percentages are not published
         * twice.
         */
        int lastProgress;
        private FeedApi newsApi = ApiFactory.newFeedApi();
        private NewsRepository newsCache = NewsRepository.getDao();
        private int totalCount;
        private ProgressCallback callback;
        /**
         * Starts from the persisted group counter; tagNews raises it once per channel that
         * returned news.
         */
        private int batchId;

        public DownloadTask(ProgressCallback callback) {
            this.callback = callback;
            this.batchId = AppSettings.getInstance().getOfflineNewsgroup();
            // Drops every runnable still queued on the shared handler, including toasts and any
            // save-completion step a previous task posted.
            OfflineDownloadPresenter.mainHandler.removeCallbacksAndMessages(null);
        }

        /**
         * Puts related images last and only once: images [a,b,c] with related [b,d] give
         * [a,c,b,d]; repeats inside images itself are kept.
         */
        private List<ImageItem> mergeImages(NewsItem news) {
            List<ImageItem> images = new ArrayList<>(news.images);
            images.removeAll(news.relatedImages);
            images.addAll(news.relatedImages);
            return images;
        }

        /**
         * onPreExecute sets totalWork to 100 as a placeholder, and computeTotalWork later replaces
         * it with the real unit count.
         */
        private volatile int totalWork = 0, completedWork = 0;
        private final Object lock = new Object();
        /**
         * Set once saveNews starts; from then on updateProgress ignores callbacks and article
         * callbacks stop adding results.
         */
        private volatile boolean saving = false;
        /**
         * Articles with a non-empty detail text waiting to be stored; saveNews copies and clears
         * it.
         */
        private List<NewsItem> pendingNews = new ArrayList<>();

        /**
         * Synchronized on the task, so callers update the counters and the pending list one at a
         * time. With totalWork 10 and at least one pending article, reaching 9 units already
         * triggers saveNews, and the 100 then comes from the save job rather than from here.
         */
        private synchronized void updateProgress(int delta) {
            if (isCancelled() || saving)
                return;

            int progress = accumulateProgress(delta);
            if (isFinished(progress)) {
                saveNews();
                return;
            }

            if (isTimedOut(progress)) {
                showTimeoutToast();
                progress = INVALID_PROGRESS;
            }

            // Mid-range repeats are skipped, for example with totalWork 300, units 99, 100 and 101
            // all give 33 and only the first is published; 0, 100 and -1 are always published.
            if (lastProgress == progress && lastProgress > 0 && lastProgress < 100)
                return;

            lastProgress = progress;
            publishProgress(progress);
        }

        private void postToMain(Runnable runnable) {
            mainHandler.post(runnable);
        }


        /**
         * Gives exactly 100 when the counts are equal, so 0 of 0 never divides, and otherwise a
         * truncated percentage: 2 of 3 gives 66.
         */
        private int accumulateProgress(int delta) {
            completedWork += delta;
            return completedWork != totalWork ? (int) (100.f * completedWork / totalWork) : 100;
        }

        /**
         * A zero totalWork counts as a timeout, which shows a toast and publishes -1.
         */
        private boolean isTimedOut(int progress) {
            return progress == INVALID_PROGRESS || totalWork == 0;
        }

        /**
         * Needs at least one pending article and fires one unit early, so the save does not depend
         * on the very last callback arriving.
         */
        private boolean isFinished(int progress) {
            return totalWork > 1 && pendingNews.size() > 0 && (progress >= 100 || (totalWork - completedWork) <= 1);
        }

        /**
         * updateProgress(0) republishes after computeTotalWork has reset the counters, so the bar
         * drops from the placeholder to 0 before the asynchronous article and image requests
         * start.
         */
        private void prepareAndDownload(List<NewsItem> newsItems) {
            updateProgress(0);
            fetchRecommendations(newsItems);
            downloadImages(newsItems);
        }

        /**
         * Example: three articles whose merged images hold four distinct items give 3 × 2 + 4 = 10
         * units.
         */
        private void computeTotalWork(List<NewsItem> newsItems) {
            totalWork = completedWork = 0;

            List<ImageItem> distinct = new ArrayList<>();
            for (NewsItem newsItem : newsItems) {
                totalWork += 2;
                List<ImageItem> images = mergeImages(newsItem);
                distinct.removeAll(images);
                distinct.addAll(images);
            }

            if (distinct.size() > 0) {
                totalWork += 1 * distinct.size();
            }
        }

        private void fetchNews(List<ChannelItem> channelItems) {
            final List<NewsItem> results = new ArrayList<>();
            // Counts down once per channel callback; the callback that brings it to zero wakes the
            // thread waiting in waitForCompletion.
            final AtomicInteger remainingChannels = new AtomicInteger(channelItems.size());
            final int totalChannels = channelItems.size();
            // This count is channels times ApiHosts.offlinePerCount. It is what the save analytics
            // report, not the number of articles saved.
            this.totalCount = totalChannels * ApiHosts.offlinePerCount;

            for (int i = 0; i < totalChannels; ++i) {
                final ChannelItem channelItem = channelItems.get(i);
                newsApi.loadCategoryOffline(channelItem.category, new ListCallback() {
                    @Override
                    public void onResult(ApiResult result, List<NewsItem> resultData) {
                        remainingChannels.set(remainingChannels.decrementAndGet());
                        if (resultData != null) {
                            tagNews(resultData, channelItem.category);
                            results.addAll(resultData);
                        }

                        // notifyAll must be called while holding the lock it signals, which is the
                        // same lock waitForCompletion waits on.
                        if (remainingChannels.get() == 0) {
                            synchronized (lock) {
                                lock.notifyAll();
                            }
                        }
                    }
                });
            }

            // Blocks this background thread until every channel callback has run, so results is
            // complete before it is measured.
            waitForCompletion(remainingChannels);

            // Persists the batch counter once every channel has taken its number; the next task's
            // constructor reads it back as its starting value.
            AppSettings.getInstance().setOfflineNewsgroup(batchId);

            // A task cancelled while it waited (the presenter detached, or the user stopped the
            // download) ends here; its presenter may have no context left.
            if (isCancelled()) {
                return;
            }

            // When every channel came back empty or null, the task shows a toast, publishes -1 and
            // never reaches the save.
            if (results.size() == 0) {
                onEmptyNews();
                return;
            }

            computeTotalWork(results);
            prepareAndDownload(results);
        }

        /**
         * Blocks the background thread until every channel has answered. An interrupt from
         * cancel(true) is caught, and the caller then ends the cancelled task.
         */
        private void waitForCompletion(AtomicInteger remainingChannels) {
            try {
                synchronized (lock) {
                    // The count is rechecked under the lock before each wait, so a notify sent
                    // before the wait began is not missed and a spurious wakeup loops back.
                    while (remainingChannels.get() > 0) {
                        lock.wait();
                    }
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }

        /**
         * Used both when no channel returned news and when the device is not registered.
         */
        private void onEmptyNews() {
            showEmptyToast();
            publishProgress(INVALID_PROGRESS);
        }

        private void showEmptyToast() {
            postToMain(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.show(getContext(), R.string.get_empty_offline_news);
                }
            });
        }

        /**
         * Runs on the main thread after the database write; the alarm is scheduled only while the
         * presenter still has a context.
         */
        private void onSaveComplete() {
            logSaveEvent();
            VolleyManager.getInstance().setOffline(true);
            if (getContext() == null)
                return;
            OfflineChannelStore.getInstance().scheduleDailyAlarm(getContext());
        }

        private void showTimeoutToast() {
            postToMain(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.show(getContext(), R.string.request_timeout);
                }
            });
        }

        /**
         * Each article callback adds two units whether or not the article was kept, so failed
         * requests still move progress forward.
         */
        private void fetchRecommendations(final List<NewsItem> newsItems) {
            final String recommend = getContext().getString(R.string.rec);
            for (final NewsItem newsItem : newsItems) {
                if (isCancelled())
                    return;

                newsApi.loadArticleOffline(VolleyManager.getInstance().getRequestQueue(),
                        newsItem.url,
                        new ResponseCallback<NewsItem>() {
                            @Override
                            public void onResult(ApiResult result, NewsItem resultData) {
                                if (resultData != null && !TextUtils.isEmpty(resultData.getDetailText()) && !saving
                                        && !isCancelled()) {
                                    // The fetched article takes the list item's ordering and
                                    // category data; shareText becomes the display name of the
                                    // category that tagNews stored in source.
                                    resultData.source = recommend;
                                    resultData.shareText = getCategoryNameFromKeyword(newsItem.source);
                                    resultData.tabVideo = true;
                                    resultData.videoTitle = newsItem.videoTitle;
                                    resultData.articleUrl = newsItem.articleUrl;
                                    resultData.sortWeight = newsItem.sortWeight;
                                    resultData.sortTime = newsItem.sortTime;
                                    resultData.type = newsItem.getType();
                                    pendingNews.add(resultData);
                                }

                                updateProgress(2);
                            }
                        });
            }
        }

        /**
         * Reports totalCount, the requested article count, to all three analytics sinks.
         */
        private void logSaveEvent() {
            Analytics.getInstance().track(OfflineEventFactory.offlineCompleteEvent(totalCount));

            Map<String, String> analytics = new HashMap<>();

            analytics.put("count", String.valueOf(totalCount));

            FlurryAgent.logEvent("offline_downloaded", analytics);

            AnalyticsLogger.logDownloadedCount(totalCount);
        }

        /**
         * Empty or null lists leave batchId unchanged. Starting at 7, two non-empty channels get
         * sortWeight 8 and 9, with sortTime as each item's position in its list.
         */
        private void tagNews(List<NewsItem> data, String source) {
            if (data == null || data.size() <= 0)
                return;
            ++this.batchId;
            for (int i = 0; i < data.size(); ++i) {
                NewsItem item = data.get(i);
                item.source = source;
                item.sortWeight = this.batchId;
                item.sortTime = i;
                item.tabVideo = true;
            }
        }

        /**
         * Cancelled, failed and completed loads each count one unit, so every image request
         * finishes its share of the work.
         */
        private ImageLoadingListener imageListener = new SimpleImageLoadingListener() {
            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                updateProgress(1);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                updateProgress(1);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                updateProgress(1);
            }
        };

        /**
         * removeAll followed by addAll keeps each URL once, at the position of its last occurrence
         * across articles.
         */
        private void downloadImages(List<NewsItem> newsItems) {
            List<String> images = new ArrayList<>();
            for (NewsItem newsItem : newsItems) {
                if (isCancelled())
                    return;

                List<ImageItem> imageItems = mergeImages(newsItem);

                if (CollectionUtils.isEmpty(imageItems))
                    continue;

                List<String> curImages = extractUrls(imageItems);
                images.removeAll(curImages);
                images.addAll(curImages);
            }
            loadImages(images);
        }

        /**
         * An image's cover URL is used when it has one; an empty URL counts its unit immediately,
         * because no load will ever report it.
         */
        private List<String> extractUrls(List<ImageItem> imageItems) {
            List<String> curImages = new ArrayList<>();

            for (ImageItem imageItem : imageItems) {
                if (imageItem.cover != null)
                    imageItem = imageItem.cover;
                String url = imageItem.url;

                if (TextUtils.isEmpty(url)) {
                    Log.e("", "###pp 图片 url为空: ");
                    updateProgress(1);
                    continue;
                }
                curImages.add(url);
            }
            return curImages;
        }

        /**
         * Images are loaded with disk caching only and nothing is kept in memory; each load
         * reports through imageListener.
         */
        private void loadImages(List<String> images) {
            DisplayImageOptions opts = new DisplayImageOptions.Builder().cacheInMemory(false)
                    .cacheOnDisk(true)
                    .bitmapConfig(Bitmap.Config.RGB_565).build();

            for (int i = 0; i < images.size(); ++i) {
                if (isCancelled())
                    return;
                ImageLoader.getInstance().loadImage(images.get(i), opts, imageListener);
            }
        }

        /**
         * An unregistered device skips all requests and takes the empty-news path.
         */
        @SafeVarargs
        protected final Void loadNewsInBackground(List<ChannelItem>... args) {
            if (DeviceConfig.getInstance().isRegistered())
                fetchNews(args[0]);
            else
                onEmptyNews();
            return null;
        }

        /**
         * With nothing pending, saving stays false and progress keeps being tracked. The copy is
         * handed to the pool before pendingNews is cleared, so the background write keeps its own
         * list.
         */
        public void saveNews() {
            if (pendingNews.size() <= 0)
                return;

            final List<NewsItem> news = new ArrayList<>(pendingNews);
            saving = true;

            OfflineDownloadPresenter.this.getExecutor().submit(new Runnable() {
                @Override
                public void run() {
                    newsCache.saveOfflineList(news);

                    postToMain(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null)
                                callback.onResult(null, news.size());
                            onSaveComplete();
                            // The 100 goes straight to the listener because updateProgress stops
                            // publishing once saving is set.
                            notifyProgress(100);
                        }
                    });
                }
            });

            pendingNews.clear();
        }

        @Override
        protected Void doInBackground(List<ChannelItem>... args) {
            // args[0] is the channel list; passing it as varargs makes it args[0] again inside
            // loadNewsInBackground.
            return loadNewsInBackground(args[0]);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The placeholder lets the first unit publish 1% before any channel list has arrived.
            totalWork = 100;
            completedWork = 0;
            updateProgress(1);
        }
    }

    @Override
    public void detach() {
        super.detach();
        cancelDownload();
        progressCallback = null;
    }

    /**
     * Saves the pending articles first, then cancels with interrupt, which wakes a thread blocked
     * in waitForCompletion.
     */
    public void cancelDownload() {
        if (downloadTask == null || downloadTask.isCancelled())
            return;
        downloadTask.saveNews();
        downloadTask.cancel(true);

        clearDownloadState();
    }

    /**
     * Cancels the offline network requests and shuts down the application's executor.
     */
    private void clearDownloadState() {
        VolleyManager.getInstance().cancelOfflineRequests();
        BelvaLinApp.getInstance().shutdownExecutor();
    }

    /**
     * Same cancellation as cancelDownload but without saveNews, so pending articles are discarded.
     */
    public void cancelDownloadAndReset() {
        if (downloadTask == null || downloadTask.isCancelled())
            return;
        //这里当用户暂停和退出下载时不会存新闻
        downloadTask.cancel(true);
        clearDownloadState();
    }

    public int getDownloadCount() {
        return downloadCount;
    }

    public void clickDownloadBtn() {
        //reset count
        downloadCount = 0;

        // Once a download has been saved, the button shows the offline view instead of downloading
        // again.
        if (VolleyManager.getInstance().isOffline()) {
            resetView();
            getView().showOfflineView();
            FlurryAgent.logEvent("offline_show");
            Analytics.getInstance().track(OfflineEventFactory.showOfflineEvent());
            AnalyticsLogger.logOfflineShow();
            return;
        }

        if (ScreenUtils.isNetworkAvailable(getContext())) {
            List<ChannelItem> downloaded = offlineNewsStore.loadChannels(getContext());
            submitDownloadNews(downloaded, FROM_DIALOG);
            FlurryAgent.logEvent("click_offline_btn");
            Analytics.getInstance().track(OfflineEventFactory.quickOfflineEvent(downloaded));
            AnalyticsLogger.logClickDownload();
        } else {
            ToastUtils.show(getContext(), R.string.no_network);
        }
    }



    /**
     * Saves any pending articles and stops the task before resetting the stored offline state.
     */
    public void resetDownLoad() {
        cancelDownload();
        OfflineChannelStore.getInstance().resetOffline(getContext());
    }


    public interface ProgressListener {
        void onProgress(int progress);
    }

    public void setOnProgressListener(ProgressListener listener) {
        progressListener = listener;
    }

    void notifyProgress(int progress) {
        if (progressListener != null)
            progressListener.onProgress(progress);
    }

    /**
     * Empty or null channel lists are ignored; otherwise any running task is cancelled without
     * saving before the new one is started or offered.
     */
    public void submitDownloadNews(final List<ChannelItem> downloaded, final String from) {
        if (CollectionUtils.isEmpty(downloaded))
            return;

        cancelDownloadAndReset();

        if (!config.isWifi()) {
            showNetworkDialog(downloaded, from);
        } else {
            startDownload(downloaded, from);
        }
    }

    /**
     * Created on first use as a fixed pool of two threads.
     */
    private ExecutorService getExecutor() {
        if (executor == null)
            executor = Executors.newFixedThreadPool(2);
        return executor;
    }

    /**
     * For three channels and offlinePerCount 20, the map holds cates-0 to cates-2, cate_count 3,
     * per_count 20 and count 60.
     */
    private void logDownloadEvent(List<ChannelItem> downloaded, String from) {
        Map<String, String> analytics = new HashMap<>();

        for (int i = 0; i < downloaded.size(); ++i) {
            analytics.put("cates-" + i, downloaded.get(i).name);
        }

        analytics.put("cate_count", String.valueOf(downloaded.size()));
        analytics.put("per_count", String.valueOf(ApiHosts.offlinePerCount));
        analytics.put("count", String.valueOf(ApiHosts.offlinePerCount * downloaded.size()));

        analytics.put("from", from);

        FlurryAgent.logEvent("offlineDownload", analytics);

        AnalyticsLogger.logDownloadCount(ApiHosts.offlinePerCount * downloaded.size());
    }

    void logNetDialogEvent(String from) {
        Map<String, String> analytics = new HashMap<>();
        analytics.put("from", from);

        FlurryAgent.logEvent("offline_net_dialog", analytics);
    }


    /**
     * Searches the other-channel list for a matching category key; when none matches, the key
     * itself is returned.
     */
    public static String getCategoryNameFromKeyword(String category) {
        List<ChannelItem> categories = ChannelManager.getInstance().getOtherChannels();
        for (ChannelItem newsCategory : categories) {
            if (newsCategory.category.equals(category))
                return newsCategory.name;
        }

        return category;
    }
}
