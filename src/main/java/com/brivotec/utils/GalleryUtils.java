package com.brivotec.utils;

import android.content.Context;
import android.media.MediaScannerConnection;

public class GalleryUtils {
    /**
     * Asks the media scanner to index the file, so it shows in the gallery.
     */
    public static void addToGallery(Context context, String filePath) {
        MediaScannerConnection.scanFile(context.getApplicationContext(), new String[]{filePath}, null, null);
    }
}
