/*
 * Loads comments for a news item through CommentFetcher and hands them to the attached
 * AudioCommentsView. A request is sent only for a non-null item whose comments collection is not
 * empty. When the listener fires, each returned comment gets the item's url as its parentId before
 * the view sees the list. If the view has detached by then, the result is dropped.
 */
package com.belvalin.mvp.ui.newsdetail.presenter.audiocomments;

import com.brivotec.comment.Comment;
import com.brivotec.comment.callback2.CommentsLoadListener;
import com.brivotec.utils.CollectionUtils;
import com.belvalin.beans.NewsItem;
import com.belvalin.comment.request.CommentFetcher;
import com.belvalin.mvp.ui.comments.CommentMapper;
import com.simple.mvp.BasePresenter;

import java.util.List;

public class AudioCommentsPresenter extends BasePresenter<AudioCommentsView> {
    private CommentFetcher commentApi = new CommentFetcher();

    private void setCommentsSource(List<Comment> comments, String itemUrl) {
        if (comments != null) {
            for (Comment comment : comments) {
                // Overwrites any earlier parentId. A null list is skipped here but is still passed
                // on to the view unchanged.
                comment.parentId = itemUrl;
            }
        }
    }

    public void loadAudioComments(final NewsItem item) {
        if (item != null && CollectionUtils.isNotEmpty(item.comments)) {
            commentApi.loadCommentsByUrl(CommentMapper.toComment(item), "", new CommentsLoadListener() {
                @Override
                public void onCommentsLoaded(int total, List<Comment> list) {
                    if (AudioCommentsPresenter.this.isAttached()) {
                        setCommentsSource(list, item.url);
                        AudioCommentsPresenter.this.getView().onFetchedAudioComments(total, list);
                    }
                }
            });
        }
    }
}
