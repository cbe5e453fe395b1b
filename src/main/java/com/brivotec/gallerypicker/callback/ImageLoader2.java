/*
 * Lets the gallery adapters fill image views, either by loading a path or by handing back a bitmap
 * at once.
 */
package com.brivotec.gallerypicker.callback;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * 图片加载
 */
public interface ImageLoader2 {

    void load(String path, ImageView imageView);

    //file://img.path
    Bitmap fetchBitmap(String path, ImageView imageView);
}
