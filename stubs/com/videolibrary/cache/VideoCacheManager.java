// Stand-in for com.videolibrary.cache.VideoCacheManager of the in-house video library (not served).
package com.videolibrary.cache;

import android.content.Context;
import android.text.TextUtils;

import com.videolibrary.utils.FileUtils;

import java.io.File;

/**
 * The folder where the video player keeps the videos it downloaded, one file per URL.
 */
public class VideoCacheManager {
    private static VideoCacheManager instance;

    private final File cacheDir;

    private VideoCacheManager(Context context) {
        // Outside getCacheDir(), so the app's own cache-size sums do not count it twice.
        File base = context.getExternalCacheDir();
        if (base == null) {
            base = context.getCacheDir();
        }
        cacheDir = new File(base, "video-cache");
    }

    public static synchronized VideoCacheManager getInstance(Context context) {
        if (instance == null) {
            Context appContext = context.getApplicationContext();
            instance = new VideoCacheManager(appContext != null ? appContext : context);
        }
        return instance;
    }

    public File getCacheDir() {
        return cacheDir;
    }

    /**
     * The downloaded file of the URL, or null while it has not been downloaded.
     */
    public File getCachedFile(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        File file = fileFor(url);
        return file.exists() ? file : null;
    }

    /**
     * Blocking: the cached file of the URL, downloaded first when missing; null on failure.
     */
    public File download(String url) {
        File file = getCachedFile(url);
        if (file != null) {
            return file;
        }
        return FileUtils.download(url, fileFor(url));
    }

    private File fileFor(String url) {
        return new File(cacheDir, FileUtils.md5(url));
    }
}
