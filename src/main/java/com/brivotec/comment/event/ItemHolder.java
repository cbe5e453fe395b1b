/*
 * Carries one Comment in a final public field that only the constructor sets.
 */
package com.brivotec.comment.event;

import com.brivotec.comment.Comment;

/**
 * Hold a comment object.
 */
public class ItemHolder {

    public final Comment item;

    public ItemHolder(Comment item) {
        this.item = item;
    }

}
