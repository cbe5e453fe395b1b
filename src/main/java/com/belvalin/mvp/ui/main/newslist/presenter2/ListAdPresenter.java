/*
 * Places native ads into the news list at slot items, which are the items whose isShowingInfo is
 * true. requestNativeAd picks the first slot, loads through the primary loader for tagged slots
 * and the secondary loader otherwise, and records whether the call was a refresh. When a loader
 * calls back through onLoadNativeAd, the ad goes right after a slot. The slot search runs from the
 * bottom when the refresh flag is set and from the top otherwise, and the chosen slot is hidden.
 * Both loaders are created in attach, rebuilt on an ad refresh event, and released in detach.
 */
package com.belvalin.mvp.ui.main.newslist.presenter2;

import android.content.Context;

import com.belvalin.ad.callback.NativeAdCallback;
import com.belvalin.ad.factory.AdViewFactory;
import com.belvalin.ad.loader.BaseAdLoader;
import com.belvalin.adapters.feed.NewsListAdapter;
import com.belvalin.beans.NewsItem;
import com.belvalin.mvp.presenter.BasePresenter;
import com.belvalin.mvp.ui.main.newslist.view.NewsListView;
import com.belvalin.track.bus.AdRefreshEvent;

import de.greenrobot.event.EventBus;

import java.util.LinkedList;
import java.util.List;

public class ListAdPresenter extends BasePresenter<NewsListView> implements NativeAdCallback {

    private AdViewFactory primaryAdLoader;
    private AdViewFactory secondaryAdLoader;

    /**
     * Shared by requestAd and the asynchronous callback, so whichever request was made last
     * decides the search direction for any ad that arrives.
     */
    boolean insertFromBottom = false;

    /**
     * Returns the index of the first slot, or -1 when the list has none.
     */
    private int indexOfAdSlot(List<NewsItem> items) {
        for (int i = 0; i < items.size(); i++) {
            NewsItem item = items.get(i);
            if (item.isShowingInfo()) {
                return i;
            }
        }
        return -1;
    }

    private void requestAd(String category, NewsItem adSlot, boolean isRefresh) {
        AdViewFactory adLoader = adSlot.tagged ? primaryAdLoader : secondaryAdLoader;
        insertFromBottom = isRefresh;
        adLoader.loadAd(adSlot.adType, category, adSlot.tagged);
    }

    /**
     * Puts the ad directly after its slot: a slot at index 3 gets the ad at index 4, and the
     * adapter is told one row was inserted there.
     */
    private void insertAd(List<NewsItem> items, NewsItem adSlot, int index, NewsItem ad) {
        adSlot.hidden = true;
        int position = index + 1;
        items.add(position, ad);
        getView().getAdapter().notifyItemRangeInserted(position, 1);
    }

    @Override
    public void attach(Context context, NewsListView view) {
        super.attach(context, view);
        EventBus.getDefault().register(this);
        primaryAdLoader = AdViewFactory.createPrimary(context, this);
        secondaryAdLoader = AdViewFactory.createSecondary(context, this);
    }

    @Override
    public void detach() {
        super.detach();
        EventBus.getDefault().unregister(this);
        primaryAdLoader.release();
        secondaryAdLoader.release();
    }

    /**
     * The event bus calls this on the main thread. Code 1 releases both loaders and creates new
     * ones with the current context; other codes are ignored.
     */
    public void onEventMainThread(AdRefreshEvent adRefreshEvent) {
        if (adRefreshEvent.code == 1) {
            if (primaryAdLoader != null)
                primaryAdLoader.release();

            if (secondaryAdLoader != null)
                secondaryAdLoader.release();

            primaryAdLoader = AdViewFactory.createPrimary(getContext(), this);
            secondaryAdLoader = AdViewFactory.createSecondary(getContext(), this);
        }
    }

    /**
     * No ad is placed while placeholder rows are shown or when the adapter is not a
     * NewsListAdapter. The items.contains(ad) check keeps a given ad from being inserted twice.
     */
    @Override
    public void onLoadNativeAd(NewsItem ad, BaseAdLoader adLoader) {
        if (getView() == null) {
            return;
        }

        if (getView().getAdapter() == null || !(getView().getAdapter() instanceof NewsListAdapter)) {
            return;
        }

        if (((NewsListAdapter) getView().getAdapter()).hasPlaceholder()) {
            return;
        }

        List<NewsItem> items = getView().getAdapter().getItems();

        if (insertFromBottom) {
            // The loop runs down to i >= 0, so index 0 is checked in this direction too.
            for (int i = items.size() - 1; i >= 0; i--) {
                NewsItem cur = items.get(i);
                if (cur.isShowingInfo() && !items.contains(ad)) {
                    insertAd(items, cur, i, ad);
                    return;
                }
            }
        } else {
            for (int i = 0; i < items.size(); i++) {
                NewsItem cur = items.get(i);
                if (cur.isShowingInfo() && !items.contains(ad)) {
                    insertAd(items, cur, i, ad);
                    return;
                }
            }
        }


    }

    /**
     * Only the first slot in newsList leads to a request, so one call loads at most one ad.
     */
    public void requestNativeAd(String category, List<NewsItem> newsList, boolean isRefresh) {
        int index = indexOfAdSlot(newsList);
        if (index != -1) {
            NewsItem adSlot = newsList.get(index);
            requestAd(category, adSlot, isRefresh);
        }
    }

    /**
     * Collects at most two slot indices, in list order; any later slots are ignored.
     */
    private List<Integer> findAdSlots(List<NewsItem> items) {
        List<Integer> slots = new LinkedList<>();
        for (int i = 0; i < items.size(); i++) {
            NewsItem cur = items.get(i);
            if (cur.isShowingInfo() && slots.size() < 2) {
                slots.add(i);
            }
        }
        return slots;
    }

    public void requestNativeAdForCacheNews(String category, List<NewsItem> items) {
        List<Integer> slots = findAdSlots(items);
        for (int i : slots) {
            // Slots are found but no ad is requested for cached news
        }
    }
}
