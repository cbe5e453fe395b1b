/*
 * Turns JSON arrays of comments into Comment lists through one shared CommentParser, stamping each
 * comment with the given parent id.
 */
package com.brivotec.comment.parser;

import com.brivotec.comment.Comment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommentListParser {
    public static final CommentListParser INSTANCE = new CommentListParser();
    private static CommentParser commentParser = new CommentParser();

    private CommentListParser() {
    }

    public static CommentListParser getInstance() {
        return INSTANCE;
    }

    /**
     * A null array gives an empty ArrayList; otherwise the list keeps the array's order.
     */
    protected List<Comment> parseComments(String parentId, JSONArray commentArray) {
        List<Comment> commentFeeds = new ArrayList<>();
        if (commentArray != null) {
            for (int i = 0; i < commentArray.length(); ++i) {
                JSONObject commentFeedRaw = commentArray.optJSONObject(i);
                Comment commentFeed = commentParser.parseComment(commentFeedRaw);
                // Overrides whatever parentId the element parser set, so comments parsed here
                // inherit the caller's id.
                commentFeed.parentId = parentId;
                commentFeeds.add(commentFeed);
            }
        }
        return commentFeeds;
    }

    /**
     * A null object gives an immutable empty list, while a missing or non-array key gives an empty
     * ArrayList through parseComments.
     */
    public List<Comment> parseCommentsField(String parentId, JSONObject rawData, String key) {
        if (rawData != null) {
            JSONArray commentArray = rawData.optJSONArray(key);
            return parseComments(parentId, commentArray);
        }
        return Collections.emptyList();
    }
}
