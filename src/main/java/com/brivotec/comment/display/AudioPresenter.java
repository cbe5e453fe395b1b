/*
 * Fetches the next page of comments for the audio strip. create() wires the SDK repository and the
 * draft; loadComments passes the given comment's id to the repository, and when the listener fires
 * it hands the page to CommentListView.setComments only if the view is still attached. A null
 * comment sends no request.
 */
package com.brivotec.comment.display;

import com.brivotec.comment.Comment;
import com.brivotec.comment.CommentDraft;
import com.brivotec.comment.CommentSDK;
import com.brivotec.comment.callback2.CommentsLoadListener;
import com.brivotec.comment.display.view.CommentListView;
import com.brivotec.comment.repository.CommentCallback;
import com.simple.mvp.BasePresenter;

import java.util.List;

class AudioPresenter extends BasePresenter<CommentListView> {

    private final CommentCallback api;

    private final CommentDraft commentSession;

    AudioPresenter(CommentCallback api, CommentDraft session) {
        super();
        this.api = api;
        this.commentSession = session;
    }

    public static AudioPresenter create(CommentDraft session) {
        return new AudioPresenter(CommentSDK.getInstance().getRepository(), session);
    }

    void loadComments(final Comment comment) {
        if (comment == null) return;
        api.onCommentUpdate(commentSession, comment.id, new CommentsLoadListener() {
            @Override
            public void onCommentsLoaded(int commentNum, List<Comment> comments) {
                if (isAttached()) {
                    getView().setComments(comments);
                }
            }
        });
    }
}
