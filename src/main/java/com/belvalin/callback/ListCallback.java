package com.belvalin.callback;

import com.belvalin.beans.NewsItem;

import java.util.List;

/**
 * Answer of a request for a list of news.
 */
public interface ListCallback extends ResponseCallback<List<NewsItem>> {
}
