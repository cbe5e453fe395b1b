/*
 * Records, on a background thread, which related images of an article are already in the Universal
 * Image Loader disk cache. For each entry in the detail's related_images array it stores
 * origin_status and thumb_status flags. It then saves the item to the repository and posts an
 * update event.
 */
package com.belvalin.mvp.ui.newsdetail.presenter2;

import android.text.TextUtils;

import com.belvalin.beans.NewsItem;
import com.belvalin.bus.events.NewsUpdateEvent;
import com.belvalin.mvp.data.news.NewsRepository;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class RelatedImagePreloader {
    /**
     * A cached pool runs each preload on a reused or new thread, with no limit on the number of
     * threads.
     */
    private static Executor executor = Executors.newCachedThreadPool();

    /**
     * 记录相关图片是否已缓存
     */
    public static void preloadImages(final NewsItem item) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                cacheRelatedImages(item);
            }
        });
    }

    private static boolean isImageCached(String imagePath) {
        // An empty path counts as not cached. Otherwise the disk cache is asked for the file and
        // it must exist.
        if (TextUtils.isEmpty(imagePath)) {
            return false;
        }
        File file = ImageLoader.getInstance().getDiskCache().get(imagePath);
        return file != null && file.exists();
    }

    private static void cacheRelatedImages(NewsItem item) {
        // Items without a detail are skipped entirely, and no event is posted for them.
        if (item.isDetailEmpty()) {
            return;
        }
        try {
            // A flag is written only when its url is non-empty, so an entry with no thumb gets no
            // thumb_status.
            JSONArray images = item.getDetailJson().optJSONArray("related_images");
            if (images != null && images.length() != 0) {
                int count = images.length();
                for (int i = 0; i < count; i++) {
                    JSONObject image = images.optJSONObject(i);

                    String origin = image.optString("origin");
                    if (!TextUtils.isEmpty(origin)) {
                        boolean originCached = isImageCached(origin);
                        image.put("origin_status", originCached);
                    }

                    String thumb = image.optString("thumb");
                    if (!TextUtils.isEmpty(thumb)) {
                        boolean thumbCached = isImageCached(thumb);
                        image.put("thumb_status", thumbCached);
                    }

                    item.putDetailExtra("related_images", images);
                }

                // The item is saved only when the array has entries. The event of type 10 is
                // posted for any item with a detail, even with no images.
                NewsRepository.getDao().updateItem(item);
            }

            EventBus.getDefault().post(NewsUpdateEvent.create(item, 10));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
