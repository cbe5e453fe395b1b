package com.belvalin.image;

import android.text.TextUtils;

import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.utils.ImageSizeUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

public final class ImageCacheKeys {

    /** Max target size used when generating cache keys */
    private static final ImageSize THUMBNAIL_SIZE = new ImageSize(200, 200);


    /**
     * Generate key for UIL's memory cache according to imageUri and scale size(given by ImageAware or THUMBNAIL_SIZE)
     */
    public static String generateCacheKey(String imageUri, ImageAware imageAware){
        // An empty URI yields "" instead of a key; callers must treat "" as no key.
        if(TextUtils.isEmpty(imageUri)){
            return "";
        }
        // The key combines URI and target size, so one URI at two sizes gets two cache entries.
        return MemoryCacheUtils.generateKey(imageUri,
                ImageSizeUtils.defineTargetSizeForView(imageAware, THUMBNAIL_SIZE));
    }



}
