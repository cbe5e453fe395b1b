/*
 * Contract for loading the image named by a key into an ImageView, given an int placeholder.
 */
package com.brivotec.comment.callback;

import android.widget.ImageView;

public interface ImageLoader2 {

    void load(String key, int placeholder, ImageView imageView);

}
