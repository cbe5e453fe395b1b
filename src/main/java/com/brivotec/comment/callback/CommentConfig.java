package com.brivotec.comment.callback;

import android.widget.ImageView;

/**
 * How the comment screens load pictures: comment images and user avatars, each with a
 * placeholder resource shown until the picture is there.
 */
public interface CommentConfig {
    void loadImage(String url, int placeholder, ImageView imageView);

    void loadAvatar(String url, int placeholder, ImageView imageView);
}
