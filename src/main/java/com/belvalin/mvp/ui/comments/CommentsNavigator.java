/*
 * Opens the comments list for a news item, building the draft with CommentMapper; open uses normal
 * mode and no reply.
 */
package com.belvalin.mvp.ui.comments;

import android.content.Context;

import com.brivotec.comment.Comment;
import com.brivotec.comment.CommentDraft;
import com.brivotec.comment.ui.CommentsListActivity;
import com.belvalin.beans.NewsItem;

public class CommentsNavigator {
    public static void open(Context context, NewsItem newsItem) {
        openWithFlag(context, newsItem, false);
    }

    private static void openWithConfig(Context context, NewsItem newsItem, Comment reply, boolean isEditMode) {
        // newsItem must not be null, since the mapper then returns null and setReply is called on
        // that result.
        CommentDraft draft = CommentMapper.toComment(newsItem);

        CommentsListActivity.start(context, draft.setReply(reply), isEditMode);
    }

    public static void openWithFlag(Context context, NewsItem newsItem, boolean isEditMode) {
        openWithConfig(context, newsItem, null, isEditMode);
    }
}
