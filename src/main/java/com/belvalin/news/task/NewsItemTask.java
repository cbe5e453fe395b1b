/*
 * Fetches a full news item and parses it with a shared static NewsItemParser. When the item has
 * detail HTML, its plain text is stored in thumbText. The result goes to the listener on the main
 * thread.
 */
package com.belvalin.news.task;

import android.text.TextUtils;

import com.belvalin.beans.NewsItem;
import com.belvalin.callback.ResponseCallback;
import com.belvalin.news.parse.NewsItemParser;
import com.belvalin.mvp.ui.newsdetail.html.HtmlTextExtractor;

import org.json.JSONObject;

public class NewsItemTask extends BaseNewsTask<NewsItem> {
    private static final NewsItemParser parser = new NewsItemParser();
    private ResponseCallback<NewsItem> listener;

    @Override
    protected NewsItem parseResponse(JSONObject jsonObject) {
        return parseItem(jsonObject);
    }

    /**
     * Routes through fetchItem, which calls super.doRequest; calling doRequest there instead would
     * recurse.
     */
    @Override
    protected NewsItem doRequest(NewsItem... items) {
        return fetchItem(items);
    }

    public void setListener(ResponseCallback<NewsItem> listener) {
        this.listener = listener;
    }

    protected NewsItem parseItem(JSONObject jsonObject) {
        return parser.parse(jsonObject);
    }

    protected NewsItem fetchItem(NewsItem... items) {
        NewsItem item = super.doRequest(items);

        if (item != null) {
            // thumbText is replaced only when detail text is present; otherwise it keeps its
            // parsed value.
            if (!TextUtils.isEmpty(item.getDetailText())) {
                item.thumbText = HtmlTextExtractor.extractText(item.getDetailText());
            }
        }

        return item;
    }

    /**
     * The listener receives null when the request or parsing failed.
     */
    protected void notifyResult(NewsItem result) {
        if (listener != null) {
            if (result != null) {
                listener.onComplete(null, result);
            } else {
                listener.onComplete(null, null);
            }
        }
    }

    @Override
    protected void onPostExecute(NewsItem result) {
        notifyResult(result);
    }
}
