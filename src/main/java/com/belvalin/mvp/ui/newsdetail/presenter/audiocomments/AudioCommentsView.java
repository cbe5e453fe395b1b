/*
 * Receives the total count and the loaded comments from AudioCommentsPresenter.
 */
package com.belvalin.mvp.ui.newsdetail.presenter.audiocomments;

import com.brivotec.comment.Comment;
import com.simple.mvp.BaseView;

import java.util.List;

public interface AudioCommentsView extends BaseView {
    void onFetchedAudioComments(int total, List<Comment> list);
}
