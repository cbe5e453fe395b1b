package com.belvalin.mvp.ui.newsdetail.presenter;

import android.view.View;

/**
 * A tap on the comment tip hides it.
 */
class CommentTipClickListener implements View.OnClickListener {

    private final DetailTipPresenter presenter;

    CommentTipClickListener(DetailTipPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onClick(View v) {
        presenter.hideCommentTip();
    }
}
