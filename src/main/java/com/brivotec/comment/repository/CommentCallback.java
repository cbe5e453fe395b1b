/*
 * Callback contract for comment actions and updates. Each method takes the CommentDraft together
 * with an item id, text, a parent id or a second-level flag, and reports back through a listener.
 * The overloads differ by listener type, and the String argument means an item id, content or a
 * parent id depending on the overload.
 */
package com.brivotec.comment.repository;

import com.brivotec.comment.CommentDraft;
import com.brivotec.comment.callback2.CommentActionListener;
import com.brivotec.comment.callback2.CommentClickListener;
import com.brivotec.comment.callback2.CommentsLoadListener;
import com.brivotec.comment.callback2.ResultListener;

/**
 * 评论事件回调
 *
 */
public interface CommentCallback {
    void onCommentAction(CommentDraft commentDraft, CommentsLoadListener listener);

    void onCommentAction(CommentDraft commentDraft, String itemId, CommentClickListener listener);

    void onCommentAction(CommentDraft commentDraft, String itemId, CommentsLoadListener listener);

    void onCommentAction(CommentDraft commentDraft, String content, ResultListener listener);

    void onCommentAction(CommentDraft commentDraft, String content, String parentId, CommentClickListener listener);

    void onCommentAction(CommentDraft commentDraft, boolean isSecondLv, CommentActionListener listener);

    void onCommentUpdate(CommentDraft commentDraft, String itemId, CommentsLoadListener listener);

    void onCommentUpdate(CommentDraft commentDraft, String itemId, ResultListener listener);

    void onCommentUpdate(CommentDraft commentDraft, boolean isSecondLv, CommentActionListener listener);
}
