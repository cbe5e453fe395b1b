/*
 * Carries a CommentDraft host; the constructor is package-private, so code in other packages
 * builds instances through create.
 */
package com.brivotec.comment.event;

import com.brivotec.comment.CommentDraft;

public class Starter {

    public final CommentDraft host;

    Starter(CommentDraft host) {
        this.host = host;
    }

    public static Starter create(CommentDraft host) {
        return new Starter(host);
    }

}
