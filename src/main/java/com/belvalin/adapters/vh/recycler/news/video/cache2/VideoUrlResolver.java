/*
 * Decides whether a news item's video url can be played as stored or must be refreshed, then hands
 * the item to a VideoPlayPresenter. resolve sends position 0 to the details api and plays at once
 * when a fresh UrlCacheEntry for the item url exists. Otherwise it runs one check chosen by
 * retryCount: a HEAD probe, a YouTube extraction once the stored url is past expire_at, or a plain
 * expiry test. A true check plays the item unchanged and a false one falls to fetchAndResolve. All
 * state is static and shared: the executor, the entry list and the lazily made ArticleApi.
 */
package com.belvalin.adapters.vh.recycler.news.video.cache2;

import android.text.TextUtils;
import android.util.Log;

import com.brivotec.utils.crypto.UrlUtils;
import com.belvalin.adapters.vh.recycler.news.video.preload.VideoPreloader;
import com.belvalin.adapters.vh.recycler.news.video.resolve.VideoFileSpyThread;
import com.belvalin.adapters.vh.recycler.news.video.resolve.VideoPlayPresenter;
import com.belvalin.beans.NewsItem;
import com.belvalin.callback.BooleanCallback;
import com.belvalin.callback.ResponseCallback;
import com.belvalin.bus.events.NewsUpdateEvent;
import com.belvalin.mvp.data.news.NewsRepository;
import com.belvalin.net.ApiResult;
import com.belvalin.api.ArticleApi;
import com.belvalin.news.parse.NewsItemParser;
import com.belvalin.support.DebugLog;
import com.belvalin.utils.StackBlockingDeque;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import de.greenrobot.event.EventBus;

import org.extractor.youtube.model.FormatType;
import org.extractor.youtube.model.stream.StreamFormat;
import org.extractor.youtube.model.stream.StreamInfo;
import org.extractor.youtube.task.YoutubeExtractTask;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A class used to resolve video urls, such as youtube mp4.
 * It also resolves expiring video urls and caches the resolved url with an expiring timestamp.
 */

public class VideoUrlResolver {
    /**
     * Six fixed threads over a queue of 50. When the queue is full, DiscardOldestPolicy drops the
     * task that poll would return next and queues the new one, and a dropped task never runs.
     */
    public static final Executor executor = new ThreadPoolExecutor(6, 6, 0, TimeUnit.MILLISECONDS, new StackBlockingDeque(50), new ThreadPoolExecutor.DiscardOldestPolicy());
    private static ArticleApi detailFetcher;
    private static NewsRepository cacheStore = NewsRepository.getDao();
    /**
     * Entries are added before each api fetch, removed when that fetch fails and cleared only by
     * clearCache. Expired entries are not pruned.
     */
    private static final List<UrlCacheEntry> cacheEntries = new LinkedList<>();

    /**
     * expire_at is in seconds, matching currentTimeMillis()/1000 in isUrlExpired and cacheUrl. A
     * null json or a missing key gives 0.
     */
    private static long getExpireAt(JSONObject sourceJson) {
        if (sourceJson != null) {
            return sourceJson.optLong("expire_at");
        }
        return 0L;
    }

    public static void clearCache() {
        cacheEntries.clear();
        VideoPreloader.getInstance().clearPreloadQueue();
    }

    public static void resolve(final NewsItem item, final int position, final VideoPlayPresenter presenter) {
        // the first item always fetches its details from the api
        if (position == 0) {
            fetchAndResolve(item, position, presenter);
            return;
        }

        // check if there is a recent resolved entry available
        int index = cacheEntries.lastIndexOf(UrlCacheEntry.create(item.url));
        if (index >= 0) {
            UrlCacheEntry entry = cacheEntries.get(index);
            // An expired entry is left in the list and the item goes on to the checks below.
            if (entry != null && !entry.isExpired()) {
                if (presenter != null) {
                    presenter.play(item, position);
                }
                return;
            }
        }


        // true plays the item as it is; false fetches fresh details from the api.
        BooleanCallback callback = new BooleanCallback() {
            @Override
            public void onResult(ApiResult result, Boolean success) {
                if (success) {
                    notifyResult(item, position, presenter);
                } else {
                    fetchAndResolve(item, position, presenter);
                }
            }
        };

        String url = NewsItemParser.resolveVideoUrl(item);
        // Only these three values start a check. Any other value returns without calling the
        // presenter.
        switch (item.retryCount) {
            case 140081:
                // Runs on the executor. VideoFileSpyThread posts its result to the main handler.
                executor.execute(new VideoFileSpyThread(url, callback));
                break;

            case 140082:
                boolean shouldFetch = false;
                if (isUrlExpired(item)) {
                    shouldFetch = true;
                }
                if (shouldFetch) {
                    // Extraction runs only when the stored url has expired. Otherwise the callback
                    // fires at once on this thread.
                    extractYoutube(item, callback);
                } else {
                    callback.onResult(null, true);
                }
                break;

            case 140083:
                // shouldFetch is the variable declared in the previous case, since all cases of a
                // switch share one scope.
                shouldFetch = false;
                if (isUrlExpired(item)) {
                    shouldFetch = true;
                }
                // A url that has not expired plays now. An expired one goes to the api fetch, with
                // no extraction in this case.
                callback.onResult(null, !shouldFetch);
                break;
        }
    }


    /**
     * The callback gets true when a 360 MPEG-4 format is found. A null result, no match or any
     * error callback gives false, so the caller falls back to the api fetch.
     */
    private static void extractYoutube(final NewsItem item, final BooleanCallback callback) {
        String videoId = NewsItemParser.getYoutubeId(item.sourceJson);
        String youtubeUrl = "//www.youtube.com/watch?v=" + videoId;

        YoutubeExtractTask ytbVideoExtractor = new YoutubeExtractTask(0, youtubeUrl, new YoutubeExtractTask.Listener() {
            @Override
            public void onExtracted(StreamInfo videoMeta) {
                if (videoMeta == null) {
                    // failed to extract url
                    failed();
                    return;
                }

                if (videoMeta.formats != null) {
                    for (StreamFormat fmt : videoMeta.formats) {
                        if (fmt.typeCode == FormatType.MPEG_4.code) {
                            // The first match wins because of the return. Its url is encoded before
                            // caching.
                            if (!TextUtils.isEmpty(fmt.resolution) && fmt.resolution.contains("360")) {
                                Log.e("", "### got youtube video resolution : " + fmt.resolution + ", url = " + fmt.url + "\n");
                                cacheUrl(item, UrlUtils.encrypt(fmt.url));

                                // update database
                                saveItem(item);

                                if (callback != null) {
                                    callback.onResult(ApiResult.success(), true);
                                }
                                return;
                            }
                        }
                    }
                }
                // Reached when formats is null or holds no MPEG-4 format with 360 in its
                // resolution.
                failed();
            }

            private void failed() {
                if (callback != null) {
                    callback.onResult(null, false);
                }
            }

            @Override
            public void onError(int messageId) {
                Log.e("", "### youtube video onError : ");
                failed();
            }

            @Override
            public void onBlockedByGemaError() {
                Log.e("", "### youtube video onBlockedByGemaError : ");
                failed();
            }

            @Override
            public void onVideoBlocked() {
                Log.e("", "### youtube video onBlockedByGemaError : ");
                failed();
            }

            @Override
            public void onContentError() {
                DebugLog.logError("", "### youtube video onContentError : ");
                failed();
            }

            @Override
            public void onUnrecoverableError(Exception e) {
                Log.e("", "### youtube video onUnrecoverableError : ");
                failed();
            }

            @Override
            public void onContentErrorWithMessage(int messageId) {
                Log.e("", "### youtube video onContentErrorWithMessage : ");
                failed();
            }
        });

        executor.execute(ytbVideoExtractor);
    }

    /**
     * Nothing happens for a null item or sourceJson. expire_at becomes now in seconds plus 10800,
     * so at second 1000 it is 11800, three hours later. A JSONException is printed and the item is
     * not saved.
     */
    public static void cacheUrl(NewsItem item, String url) {
        if (item != null && item.sourceJson != null && item.sourceJson != null) {
            try {
                item.sourceJson.put("expiring_mp4", url);
                item.sourceJson.put("expire_at", System.currentTimeMillis() / 1000L + 3 * 60 * 60L);

                saveItem(item);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * True only when a decoded expiring url exists, is not the text null, has a positive expire_at
     * and now is past it. expire_at 1000 at second 1001 gives true, and expire_at 0 gives false.
     * An item with no expiring url counts as not expired.
     */
    public static boolean isUrlExpired(NewsItem item) {
        long now = System.currentTimeMillis() / 1000;
        String originUrl = NewsItemParser.decodeExpiringUrl(item.sourceJson);
        long expire = getExpireAt(item.sourceJson);

        if (!TextUtils.isEmpty(originUrl) && !"null".equalsIgnoreCase(originUrl)) {
            return expire > 0L && now > expire;
        }

        return false;
    }


    /**
     * Persists the item, tells EventBus subscribers that it changed, and asks VideoPreloader to
     * preload it.
     */
    public static void saveItem(NewsItem item) {
        cacheStore.save(item);

        EventBus.getDefault().post(NewsUpdateEvent.create(item, 10));

        VideoPreloader.getInstance().preload(item);
    }

    // fetch expiring url from news details api
    private static void fetchAndResolve(final NewsItem newsItem, final int position, final VideoPlayPresenter presenter) {
        if (detailFetcher == null) {
            detailFetcher = new ArticleApi();
        }

        // The entry is added before the request, so a resolve for the same url at a later position
        // while the fetch runs finds a fresh entry and plays at once without a second fetch.
        final UrlCacheEntry entry = UrlCacheEntry.create(newsItem.url);
        cacheEntries.add(entry);

        detailFetcher.fetchExpiring(newsItem, new ResponseCallback<NewsItem>() {
            @Override
            public void onResult(ApiResult result, NewsItem item) {
                boolean success = true;

                // A null ApiResult with a non-null item is the success case. Any other pair counts
                // as a failure.
                if (result == null && item != null) {
                    newsItem.copyStateFrom(item);
                    // remove old images and use newly fetched images
                    newsItem.images = item.images;
                    newsItem.relatedImages = item.relatedImages;
                    // write changes to db
                    saveItem(newsItem);
                } else {
                    success = false;
                    // remove from cache, so it can get re-fetched in next retry
                    cacheEntries.remove(entry);
                }

                // On failure the presenter gets a null item.
                notifyResult(success ? newsItem : null, position, presenter);
            }
        });
    }


    private static void notifyResult(NewsItem newsItem, int position, VideoPlayPresenter presenter) {
        if (presenter != null) {
            presenter.play(newsItem, position);
        }
    }

}
