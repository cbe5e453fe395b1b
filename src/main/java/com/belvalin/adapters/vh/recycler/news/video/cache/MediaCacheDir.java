package com.belvalin.adapters.vh.recycler.news.video.cache;

import com.belvalin.app.BelvaLinApp;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;

public class MediaCacheDir {

    /**
     * Every call resolves the same "BelvaLin-Media" folder, used as the proxy cache root.
     */
    public static File getCacheDirectory() {
        return StorageUtils.getOwnCacheDirectory(BelvaLinApp.getInstance(), "BelvaLin-Media");
    }
}
