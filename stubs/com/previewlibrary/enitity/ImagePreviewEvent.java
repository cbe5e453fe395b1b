// Stand-in for the preview event of the image-preview library (com.previewlibrary.enitity): posted as
// a sticky EventBus event before a preview opens, it carries the page the image belongs to, the
// image url and the bitmap already on screen, which the preview shows until its loader answers.
package com.previewlibrary.enitity;

import android.graphics.Bitmap;

public class ImagePreviewEvent {

    public final String pageUrl;
    public final String imageUrl;
    public Bitmap bitmap;

    public ImagePreviewEvent(String pageUrl, String imageUrl) {
        this.pageUrl = pageUrl;
        this.imageUrl = imageUrl;
    }
}
