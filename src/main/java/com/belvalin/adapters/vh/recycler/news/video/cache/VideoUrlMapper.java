/*
 * Supplies cache file names for the video proxy, adding a caller-registered extension to the base
 * name when the URL itself shows none.
 */
package com.belvalin.adapters.vh.recycler.news.video.cache;

import android.text.TextUtils;

import com.videocache.proxy.FileNameGenerator;

import java.util.HashMap;
import java.util.Map;

public class VideoUrlMapper extends FileNameGenerator {
    private static VideoUrlMapper instance;

    /**
     * Maps an exact source URL to an extension given without the leading dot, since generate adds
     * the dot.
     */
    private final Map<String, String> extensions = new HashMap<>();

    private VideoUrlMapper() {
    }

    /**
     * Lazily creates the single mapper. VideoPreloader passes it to the proxy builder, so
     * extensions put here affect later proxy file names.
     */
    public static VideoUrlMapper getInstance() {
        if (instance == null) {
            synchronized (VideoUrlMapper.class) {
                if (instance == null) {
                    instance = new VideoUrlMapper();
                }
            }
        }

        return instance;
    }

    @Override
    public String generate(String sourceUrl) {
        String extension = extensions.get(sourceUrl);

        // Appends the extension only when one was registered for this exact URL and getExtension(sourceUrl)
        // is empty, e.g. name + ".mp4".
        if (!TextUtils.isEmpty(extension) && TextUtils.isEmpty(getExtension(sourceUrl))) {
            return super.generate(sourceUrl) + "." + extension;
        } else {
            return super.generate(sourceUrl);
        }
    }

    public void putExtension(String sourceUrl, String extension) {
        // Empty or null URLs and extensions are ignored. A second call for the same URL overwrites
        // the first.
        if (!TextUtils.isEmpty(sourceUrl) && !TextUtils.isEmpty(extension)) {
            this.extensions.put(sourceUrl, extension);
        }
    }
}
