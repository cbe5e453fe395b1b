/*
 * Static helpers that build comment endpoint URLs and request-parameter maps from a draft or news
 * item. buildCommentUrl produces apiV5Url + "articles/{topicId}/{ownerId}/comments/" with an
 * optional "{replyId}/". appendQuery then adds source, category and refresh_id from the draft
 * extras. For example, topicId "t", ownerId "o" and replyId "r" give
 * ".../articles/t/o/comments/r/?" followed by the query.
 */
package com.belvalin.comment.request;

import android.text.TextUtils;

import com.brivotec.comment.CommentDraft;
import com.belvalin.beans.NewsItem;
import com.belvalin.hostconfig.ApiHosts;

import java.util.HashMap;
import java.util.Map;

class CommentUrls {

    static String buildCommentUrl(CommentDraft commentDraft, String replyId) {
        StringBuilder builder = new StringBuilder(ApiHosts.apiV5Url);
        builder.append("articles");
        builder.append("/").append(commentDraft.topicId).append("/").append(commentDraft.ownerId);
        builder.append("/");
        builder.append("comments");

        builder.append("/");
        if (!TextUtils.isEmpty(replyId)) {
            builder.append(replyId).append("/");
        }
        String url = builder.toString();
        return appendQuery(url, commentDraft);
    }

    /**
     * 带上评论相关参数
     */
    static String appendQuery(String url, CommentDraft commentDraft) {
        StringBuilder builder = new StringBuilder(url);
        // A "?" is added only if absent, so a URL already ending in "?type=audio&" keeps its
        // query.
        if (!url.contains("?")) {
            builder.append("?");
        }
        String source = commentDraft.extras.getString("source");
        if (!TextUtils.isEmpty(source)) {
            // Written without a leading "&" because it directly follows the "?" or the trailing
            // "&" of the base URL. Later keys are prefixed with "&".
            builder.append("from_source").append("=").append(source);
        }
        String category = commentDraft.extras.getString("category");
        if (!TextUtils.isEmpty(category)) {
            builder.append("&").append("from_category").append("=").append(category);
        }
        String refreshid = commentDraft.extras.getString("refresh_id");
        if (!TextUtils.isEmpty(refreshid)) {
            builder.append("&").append("refresh_id").append("=").append(refreshid);
        }

        return builder.toString();
    }

    /**
     * 请求评论时候带的参数。
     */
    static Map<String, String> buildCommentParams(NewsItem newsItem) {
        Map<String, String> params = new HashMap<>();

        if (!TextUtils.isEmpty(newsItem.source)) {
            params.put("from_category", newsItem.source);
        }
        params.put("from_source", newsItem.getNewsSource());
        if (!TextUtils.isEmpty(newsItem.videoTitle)) {
            params.put("refresh_id", newsItem.videoTitle);
        }
        return params;
    }

    /**
     * Returns null when no read tag is given.
     */
    static Map<String, String> buildReadTagParams(String readTag) {
        // The page size is fixed at "10" whenever a read tag is given.
        Map<String, String> params = null;
        if (!TextUtils.isEmpty(readTag)) {
            params = new HashMap<String, String>();
            params.put("read_tag", readTag);
            params.put("count", "10");
        }
        return params;
    }
}
