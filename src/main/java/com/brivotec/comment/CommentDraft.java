/*
 * Holds a comment being composed: owner and topic ids fixed at creation, anonymity, category,
 * parent and reply comments, and an extras bundle. Setters return this so calls chain after
 * create. copy duplicates the draft deeply by copying parent and reply through Comment.copy and
 * carrying over the extras entries.
 */
package com.brivotec.comment;

import android.os.Bundle;

public class CommentDraft implements Cloneable {


    public final String ownerId;

    public final String topicId;

    public boolean anonymous = false;

    private Comment parent;

    private Comment reply;

    public String category;

    @SuppressWarnings("WeakerAccess")
    public final Bundle extras = new Bundle();

    private CommentDraft(String ownerId, String topicId) {
        this.ownerId = ownerId;
        this.topicId = topicId;
    }

    /**
     * 创建草稿.
     */
    public static CommentDraft create(String ownerId, String topicId) {
        return new CommentDraft(ownerId, topicId);
    }

    public CommentDraft putExtraInt(String key, int value) {
        extras.putInt(key, value);

        return this;
    }

    public CommentDraft putExtraString(String key, String value) {
        extras.putString(key, value);

        return this;
    }

    public CommentDraft setParent(Comment parent) {
        this.parent = parent;

        return this;
    }

    public Comment getParent() {
        return parent;
    }

    public CommentDraft setReply(Comment reply) {
        this.reply = reply;

        return this;
    }

    public Comment getReply() {
        return reply;
    }

    public CommentDraft copy() {
        CommentDraft copy = new CommentDraft(this.ownerId, this.topicId);
        copy.category = this.category;
        if (this.parent != null) {
            // Parent and reply are fresh Comment copies, so editing them in the copy leaves this
            // draft untouched.
            copy.parent = this.parent.copy();
        }
        if (this.reply != null) {
            copy.reply = this.reply.copy();
        }
        if (this.extras != null) {
            // putAll copies entries one level deep; mutable values stored in the bundle are shared
            // between both drafts.
            copy.extras.putAll(this.extras);
        }
        copy.anonymous = this.anonymous;

        return copy;
    }

    @Override
    public Object clone() {
        return copy();
    }
}
