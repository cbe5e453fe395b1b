package com.brivotec.media.image.cache.loader;

import com.brivotec.image.cache.ImageCallback;

/**
 * Loads an image by url with whatever image library the app uses.
 */
public interface ImageLoaderDelegate {

    /**
     * The callback gets the url and the decoded bitmap once it is loaded.
     */
    void loadImage(String url, ImageCallback callback);
}
