package com.belvalin.facebook;

/**
 * What a Facebook share posts: a link with its title and text, and an optional image.
 */
public class ShareContent {
    public String title;
    public String description;
    public String text;
    public String link;
    public String url;
    public String imageUrl;
    public String detailText;
    public String channelName;
}
