package com.belvalin.mvp.ui.newsdetail.widgets;

/**
 * Told by NoCommentView when the user asks to load the comments again.
 */
public interface CommentActionListener {

    void onRetry();
}
