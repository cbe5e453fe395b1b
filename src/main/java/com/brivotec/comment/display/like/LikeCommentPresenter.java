/*
 * Likes or unlikes a comment optimistically. The local comment changes first and the request then
 * goes through CommentCallback; on error the change is undone, any message is shown as a toast and
 * the view is refreshed.
 */
package com.brivotec.comment.display.like;

import android.text.TextUtils;
import android.util.Log;

import com.brivotec.comment.Comment;
import com.brivotec.comment.CommentDraft;
import com.brivotec.comment.callback2.ResultListener;
import com.brivotec.comment.display.view.LikeView;
import com.brivotec.comment.repository.CommentCallback;
import com.brivotec.utils.ToastUtils;
import com.simple.mvp.BasePresenter;

class LikeCommentPresenter extends BasePresenter<LikeView> {
    private final CommentCallback commentApi;

    public LikeCommentPresenter(CommentCallback commentApi) {
        this.commentApi = commentApi;
    }

    /**
     * Flips the flag and moves likeCount with it: deleted false with count 3 becomes true with 4,
     * and a second call restores false and 3.
     */
    private void toggleLikeState(Comment comment) {
        comment.deleted = !comment.deleted;
        comment.likeCount = comment.deleted ? comment.likeCount + 1 : comment.likeCount - 1;
    }

    void likeComment(CommentDraft draft, final Comment comment) {
        Log.e("", "### like comment feed : " + draft + ", comment : " + comment);
        // A missing API, draft or comment leaves the comment unchanged.
        if (commentApi == null || null == draft || null == comment) {
            return;
        }

        toggleLikeState(comment);

        commentApi.onCommentAction(draft, comment.id, new ResultListener() {
            @Override
            public void onComplete() {
                if (isAttached()) {
                    getView().refresh();
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                // Calling the same toggle again reverts the optimistic change made before the
                // request.
                toggleLikeState(comment);
                if (isAttached()) {
                    if (getContext() != null && !TextUtils.isEmpty(errorMessage)) {
                        ToastUtils.show(getContext(), errorMessage);
                    }
                    getView().refresh();
                }
            }
        });
    }

}
