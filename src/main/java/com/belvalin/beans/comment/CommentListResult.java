package com.belvalin.beans.comment;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of an article's comments, its hot comments and the article's total comment count.
 */
public class CommentListResult {

    /**
     * No comments; shown when nothing could be loaded.
     */
    public static final CommentListResult EMPTY = new CommentListResult();

    public List<Comment> hotComments = new ArrayList<>();
    public List<Comment> comments = new ArrayList<>();
    public int totalCount;
}
