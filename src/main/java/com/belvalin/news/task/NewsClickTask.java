/*
 * Reports a click on a news item. It adds click_type=1, plus a playing mode when flagged, to the
 * base article URL. The response is parsed into a NewsItem for the listener. When the base task
 * sees its handled error code, the item is removed from the read-news store.
 */
package com.belvalin.news.task;

import com.belvalin.beans.NewsItem;
import com.belvalin.callback.ResponseCallback;
import com.belvalin.p.news.NewsLoader;
import com.belvalin.storage.ReadedNewsDao;
import com.simple.database.dao.async.AsyncDao;

import org.json.JSONObject;

/**
 * Sends a click request for an item (click_type=1) and parses the reply with NewsLoader.itemParser.
 */
public class NewsClickTask extends BaseNewsTask<NewsItem> {
    ResponseCallback<NewsItem> listener;
    private AsyncDao<NewsItem> dao;

    @Override
    protected NewsItem parseResponse(JSONObject jsonObject) {
        return parseItem(jsonObject);
    }

    public void setListener(ResponseCallback<NewsItem> listener) {
        this.listener = listener;
    }

    protected NewsItem parseItem(JSONObject jsonObject) {
        return NewsLoader.itemParser.parse(jsonObject);
    }

    @Override
    protected String buildUrl(NewsItem item) {
        String url = super.buildUrl(item);
        url = url + "&" + "click_type=1";

        // The flag is cleared on the item itself, so "mode=playing" goes only with the first click
        // request after it was set.
        if (item.extras.getBoolean("playing")) {
            item.extras.putBoolean("playing", false);
            url = url + "&" + "mode=playing";
        }

        return url;
    }

    @Override
    protected void onRequestError(NewsItem item) {
        // The DAO is created lazily on the first error and reused for later ones. Rows are deleted
        // where nid matches the item's url.
        if(dao == null) {
            dao = AsyncDao.create(ReadedNewsDao.class);
        }

        dao.delete("nid=?", new String[]{item.url});
    }

    protected void notifyResult(NewsItem result) {
        if (listener != null) {
            listener.onComplete(null, result);
        }
    }

    /**
     * Runs on the main thread; result is null when the request or parsing failed.
     */
    @Override
    protected void onPostExecute(NewsItem result) {
        notifyResult(result);
    }
}
