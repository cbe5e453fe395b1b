/*
 * Models one comment with author, optional target user, text or audio content, counters, flags, an
 * extras bundle and a nested reply list. copy builds a deep copy: users are copied field by field,
 * content is cloned, replies are copied recursively and extras entries are carried over; clone
 * delegates to it. Equality and hashing use only id. generatePostingId stores the id in extras as
 * well, so two copies of a locally created comment can later be matched through isSamePosting.
 */
package com.brivotec.comment;

import android.os.Bundle;
import android.text.TextUtils;

import com.brivotec.comment.content.AudioContent;
import com.brivotec.comment.content.CommentContent;
import com.brivotec.comment.content.TextContent;
import com.belvalin.facebook.User;

import java.util.ArrayList;
import java.util.List;

public class Comment implements Cloneable {

    public String title = "";

    // Comment 的 id
    public String id;

    public User author;

    public User targetUser = new User();

    protected CommentContent content;

    public String parentId;

    public int likeCount;

    public boolean liked;

    public String tag = "";

    public String location = "";

    public boolean deleted;

    public int commentType;

    //  当前的评论的回复列表
    public List<Comment> replies;

    /**
     * Final and carried across copy by putAll, so the posting id survives copying.
     */
    public final Bundle extras = new Bundle();

    private static final String EXTRA_POSTING_ID = "posting_id";

    /**
     * Gives an empty id, empty text content and a blank author.
     */
    public Comment() {
        this("", "", new User());
    }

    public Comment(String content) {
        this("", content, new User());
    }

    public Comment(String id, String content, User user) {
        this.id = id;
        this.content = new TextContent(content);
        this.author = user;
    }

    /**
     * id stays null here, so any two comments built this way are equal and hash to 0.
     */
    public Comment(CommentContent postingDraftContent, User author) {
        this.content = postingDraftContent;
        this.author = author;
    }

    /**
     * Copies nine fields one by one; any User field not listed stays at its default in the copy.
     */
    private static User copyUser(User user) {
        User newUser = new User();
        newUser.name = user.name;
        newUser.id = user.id;
        newUser.portraitUrl = user.portraitUrl;
        newUser.gender = user.gender;
        newUser.level = user.level;
        newUser.source = user.source;
        newUser.isVerified = user.isVerified;
        newUser.status = user.status;
        newUser.token = user.token;
        return newUser;
    }

    /**
     * Always returns a new list, so copying a comment whose replies are null yields an empty list
     * that insertReply can then add to.
     */
    private static List<Comment> copyReplies(List<Comment> replies) {
        List<Comment> newReplies = new ArrayList<>();
        if (replies != null && replies.size() > 0) {
            for (Comment reply : replies) {
                newReplies.add(reply.copy());
            }
        }

        return newReplies;
    }

    public boolean isAudio() {
        return content != null && content instanceof AudioContent;
    }

    public String getType() {
        return isAudio() ? "audio" : "text";
    }

    private String getPostingId() {
        return extras.getString(EXTRA_POSTING_ID);
    }

    public boolean isSamePosting(Comment postingComment) {
        String postingId = getPostingId();
        // An empty or missing posting id on this side never matches; once it has one, the argument
        // is dereferenced and compared ignoring case.
        return !TextUtils.isEmpty(postingId) && postingId.equalsIgnoreCase(postingComment.getPostingId());
    }

    public boolean hasTargetUser() {
        return targetUser != null && !TextUtils.isEmpty(targetUser.name);
    }

    public String getAuthorId() {
        return author != null ? author.id : "";
    }

    public Comment copy() {
        Comment comment = new Comment();
        comment.parentId = parentId;
        comment.likeCount = likeCount;
        comment.liked = liked;
        comment.deleted = deleted;
        comment.targetUser = targetUser != null ? copyUser(targetUser) : null;
        comment.title = title;
        comment.commentType = commentType;
        comment.replies = copyReplies(replies);
        comment.author = author != null ? copyUser(author) : null;
        // With null content the copy keeps the empty TextContent from the no-arg constructor.
        if (content != null) {
            comment.content = (CommentContent) content.clone();
        }
        comment.id = id;
        comment.location = location;
        comment.tag = tag;
        comment.extras.putAll(extras);

        return comment;
    }

    @Override
    public Object clone() {
        return copy();
    }

    public void generatePostingId() {
        // Example: an audio comment created at millisecond value T gets id "audio-T", which is
        // also stored as its posting id.
        id = getType() + "-" + System.currentTimeMillis();
        extras.putString(EXTRA_POSTING_ID, id);
    }

    public boolean isAudioPosting() {
        // True only for audio content whose id starts with "audio", as generatePostingId produces;
        // other ids fail.
        return !TextUtils.isEmpty(id) && id.startsWith(getType()) && "audio".equalsIgnoreCase(getType());
    }

    @Override
    public String toString() {
        return "MrcdComment{" +
                "id='" + id + '\'' +
                ", mContent=" + content +
                ", extra=" + extras +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        Comment comment = (Comment) o;

        // Only id is compared, so two comments with the same id but different content are equal;
        // the contains check in insertReply depends on this.
        return id != null ? id.equals(comment.id) : comment.id == null;
    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }

    public String getText() {
        if (content instanceof TextContent) {
            return ((TextContent) content).text;
        }
        return "";
    }

    @SuppressWarnings("unchecked")
    public <T extends CommentContent> T getContent() {
        // Unchecked cast, so a wrong target type surfaces as ClassCastException where the caller
        // assigns the result.
        return (T) content;
    }

    public void setContent(CommentContent content) {
        this.content = content;
    }

    public void insertReply(int index, Comment reply) {
        // Nothing is added when the list is null, when a reply with the same id is present, or
        // when the reply has this comment's own id.
        if (replies == null || replies.contains(reply) || reply.equals(this)) {
            return;
        }

        // Out-of-range indexes, including -1 from addReply, append; e.g. index 5 on a 3-item list
        // lands at position 3.
        if (index >= 0 && index < replies.size()) {
            replies.add(index, reply);
        } else {
            replies.add(reply);
        }
    }

    public void addReply(Comment r) {
        insertReply(-1, r);
    }
}
