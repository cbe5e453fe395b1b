// Stand-in for Volley's com.android.volley.toolbox.ImageLoader: the app uses only its ImageCache
// interface.
package com.android.volley.toolbox;

import android.graphics.Bitmap;

public class ImageLoader {

    /**
     * A memory cache of decoded images keyed by URL.
     */
    public interface ImageCache {
        Bitmap getBitmap(String url);

        void putBitmap(String url, Bitmap bitmap);
    }
}
