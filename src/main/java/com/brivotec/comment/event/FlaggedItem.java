/*
 * Pairs a Comment with a boolean selected flag, both set once by the constructor.
 */
package com.brivotec.comment.event;

import com.brivotec.comment.Comment;

public class FlaggedItem {

    public final Comment item;
    public final boolean selected;

    public FlaggedItem(Comment item, boolean selected) {
        this.item = item;
        this.selected = selected;
    }

}
