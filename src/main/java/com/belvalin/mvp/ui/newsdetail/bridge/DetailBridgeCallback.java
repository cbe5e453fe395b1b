/*
 * Actions DetailJsBridge hands to its host when page script calls it; for fetchImage and
 * loadImageUrl the bridge leaves the reply to the host through the given JsCallback, and it
 * answers the page itself for the others.
 */
package com.belvalin.mvp.ui.newsdetail.bridge;

import com.brivotec.bridge.JsCallback;

public interface DetailBridgeCallback {

    void openJpgImage();

    void openGifImage();

    void fetchImage(final String imageUrl, final JsCallback jsCallback);

    void sendImage(final String imageUrl);

    void playYoutube(final String id);

    void trackEvent(final String id, final String gaid);

    void loadImageUrl(final String imageUrl, final JsCallback jsCallback);

    void onWebPageDone();

    void reloadNews();

}
