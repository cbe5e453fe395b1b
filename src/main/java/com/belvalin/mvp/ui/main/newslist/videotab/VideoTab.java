/*
 * The contract every video tab variant meets: list emptiness, category refresh, user change and
 * channel selection, on top of IndexListener.
 */
package com.belvalin.mvp.ui.main.newslist.videotab;

import com.belvalin.facebook.User;
import com.belvalin.mvp.ui.main.view.IndexListener;

public interface VideoTab extends IndexListener {
    boolean isEmptyList();

    void refreshCategory(String category);

    void onUserChanged(User user);

    void selectChannel(String channelCode);
}
