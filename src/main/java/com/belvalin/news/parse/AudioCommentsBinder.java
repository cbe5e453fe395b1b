package com.belvalin.news.parse;

import com.brivotec.comment.Comment;
import com.belvalin.beans.NewsItem;

/**
 * Ties an item's audio comments to the item: each comment gets the item url as its parentId,
 * which is the feed id they are stored and played under.
 */
public final class AudioCommentsBinder {

    private AudioCommentsBinder() {
    }

    /**
     * Does nothing for a null item or an item without comments.
     */
    public static void bind(NewsItem news) {
        if (news == null || news.comments == null) {
            return;
        }
        for (Comment comment : news.comments) {
            comment.parentId = news.url;
        }
    }
}
