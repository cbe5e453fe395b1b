package com.belvalin.mvp.ui.newsdetail.widgets;

import android.view.View;

/**
 * A tap on NoCommentView's offline message: loading shows and the listener loads again.
 */
class RetryClickListener implements View.OnClickListener {

    private final NoCommentView view;

    RetryClickListener(NoCommentView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        view.showLoading();
        if (view.commentActionListener != null) {
            view.commentActionListener.onRetry();
        }
    }
}
