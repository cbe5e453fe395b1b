// Stand-in for IZoomMediaLoader of the image-preview library (com.previewlibrary.loader): the image
// loader the app registers with ZoomMediaLoader. The preview screen asks it for each image, tells it
// when it stops and lets it free memory when it is closed.
package com.previewlibrary.loader;

import android.content.Context;
import android.graphics.Bitmap;

public interface IZoomMediaLoader {

    void clearMemory(Context context);

    void displayImage(String path, MySimpleTarget<Bitmap> target);

    void displayImage(String path, String extraPath, MySimpleTarget<Bitmap> target);

    void onStop();
}
