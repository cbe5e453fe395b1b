/*
 * Maps one comment JSON object, with its author, replied-to user and nested replies, onto a
 * Comment. parseComment builds audio or text content and copies the remaining fields by key. It
 * hands reply_comments to CommentListParser, which calls back into the one-argument parseComment
 * for each reply.
 */
package com.brivotec.comment.parser;

import android.text.TextUtils;

import com.brivotec.comment.Comment;
import com.brivotec.comment.content.AudioContent;
import com.belvalin.facebook.User;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommentParser {
    /**
     * Returns null for a missing object; a missing id gives "", and a missing avatar leaves
     * portraitUrl unset.
     */
    private User parseUser(JSONObject userInfo) {
        if (userInfo == null) {
            return null;
        }

        User user = new User();
        user.id = userInfo.optString("id");
        String name = "";
        // A JSON null or missing name becomes "", and any other name is trimmed.
        if (!userInfo.isNull("name")) {
            name = userInfo.optString("name", "");
            name = name.trim();
        }

        user.name = name;
        JSONObject portrait = userInfo.optJSONObject("avatar");
        if (portrait != null) {
            user.portraitUrl = portrait.optString("origin", "");
        }
        return user;
    }

    public Comment parseComment(final String parentId, final JSONObject commentFeedRaw) {
        String id = commentFeedRaw.optString("id");
        String type = commentFeedRaw.optString("type", "");
        boolean isAudio = "audio".equalsIgnoreCase(type);
        User user = parseUser(commentFeedRaw.optJSONObject("user"));
        Comment commentFeed;

        // Audio needs both type "audio" (any case) and an "audio" object; otherwise the comment is
        // parsed as text.
        if (isAudio && commentFeedRaw.optJSONObject("audio") != null) {
            JSONObject audioRaw = commentFeedRaw.optJSONObject("audio");
            AudioContent audio = new AudioContent(audioRaw.optString("url"),
                    audioRaw.optInt("duration"), audioRaw.optString("format"));
            commentFeed = new Comment(audio, user);
            // The audio constructor takes no id, so the id is set afterwards.
            commentFeed.id = id;
        } else {
            String content = commentFeedRaw.optString("content");
            content = TextUtils.isEmpty(content) ? "" : content;
            // Text content is trimmed, so content made only of whitespace ends up empty.
            content = content.trim();
            commentFeed = new Comment(id, content, user);
        }
        commentFeed.title = commentFeedRaw.optString("create_at");
        commentFeed.deleted = commentFeedRaw.optBoolean("liked", false);//代表评论喜欢用户
        commentFeed.likeCount = commentFeedRaw.optInt("like_count", 0);
        commentFeed.location = commentFeedRaw.optString("parent_comment_id");
        commentFeed.commentType = commentFeedRaw.optInt("reply_comments_count");
        JSONArray replyComments = commentFeedRaw.optJSONArray("reply_comments");
        // replies is assigned only for a non-empty array; otherwise the Comment keeps whatever its
        // constructor gave.
        if (replyComments != null && replyComments.length() > 0) {
            // Replies get this call's parentId, but each reply is parsed with the one-argument
            // overload, so replies nested one level deeper get "".
            commentFeed.replies = CommentListParser.getInstance().parseComments(parentId, replyComments);
        }
        commentFeed.targetUser = parseUser(commentFeedRaw.optJSONObject("replied_user_info"));
        // An empty parentId leaves the field as the constructor set it, which is the case for
        // every call through the one-argument overload.
        if (!TextUtils.isEmpty(parentId)) {
            commentFeed.parentId = parentId;
        }
        commentFeed.tag = commentFeedRaw.optString("reply_comment_id", "");//回复评论Id
        return commentFeed;
    }

    /**
     * Parses with an empty parent id; CommentListParser sets parentId itself afterwards.
     */
    public Comment parseComment(JSONObject commentFeedRaw) {
        return parseComment("", commentFeedRaw);
    }


}
