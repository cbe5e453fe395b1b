/*
 * Places native ads in the news detail list. While attached, the presenter is registered on the
 * default EventBus and holds a loader from AdViewFactory with itself as the NativeAdCallback.
 * requestNativeAd picks the first flagged item in a given list and asks that loader for an ad
 * using the item's adType and tagged values. When the loader answers through onLoadNativeAd, the
 * presenter marks a flagged adapter item hidden and has the view insert the ad item right after
 * it. attach must run before requestNativeAd or detach, since both use the loader it creates.
 */
package com.belvalin.mvp.ui.newsdetail.ad;

import android.content.Context;

import com.belvalin.ad.callback.NativeAdCallback;
import com.belvalin.ad.factory.AdViewFactory;
import com.belvalin.ad.loader.BaseAdLoader;
import com.belvalin.adapters.news.NewsListAdapter;
import com.belvalin.beans.NewsItem;
import com.belvalin.common.events.AdEvent;
import com.belvalin.mvp.presenter.BasePresenter;
import com.belvalin.mvp.ui.newsdetail.view.NewsDetailView;

import de.greenrobot.event.EventBus;

import java.util.List;

public class DetailActivityAdPresenter extends BasePresenter<NewsDetailView> implements NativeAdCallback {
    /**
     * Only read, in onLoadNativeAd; the ad itself is inserted through the view.
     */
    private final NewsListAdapter newsAdapter;
    /**
     * Created in attach and rebuilt on an AdEvent of type 1, with the old loader destroyed first.
     */
    private AdViewFactory adLoader;

    public DetailActivityAdPresenter(NewsListAdapter newsAdapter) {
        this.newsAdapter = newsAdapter;
    }

    @Override
    public void attach(Context context, NewsDetailView newsDetailView) {
        super.attach(context, newsDetailView);
        EventBus.getDefault().register(this);
        adLoader = AdViewFactory.create(context, this);
    }

    @Override
    public void detach() {
        super.detach();
        EventBus.getDefault().unregister(this);
        adLoader.destroy();
    }

    /**
     * EventBus delivers this on the main thread because of its method name. Type 1 replaces the
     * loader with a fresh one built from the presenter's context, and any other type is ignored.
     */
    public void onEventMainThread(AdEvent event) {
        if (event.type == 1) {
            if (adLoader != null) {
                adLoader.destroy();
            }
            adLoader = AdViewFactory.create(getContext(), this);
        }
    }

    /**
     * Returns the index of the first item whose isShowingInfo is true, or -1 for an empty list or
     * when none is flagged; flags [false, true, true] give 1.
     */
    private int findNativeAdPosition(List<NewsItem> items) {
        for (int i = 0; i < items.size(); ++i) {
            if (items.get(i).isShowingInfo()) {
                return i;
            }
        }
        return -1;
    }


    @Override
    public void onLoadNativeAd(NewsItem newsItem, BaseAdLoader loader) {


        // A load result can arrive after detach, when there is no view to insert into.
        if (getView() == null || newsAdapter == null) {
            return;
        }

        // Scans from the end down to index 0 and inserts the ad just after the first flagged item
        // it meets. Nothing is inserted if the adapter already holds this ad item.
        for (int i = newsAdapter.getItems().size() - 1; i >= 0; --i) {
            NewsItem item = newsAdapter.getItem(i);
            if (item.isShowingInfo() && !newsAdapter.getItems().contains(newsItem)) {
                // The flagged item gets hidden set before the ad goes in at the next position; in
                // a five-item list with only index 2 flagged, the ad lands at 3.
                item.hidden = true;
                getView().attachNativeAdItem(i + 1, newsItem);
                return;
            }
        }
    }

    public void requestNativeAd(String placeId, List<NewsItem> items) {
        int nativeAdPosition = findNativeAdPosition(items);
        // No request is made when no item is flagged.
        if (nativeAdPosition != -1) {
            NewsItem nativeAdItem = items.get(nativeAdPosition);
            adLoader.loadNativeAd(nativeAdItem.adType, placeId, nativeAdItem.tagged);
        }
    }
}
