/*
 * Scroll record for one article, keyed by newsId in ScrollStateStore.
 */
package com.belvalin.mvp.ui.newsdetail.scroll;

public class ScrollState {
    public int height;
    public String newsId;
    public int top;
}
