package com.brivotec.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

public class BitmapUtils {
    /**
     * Null when the path is empty or the file cannot be decoded.
     */
    public static Bitmap decodeFile(String path) {
        return decodeBitmap(path, 1);
    }

    /**
     * Decodes with the given sample size, e.g. 4 gives a quarter of the width and height.
     */
    public static Bitmap decodeBitmap(String path, int inSampleSize) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = Math.max(1, inSampleSize);
        try {
            return BitmapFactory.decodeFile(path, options);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            return null;
        }
    }
}
