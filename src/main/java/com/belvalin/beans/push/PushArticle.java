package com.belvalin.beans.push;

/**
 * An article named in a comment push: the article, the comment and its author.
 */
public class PushArticle {
    public String id = "";
    public String newsId = "";
    public String articleType = "";
    public String commentId = "";
    public String content = "";
    public String userId = "";
    public String username = "";
    public String title = "";
}
