package com.belvalin.mvp.ui.newsdetail.utils;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.brivotec.bridge.JsCallback;
import com.belvalin.app.ImageLoaderHelper;
import com.belvalin.app.BelvaLinApp;
import com.belvalin.mvp.presenter.BasePresenter;
import com.belvalin.mvp.ui.newsdetail.view.NewsDetailView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

import org.json.JSONException;
import org.json.JSONObject;

public class DetailImageLoader extends BasePresenter<NewsDetailView> {
    /**
     * Images skip the memory cache but go to the disk cache, which is what lets getDiskCachedFile
     * find the file after onLoadingComplete. RGB_565 stores 2 bytes per pixel.
     */
    private static final DisplayImageOptions displayOptions = new DisplayImageOptions.Builder().cacheInMemory(false).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
    /**
     * The handler is static and shared by every instance, so removeCallbacksAndMessages in detach
     * also drops work queued by other instances.
     */
    private static Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Keyed by URL, so a repeated URL overwrites the earlier entry. Each scheduled load still
     * answers the callback it captured.
     */
    private final ConcurrentHashMap<String, JsCallback> pendingRequests = new ConcurrentHashMap<>();
    /**
     * Only ever incremented, so the delay keeps growing: the first call (count 0) runs at once and
     * the fourth call waits 1500 ms.
     */
    private int requestCount = 0;

    /**
     * Builds {"path": path}. When path is null, Android's JSONObject.put removes the key, so the
     * callback gets an empty object.
     */
    private void sendPathToCallback(JsCallback callback, String path) {
        if (callback != null) {
            JSONObject json = new JSONObject();
            try {
                json.put("path", path);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            callback.onResult(json);
        }
    }

    /**
     * Falls back to a network load only while the network is online; otherwise no path is
     * reported. Every outcome ends in deliverResult.
     */
    private void loadImageAsync(final String url, final JsCallback callback) {
        if (BelvaLinApp.getInstance().getComponents().isOnline()) {
            ImageLoaderHelper.getInstance().loadWithOptions(url, displayOptions, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    DetailImageLoader.this.deliverResult(url, "", callback);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    File file = ImageLoaderHelper.getInstance().getDiskCachedFile(url);
                    // A completed load whose file is not on disk reports an empty string, which
                    // deliverResult turns into a null path.
                    String absolutePath = file != null && file.exists() ? file.getAbsolutePath() : "";
                    DetailImageLoader.this.deliverResult(url, absolutePath, callback);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    DetailImageLoader.this.deliverResult(url, "", callback);
                }
            });
            return;
        }
        deliverResult(url, "", callback);
    }

    /**
     * Runs on the main thread through the handler. Nothing is sent while no view is attached, and
     * the pending entry is removed only after its callback has been answered.
     */
    private void deliverResult(final String requestUrl, final String result, final JsCallback callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (DetailImageLoader.this.getView() != null) {
                    String path = !TextUtils.isEmpty(result) ? "file://" + result : null;
                    if (callback != null) {
                        DetailImageLoader.this.sendPathToCallback(callback, path);
                        DetailImageLoader.this.pendingRequests.remove(requestUrl);
                    }
                }
            }
        });
    }

    private void loadFromDisk(final String requestUrl, final JsCallback callback) {
        // Uses AsyncTask's shared pool when the app supplies no executor.
        Executor executor = BelvaLinApp.getInstance().getExecutor();
        if (executor == null) {
            executor = AsyncTask.THREAD_POOL_EXECUTOR;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                File file = null;
                // A throw from the cache lookup is treated the same as a cache miss.
                try {
                    file = ImageLoaderHelper.getInstance().getDiskCachedFile(requestUrl);
                } catch (Throwable th) {
                    th.printStackTrace();
                }
                if (file == null || !file.exists()) {
                    // Runs loadImageAsync on this background thread. Its listener callbacks reach
                    // the main thread only through deliverResult.
                    DetailImageLoader.this.loadImageAsync(requestUrl, callback);
                    return;
                }
                String result = file.getAbsolutePath();
                DetailImageLoader.this.deliverResult(requestUrl, result, callback);
            }
        });
    }

    @Override
    public void detach() {
        super.detach();
        handler.removeCallbacksAndMessages(null);
        for (String key : this.pendingRequests.keySet()) {
            // Answered directly on the calling thread with an empty string, so the callback
            // receives {"path": ""}.
            sendPathToCallback(this.pendingRequests.get(key), "");
        }
        this.pendingRequests.clear();
    }

    public void loadImage(final String url, final JsCallback callback) {
        // Recorded before scheduling, so detach can still answer a request whose delayed load has
        // not started yet.
        this.pendingRequests.put(url, callback);
        final Runnable loadImageDelay = new Runnable() {
            @Override
            public void run() {
                DetailImageLoader.this.loadFromDisk(url, callback);
            }
        };
        // Each request starts 500 ms after the previous one
        handler.postDelayed(loadImageDelay, this.requestCount * 500);
        this.requestCount++;
    }
}
