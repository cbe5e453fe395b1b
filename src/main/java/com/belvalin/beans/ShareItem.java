package com.belvalin.beans;

public class ShareItem {
    /**
     * Fixed at construction. title and summary start empty rather than null.
     */
    public final String url;

    public String title = "";
    public String summary = "";

    public NewsItem newsItem;

    /**
     * The feed entry's own "type" and "create_at", as the server sends them.
     */
    public String type = "";
    public String createAt = "";

    public ShareItem(String url) {
        this.url = url;
    }
}
