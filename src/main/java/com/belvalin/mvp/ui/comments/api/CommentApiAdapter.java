/*
 * Implements the comment library's CommentCallback by forwarding each overload to CommentFetcher.
 * The overloads differ only in their parameter types, chiefly the listener type, so the one chosen
 * depends on the arguments a caller passes. Some calls rebuild a NewsItem from the draft with
 * CommentMapper while others pass the draft through. The like and unlike calls adapt a
 * BooleanCallback to a ResultListener.
 */
package com.belvalin.mvp.ui.comments.api;

import android.content.Context;

import com.brivotec.comment.CommentDraft;
import com.brivotec.comment.callback2.CommentActionListener;
import com.brivotec.comment.callback2.CommentClickListener;
import com.brivotec.comment.callback2.CommentsLoadListener;
import com.brivotec.comment.callback2.ResultListener;
import com.brivotec.comment.repository.CommentCallback;
import com.belvalin.callback.BooleanCallback;
import com.belvalin.mvp.ui.comments.CommentMapper;
import com.belvalin.net.ApiResult;
import com.belvalin.comment.request.CommentFetcher;
import com.belvalin.net3.VolleyClient;

public class CommentApiAdapter implements CommentCallback {
    private CommentFetcher commentApi;

    public CommentApiAdapter(Context context) {
        this.commentApi = new CommentFetcher();
        // The shared Volley client is set up with the context here, before any request this
        // adapter makes.
        VolleyClient.getInstance().initDefault(context);
    }

    @Override
    public void onCommentAction(CommentDraft comment, CommentsLoadListener loadListener) {
        // The draft is turned into a NewsItem, the form loadArticleComments takes.
        commentApi.loadArticleComments(CommentMapper.toNewsItem(comment), loadListener);
    }

    @Override
    public void onCommentAction(CommentDraft comment, String tag, CommentClickListener commentClickListener) {
        commentApi.loadCommentsWithTag(comment, tag, commentClickListener);
    }

    @Override
    public void onCommentAction(CommentDraft comment, String currentUrl, CommentsLoadListener commentsLoadListener) {
        commentApi.loadCommentsForItem(CommentMapper.toNewsItem(comment), currentUrl, commentsLoadListener);
    }

    @Override
    public void onCommentAction(final CommentDraft comment, final String url, final ResultListener resultListener) {
        commentApi.likeComment(CommentMapper.toNewsItem(comment), url, new BooleanCallback() {
            @Override
            public void onResponse(ApiResult result, Boolean response) {
                // A null listener means the outcome is ignored. Only a Boolean true counts as
                // success; false or null goes to onError with the ApiResult's code and message.
                if (resultListener != null) {
                    if (response == null || !response) {
                        resultListener.onError(result.code, result.message);
                    } else {
                        resultListener.onComplete();
                    }
                }
            }
        });
    }

    @Override
    public void onCommentAction(final CommentDraft comment, final String url, String tag, final CommentClickListener commentClickListener) {
        commentApi.loadReplies(comment, url, tag, commentClickListener);
    }

    @Override
    public void onCommentAction(CommentDraft comment, boolean withAudio, CommentActionListener actionListener) {
        // The boolean overload of onCommentAction maps to submitCommentNoReply, whereas
        // onCommentUpdate with the same arguments maps to submitComment.
        commentApi.submitCommentNoReply(comment, withAudio, actionListener);
    }

    @Override
    public void onCommentUpdate(CommentDraft comment, boolean withAudio, CommentActionListener actionListener) {
        commentApi.submitComment(comment, withAudio, actionListener);
    }

    @Override
    public void onCommentUpdate(CommentDraft comment, String replyUrl, CommentsLoadListener commentsLoadListener) {
        commentApi.loadCommentsByUrl(comment, replyUrl, commentsLoadListener);
    }

    @Override
    public void onCommentUpdate(final CommentDraft comment, final String replyUrl, final ResultListener resultListener) {
        commentApi.unlikeComment(CommentMapper.toNewsItem(comment), replyUrl, new BooleanCallback() {
            @Override
            public void onResponse(ApiResult result, Boolean response) {
                // The outcome mapping matches the like call: true completes, and anything else
                // reports the ApiResult's error.
                if (resultListener != null) {
                    if (response == null || !response) {
                        resultListener.onError(result.code, result.message);
                    } else {
                        resultListener.onComplete();
                    }
                }
            }
        });
    }
}
