/*
 * Links a comment to its news item, carrying selection state and a type code.
 */
package com.belvalin.beans;

import com.brivotec.comment.Comment;

public class CommentItem {

    public String name;
    public NewsItem newsItem;
    public Comment comment;
    public String id;
    public boolean selected = false;
    public int type;

    /**
     * False when no comment is attached, so it never dereferences a null comment.
     */
    public boolean hasAudioComment() {
        return this.comment != null && this.comment.isAudio();
    }
}
