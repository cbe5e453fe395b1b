/*
 * Lazily decodes three placeholder drawables into a shared SparseArray keyed 0 to 2 and hands one
 * out for any integer key by taking the key modulo the cache size. recycleAll frees and clears
 * them, and the next getBitmap decodes them again.
 */
package com.belvalin.support;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.SparseArray;

import com.belvalin.app.BelvaLinApp;
import com.belvalin.R;

public final class BitmapCache {

    private static final SparseArray<Bitmap> bitmapCache = new SparseArray<>();
    /**
     * Shared options set to RGB_565 on first load and returned by getDecodeOptions, so changes
     * made by callers affect later decodes here.
     */
    private static BitmapFactory.Options decodeOptions = new BitmapFactory.Options();

    public static Bitmap getBitmap(int key) {
        ensureLoaded();
        // Spreads keys over the three entries: key 7 gives 7 % 3 = 1, the second drawable. A
        // negative key gives a negative index.
        return bitmapCache.valueAt(key % bitmapCache.size());
    }

    public static void ensureLoaded() {
        if (bitmapCache.size() == 0) {
            decodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;
            for (int i = 0; i < 3; i++) {
                int resId;
                switch (i) {
                    case 1:
                        resId = R.drawable.imageloading_color_2;
                        break;
                    case 2:
                        resId = R.drawable.imageloading_color_3;
                        break;
                    case 0:
                    default:
                        resId = R.drawable.imageloading_color_1;
                }
                Bitmap b = BitmapFactory.decodeResource(BelvaLinApp.getInstance().getResources(), resId, decodeOptions);
                bitmapCache.put(i, b);
            }
        }
    }

    public static void recycleAll() {
        try {
            for (int i = 0; i < bitmapCache.size(); i++) {
                // get(i) lines up with the index here because the keys are exactly 0, 1 and 2.
                Bitmap b = bitmapCache.get(i);
                if (b != null && !b.isRecycled()) {
                    b.recycle();
                }
            }
            bitmapCache.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static BitmapFactory.Options getDecodeOptions() {
        return decodeOptions;
    }
}
