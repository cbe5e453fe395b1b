/*
 * Owns the process-wide video cache proxy, built lazily on first use. It also answers whether a
 * video is already cached and whether a path is local. When the proxy reports a download range, a
 * listener sends a ranged GET for that range to the proxy's own URL on a Volley queue, so the
 * bytes are fetched through the proxy rather than from the original source.
 */
package com.belvalin.adapters.vh.recycler.news.video.cache;

import android.text.TextUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.videocache.proxy.VideoCacheServer;
import com.belvalin.BelvaLinSdk;
import com.belvalin.app.BelvaLinApp;
import com.belvalin.beans.NewsItem;
import com.belvalin.news.parse.NewsItemParser;
import com.belvalin.support.PermissionChecker;

import java.io.File;
import java.util.Locale;
import java.util.concurrent.Executors;

public class VideoPreloader {
    private static VideoCacheServer proxyCache;

    public static VideoCacheServer getProxyCache() {
        if (proxyCache == null) {
            synchronized (VideoPreloader.class) {
                if (proxyCache == null) {
                    proxyCache = createProxyCache();
                }
            }

            // Runs only on calls that found proxyCache null, which ties the listener registration
            // to the proxy's creation.
            com.videocache.proxy.CacheListenerRegistry.getInstance().register(new CacheDownloadListener());
        }

        return proxyCache;
    }

    public static boolean isCached(NewsItem newsItem) {
        // Only ad items can count as cached. Null and non-ad items return false without touching
        // the proxy.
        if (newsItem == null || !newsItem.isAd()) {
            return false;
        }

        String videoUrl = NewsItemParser.resolveVideoUrl(newsItem);
        // Also requires storage permission at the moment of the call, even when the file is
        // already in the cache.
        return getProxyCache().isCached(videoUrl) && PermissionChecker.hasStoragePermission(BelvaLinSdk.getContext());
    }

    public static boolean isLocalPath(String filePath) {
        // Anything starting with the file separator counts as local. For example, /sdcard/a.mp4 is
        // true, while an http URL or an empty string is false.
        return !TextUtils.isEmpty(filePath) && filePath.startsWith(File.separator);
    }

    private static VideoCacheServer createProxyCache() {
        BelvaLinApp context = BelvaLinApp.getInstance();

        // The size limit is chosen once, at creation: 256 MiB when storage permission is held,
        // else 100 MiB, and later permission changes don't resize it. File names come from
        // VideoUrlMapper, so registered extensions are applied.
        return new VideoCacheServer.Builder(context)
                .fileNameGenerator(VideoUrlMapper.getInstance())
                .maxCacheSize(PermissionChecker.hasStoragePermission(context)
                        ? 256L * 1024 * 1024
                        : 100L * 1024 * 1024)
                .cacheDirectory(MediaCacheDir.getCacheDirectory())
                .executor(Executors.newCachedThreadPool())
                .build();
    }

    private static class RangeRequest extends StringRequest {

        public RangeRequest(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
            super(method, url, listener, errorListener);
        }

        @Override
        protected Response<String> parseNetworkResponse(NetworkResponse response) {
            // The listener only logs the response, so the body isn't decoded and this fixed string
            // is returned instead.
            return Response.success("video-data-not-in-this-response-body", HttpHeaderParser.parseCacheHeaders(response));
        }
    }

    private static class CacheDownloadListener implements com.videocache.proxy.CacheListener {
        /**
         * One queue is shared by all listener instances and is created when the class loads.
         */
        private final static RequestQueue requestQueue = Volley.newRequestQueue(BelvaLinSdk.getContext());

        @Override
        public void onDownload(String sourceUrl, long offset, long length) {
            Response.Listener<String> listener = new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    com.videocache.proxy.CacheLog.d("", "### video download onResponse : " + response);
                }
            };

            Response.ErrorListener errorListener = new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    com.videocache.proxy.CacheLog.d("", "### video download onErrorResponse : " + error);
                }
            };

            RangeRequest request = new RangeRequest(Request.Method.GET, getProxyCache().getProxyUrl(sourceUrl), listener, errorListener);
            // Negative offsets are clamped. Offset -5 with length 0 gives bytes=0-, while offset
            // 100 with length 500 gives bytes=100-500, with the length used as the end value.
            long fromOffset = Math.max(0, offset);
            String rangeValue;

            if (length > 0) {
                rangeValue = String.format(Locale.US, "bytes=%d-%d", fromOffset, length);
            } else {
                rangeValue = String.format(Locale.US, "bytes=%d-", fromOffset);
            }

            request.addHeader("Range", rangeValue);
            // A 60 s timeout and one retry; the backoff multiplier of 1.0 means the retry also
            // waits 60 s.
            request.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0f));
            request.setTag("VideoPreloadRequest, " + rangeValue);

            requestQueue.add(request);
        }
    }
}
