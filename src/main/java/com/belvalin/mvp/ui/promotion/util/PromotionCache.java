package com.belvalin.mvp.ui.promotion.util;

import android.graphics.Bitmap;
import android.util.Log;

import com.belvalin.BelvaLinSdk;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Files the promotion pages keep, such as the captured share picture, under the app cache in
 * "promotion/&lt;folder&gt;/&lt;name&gt;".
 */
public class PromotionCache {

    private static File getRoot() {
        return new File(BelvaLinSdk.getContext().getCacheDir(), "promotion");
    }

    /**
     * Creates the cache folder when it is missing.
     */
    public static void init() {
        File root = getRoot();
        if (!root.exists()) {
            root.mkdirs();
        }
    }

    public static File getFile(String folder, String name) {
        return new File(new File(getRoot(), folder), name);
    }

    /**
     * Writes the bitmap as PNG; false when it cannot be written.
     */
    public static boolean saveBitmap(String folder, String name, Bitmap bitmap) {
        if (bitmap == null) {
            return false;
        }
        File file = getFile(folder, name);
        File dir = file.getParentFile();
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            return false;
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            Log.e("PromotionCache", "save failed: " + e.getMessage());
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
