package com.brivotec.comment.event;

import com.brivotec.comment.Comment;

/**
 * Hold a comment object, the content is mutable.
 */
public class MutableItemHolder {

    /**
     * Public and non-final so holders can swap in another comment later.
     */
    public Comment item;

    public MutableItemHolder(Comment item) {
        this.item = item;
    }

}
