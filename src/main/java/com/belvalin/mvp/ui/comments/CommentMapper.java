/*
 * Converts between a NewsItem and the CommentDraft used by the comment screens, carrying category,
 * source, refresh id and comment count as draft extras.
 */
package com.belvalin.mvp.ui.comments;

import android.text.TextUtils;

import com.brivotec.comment.CommentDraft;
import com.belvalin.beans.NewsItem;

public class CommentMapper {
    public static CommentDraft toComment(NewsItem newsItem) {
        CommentDraft comment = null;
        // A null NewsItem yields a null draft.
        if (newsItem != null) {
            comment = CommentDraft.create(newsItem.url, newsItem.contentType);

            String newsSource = newsItem.getNewsSource();
            String category = newsItem.source;

            // When the item has no category of its own, both category and source are taken from
            // its extras, replacing the value from getNewsSource.
            if (TextUtils.isEmpty(category)) {
                newsSource = newsItem.extras.getString("from_source");
                category = newsItem.extras.getString("from_category");
            }

            comment.putExtraString("category", category);
            comment.putExtraString("source", newsSource);
            comment.putExtraString("refresh_id", newsItem.videoTitle);
            comment.putExtraInt("comment_count", newsItem.version);
        }

        return comment;
    }

    public static NewsItem toNewsItem(CommentDraft comment) {
        NewsItem newsItem = NewsItem.create();
        // A null draft still yields an empty NewsItem, so callers always get an object back.
        if (comment != null) {
            newsItem.url = comment.ownerId;
            newsItem.contentType = comment.topicId;
            newsItem.source = comment.extras.getString("category");
            newsItem.setNewsSource(comment.extras.getString("source"));
            newsItem.version = comment.extras.getInt("comment_count");
            newsItem.videoTitle = comment.extras.getString("refresh_id");
        }

        return newsItem;
    }
}
