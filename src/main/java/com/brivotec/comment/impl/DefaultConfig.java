package com.brivotec.comment.impl;

import android.widget.ImageView;

import com.brivotec.comment.callback.CommentConfig;

/**
 * Fallback used when the app sets no config: without an image loader it shows only the
 * placeholder.
 */
public class DefaultConfig implements CommentConfig {

    public static final DefaultConfig INSTANCE = new DefaultConfig();

    private DefaultConfig() {
    }

    public static DefaultConfig getInstance() {
        return INSTANCE;
    }

    @Override
    public void loadImage(String url, int placeholder, ImageView imageView) {
        if (imageView != null && placeholder != 0) {
            imageView.setImageResource(placeholder);
        }
    }

    @Override
    public void loadAvatar(String url, int placeholder, ImageView imageView) {
        loadImage(url, placeholder, imageView);
    }
}
