// Stand-in for MySimpleTarget of the image-preview library (com.previewlibrary.loader): the callback
// an IZoomMediaLoader answers with the loaded image, or with a drawable to show when loading failed.
package com.previewlibrary.loader;

import android.graphics.drawable.Drawable;

public interface MySimpleTarget<T> {

    void onResourceReady(T resource);

    void onLoadFailed(Drawable errorDrawable);
}
