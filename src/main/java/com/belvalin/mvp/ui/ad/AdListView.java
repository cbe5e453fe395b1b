package com.belvalin.mvp.ui.ad;

import com.simple.mvp.BaseView;

import java.util.List;

/**
 * The page that lists Facebook ads.
 */
public interface AdListView extends BaseView {

    /**
     * The ads of one load, as news items; the list may be empty.
     */
    void showAds(List ads);

    void onAdsLoadFailed();
}
