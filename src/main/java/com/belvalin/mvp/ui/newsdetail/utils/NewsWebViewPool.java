/*
 * Keeps one pre-built web view per type, with key 1 for OriginNewsView and key 2 for QuickView,
 * created by init from the application context. The getters take the pooled view out, or build a
 * new one when it is gone. releaseAll clears each view still in the pool and then empties it. All
 * state is static.
 */
package com.belvalin.mvp.ui.newsdetail.utils;

import android.util.SparseArray;

import com.belvalin.app.BelvaLinApp;
import com.belvalin.mvp.ui.newsdetail.widgets.OriginNewsView;
import com.belvalin.mvp.ui.newsdetail.widgets.QuickView;
import com.belvalin.widgets.NewsWebView;

public final class NewsWebViewPool {
    private static SparseArray<NewsWebView> viewPool = new SparseArray<>();

    // A pooled view is handed out once; later requests get a new view
    private static NewsWebView takeView(int type) {
        NewsWebView view = viewPool.get(type);
        if (view != null) {
            viewPool.remove(type);
            return view;
        }
        // Any type other than 2 builds an OriginNewsView.
        return type == 2 ? new QuickView(BelvaLinApp.getInstance()) : new OriginNewsView(BelvaLinApp.getInstance());
    }

    public static void init() {
        // Refills only an empty pool. After getQuickView has taken its view, the size is 1, so
        // init leaves type 2 empty.
        if (viewPool.size() <= 0) {
            viewPool.put(1, new OriginNewsView(BelvaLinApp.getInstance()));
            viewPool.put(2, new QuickView(BelvaLinApp.getInstance()));
        }
    }

    public static OriginNewsView getNewsView() {
        return (OriginNewsView) takeView(1);
    }

    public static QuickView getQuickView() {
        return (QuickView) takeView(2);
    }

    public static void releaseAll() {
        try {
            for (int i = 0; i < viewPool.size(); i++) {
                NewsWebView view = viewPool.valueAt(i);
                if (view != null) {
                    view.clearAll();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        viewPool.clear();
    }
}
