package com.belvalin.parser;

import com.belvalin.beans.NewsItem;

import org.json.JSONObject;

/**
 * This is specific parser for News Item.
 *
 */
public interface NewsItemParser extends ResponseParser<NewsItem, JSONObject> {
    /**
     * Implementations may change their output by this flag, so set it before calling parse.
     */
    void setQuickRead(boolean quickRead);
}
