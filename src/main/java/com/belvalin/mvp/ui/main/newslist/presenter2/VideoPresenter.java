/*
 * Extends the news list presenter for video feeds. After each fetch it tags items with the
 * video-tab flag, hands them to the base class, then parses cached detail copies in the
 * background, posts them on the event bus and preloads the first videos. An uploaded video is
 * inserted at the head of both the adapter and the news database. The detail cache is created
 * lazily on the first non-empty fetch.
 */
package com.belvalin.mvp.ui.main.newslist.presenter2;

import com.brivotec.gallerypicker.domain.GalleryItem;
import com.brivotec.gallerypicker.event.UploadEvent;
import com.brivotec.utils.CollectionUtils;
import com.brivotec.utils.JsonBuilder;
import com.belvalin.adapters.vh.recycler.news.video.preload.VideoPreloader;
import com.belvalin.news.parse.NewsItemParser;
import com.belvalin.beans.ImageItem;
import com.belvalin.beans.JsonPayload;
import com.belvalin.beans.NewsItem;
import com.belvalin.cache.news.NewsDetailCache;
import com.belvalin.bus.events.FetchedNewsEvent;
import com.belvalin.timeago.FullTimeFormatter;
import com.simple.database.async.DbAsyncTask;

import de.greenrobot.event.EventBus;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class VideoPresenter extends NewsListPresenter {

    private NewsDetailCache detailCache = null;

    /**
     * Items are tagged before the base class sees them. At most one video is preloaded on a full
     * load and at most three otherwise; for example, two items with getAll false preload both.
     */
    @Override
    protected void onNewsFetched(boolean getAll, List<NewsItem> itemList) {
        fillInTabVideoSource(itemList, isVideoBottomTab);
        super.onNewsFetched(getAll, itemList);
        if (CollectionUtils.isNotEmpty(itemList)) {
            if (detailCache == null)
                detailCache = new NewsDetailCache();
            postCachedDetailCopies(getAll, itemList);
            int size = Math.min(itemList.size(), getAll ? 1 : 3);
            preloadFirstVideos(itemList, size);
        }
    }

    @Override
    public void addNewsToHead(List<NewsItem> videoList) {
        super.addNewsToHead(videoList);
        // Runs only when the list holds more items than the new head batch, meaning older items
        // remain below it.
        if (CollectionUtils.isNotEmpty(videoList) && getNewsList().size() > videoList.size()) {
            markAutoPlay(videoList.size());
        }
    }

    /**
     * Does nothing when the presenter is not attached or the list is empty. Otherwise every item
     * gets the "from_tab_video" extra set to the given flag and resyncs its state.
     */
    public void fillInTabVideoSource(List<NewsItem> itemList, boolean isAutoPlay) {
        if (!isAttached()) return;
        if (CollectionUtils.isEmpty(itemList)) return;
        if (!CollectionUtils.isNotEmpty(itemList)) return;
        for (NewsItem item : itemList) {
            item.extras.putBoolean("from_tab_video", isAutoPlay);
            item.setContentType(item.contentType);
            item.syncState();
        }
    }

    /**
     * Returns without change when no item can be built. Otherwise the item's images are replaced
     * by one local-file image whose alt is the item URL, and it receives the next sort weight
     * before being added first in the adapter and stored in the database.
     */
    public void insertUploadItem(UploadEvent event, String category) {
        GalleryItem info = event.item;
        NewsItem item = buildVideoItem(event, info);
        if (item == null) return;
        item.source = category;

        ImageItem videoImage = new ImageItem("file://" + info.path, info.width, info.height);
        videoImage.alt = item.url;
        item.images.clear();
        item.images.add(videoImage);
        item.sortWeight = itemSorter.nextSortWeight(getNewsAdapter(), false);

        getNewsAdapter().addItemFirst(item);
        newsDatabase.insert(item);
    }

    /**
     * clear the cache data
     */
    public static void removeVideoCache(final NewsItem item) {
        // Each call starts its own thread for the cache removal.
        new Thread() {
            @Override
            public void run() {
                VideoPreloader.videoCache.removeResource(NewsItemParser.resolveVideoUrl(item));
            }
        }.start();

    }

    /**
     * When the upload response has a "data" object, that object is parsed and the local path is
     * stored under "expiring_mp4"; a null parse result is returned as is. Otherwise a local
     * type-39 item is built whose category and URL are both the URL-encoded path, whose summary is
     * the current date, and whose source JSON marks it as a local video.
     */
    private NewsItem buildVideoItem(UploadEvent event, GalleryItem info) {
        JSONObject data = event.response.optJSONObject("data");
        if (data != null) {
            NewsItem item = new NewsItemParser().parse(data);
            if (item != null && item.sourceJson != null) {
                JsonBuilder.putValue(item.sourceJson, "expiring_mp4", info.path);
            }
            return item;
        }
        NewsItem item = NewsItem.create();
        item.category = item.url = URLEncoder.encode(info.path);
        item.type = 39;
        item.title = info.extraText;

        item.summary = FullTimeFormatter.getInstance().getDateFormat().format(new Date());
        item.retryCount = 140081;
        item.sourceJson = JsonBuilder.create()
                .put("expiring_mp4", info.path)
                .put("local_video", true)
                .build();
        return item;
    }

    /**
     * Every item is set visible except the one at index + 1; for example, a head batch of 3 hides
     * the item at position 4.
     */
    private void markAutoPlay(int index) {
        for (int i = 0; i < getNewsList().size(); i++) {
            NewsItem item = getNewsList().get(i);
            boolean isCurrent = (i == index + 1);
            item.setVisible(!isCurrent);
        }
    }

    /**
     * Runs on the serial database executor. loadData parses a copy for each item that has a cached
     * detail and gives it that item's sort weight, sort time and source, skipping items with no
     * cache or a failed parse. The result is empty when the view or adapter is gone. The event
     * carries the adapter's hash code, or 0 if computing it throws, and is posted even when there
     * are no copies.
     */
    private void postCachedDetailCopies(boolean getAll, List<NewsItem> itemList) {
        final List<NewsItem> previousFeed = itemList;
        final boolean fullLoad = getAll;
        new DbAsyncTask<List<NewsItem>>() {

            protected List<NewsItem> runInTransaction() {
                if (getView() != null && getNewsAdapter() != null) {
                    NewsItemParser parser = new NewsItemParser();
                    List<NewsItem> copies = new ArrayList<NewsItem>();
                    for (NewsItem item : previousFeed) {
                        JsonPayload jsonPayload = detailCache.findDetail(item);
                        if (jsonPayload == null)
                            continue;
                        NewsItem copy = parser.parse(jsonPayload.getData());
                        if (copy == null)
                            continue;
                        copy.sortWeight = item.sortWeight;
                        copy.sortTime = item.sortTime;
                        copy.source = item.source;
                        copies.add(copy);
                    }
                    return copies;
                }
                return Collections.emptyList();
            }

            @Override
            protected void onResult(List<NewsItem> result) {
                onNewsLoaded(result);
            }

            protected void onNewsLoaded(List<NewsItem> result) {
                if (getNewsAdapter() != null) {
                    int newsListHashCode = 0;
                    try {
                        newsListHashCode = getNewsAdapter().hashCode();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    EventBus.getDefault().post(new FetchedNewsEvent(result, fullLoad, newsListHashCode));
                }
            }

            @Override
            protected List<NewsItem> loadData() {
                return runInTransaction();
            }
        }.executeSerial();
    }

    /**
     * videoSize must not exceed the list size; onNewsFetched clamps it with Math.min.
     */
    private void preloadFirstVideos(List<NewsItem> itemList, int videoSize) {
        List<NewsItem> feed = itemList;
        for (int i = 0; i < videoSize; i++) {
            NewsItem newsItem = feed.get(i);
            VideoPreloader.getInstance().preload(newsItem);
        }
    }
}
