// Stand-in for the cache server of a forked video cache library (not served). It runs no local
// proxy: a URL maps to its file once that is fully downloaded, and to itself before.
package com.videocache.proxy;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Caches videos in a folder, one file per URL. Downloads run on the builder's executor; a download
 * in progress lives in a ".download" file beside the final one, so getCacheFile only exists once
 * the video is complete. Past the size limit, the least recently used files are deleted.
 */
public class VideoCacheServer {
    private final File cacheDir;
    private final FileNameGenerator fileNameGenerator;
    private final long maxCacheSize;
    private final ExecutorService executor;
    private final Set<String> downloading = new HashSet<>();

    private VideoCacheServer(Builder builder) {
        this.cacheDir = builder.cacheDir;
        this.fileNameGenerator = builder.fileNameGenerator;
        this.maxCacheSize = builder.maxCacheSize;
        this.executor = builder.executor != null ? builder.executor : Executors.newCachedThreadPool();
    }

    /**
     * The file:// URL of the cached video, or the URL itself while the video is not (fully)
     * cached.
     */
    public String getProxyUrl(String url) {
        File file = getCacheFile(url);
        if (file.exists()) {
            file.setLastModified(System.currentTimeMillis());
            return Uri.fromFile(file).toString();
        }
        return url;
    }

    public boolean isCached(String url) {
        return getCacheFile(url).exists();
    }

    /**
     * Where the complete video of the URL is (or will be) stored.
     */
    public File getCacheFile(String url) {
        return new File(cacheDir, fileNameGenerator.generate(url));
    }

    /**
     * Returns at once; on the builder's executor, the first maxBytes of the URL go into the cache
     * (the whole video when maxBytes is 0 or less), going on from what an earlier call left. Does
     * nothing while another call downloads the same URL.
     */
    public void cacheInBackground(final String url, final long maxBytes) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                cache(url, maxBytes);
            }
        });
    }

    private void cache(String url, long maxBytes) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        synchronized (downloading) {
            if (!downloading.add(url)) {
                return;
            }
        }
        try {
            download(url, maxBytes);
        } catch (IOException | RuntimeException e) {
            CacheLog.d("VideoCacheServer", "download failed: " + url + " " + e);
        } finally {
            synchronized (downloading) {
                downloading.remove(url);
            }
        }
    }

    private void download(String url, long maxBytes) throws IOException {
        File file = getCacheFile(url);
        if (file.exists()) {
            return;
        }
        File temp = new File(file.getPath() + ".download");
        long offset = temp.length();
        if (maxBytes > 0 && offset >= maxBytes) {
            return;
        }
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }

        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        OutputStream out = null;
        InputStream in = null;
        try {
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            long end = maxBytes > 0 ? maxBytes - 1 : 0;
            if (offset > 0 || maxBytes > 0) {
                connection.setRequestProperty("Range", "bytes=" + offset + "-" + (end > 0 ? String.valueOf(end) : ""));
            }
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                return;
            }
            long total;
            if (code == HttpURLConnection.HTTP_PARTIAL) {
                total = parseTotal(connection.getHeaderField("Content-Range"));
            } else {
                // The server sent the whole body: start the file over.
                offset = 0;
                total = parseLong(connection.getHeaderField("Content-Length"));
            }
            CacheListenerRegistry.getInstance().notifyDownload(url, offset, end);

            in = connection.getInputStream();
            out = new FileOutputStream(temp, offset > 0);
            long written = offset;
            boolean limitReached = false;
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                if (maxBytes > 0 && written + read >= maxBytes) {
                    out.write(buffer, 0, (int) (maxBytes - written));
                    written = maxBytes;
                    limitReached = written < total || total < 0;
                    break;
                }
                out.write(buffer, 0, read);
                written += read;
            }
            out.close();
            out = null;

            boolean complete = total >= 0 ? written >= total : !limitReached;
            if (complete && temp.renameTo(file)) {
                trim(file);
            }
        } finally {
            if (out != null) {
                out.close();
            }
            if (in != null) {
                in.close();
            }
            connection.disconnect();
        }
    }

    /**
     * Deletes the least recently used files until the folder fits maxCacheSize; keep is never
     * deleted.
     */
    private void trim(File keep) {
        File[] files = cacheDir.listFiles();
        if (files == null) {
            return;
        }
        long size = 0;
        for (File f : files) {
            size += f.length();
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        for (File f : files) {
            if (size <= maxCacheSize) {
                break;
            }
            if (!f.equals(keep)) {
                long length = f.length();
                if (f.delete()) {
                    size -= length;
                }
            }
        }
    }

    /**
     * The total from "bytes 0-99/1234"; -1 when unknown.
     */
    private static long parseTotal(String contentRange) {
        if (contentRange == null || contentRange.indexOf('/') < 0) {
            return -1;
        }
        return parseLong(contentRange.substring(contentRange.indexOf('/') + 1));
    }

    private static long parseLong(String value) {
        try {
            return value != null ? Long.parseLong(value.trim()) : -1;
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    public static class Builder {
        private File cacheDir;
        private FileNameGenerator fileNameGenerator = new FileNameGenerator();
        private long maxCacheSize = 512L * 1024 * 1024;
        private ExecutorService executor;

        public Builder(Context context) {
            this.cacheDir = new File(context.getCacheDir(), "video-cache");
        }

        public Builder fileNameGenerator(FileNameGenerator fileNameGenerator) {
            this.fileNameGenerator = fileNameGenerator;
            return this;
        }

        public Builder maxCacheSize(long maxCacheSize) {
            this.maxCacheSize = maxCacheSize;
            return this;
        }

        public Builder cacheDirectory(File cacheDir) {
            this.cacheDir = cacheDir;
            return this;
        }

        /**
         * Runs the background downloads.
         */
        public Builder executor(ExecutorService executor) {
            this.executor = executor;
            return this;
        }

        public VideoCacheServer build() {
            return new VideoCacheServer(this);
        }
    }
}
