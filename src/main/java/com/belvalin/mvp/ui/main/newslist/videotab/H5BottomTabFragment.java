/*
 * A browser-based video tab: a BrowserFragment that meets the VideoTab contract with empty
 * callbacks and always reports a non-empty list.
 */
package com.belvalin.mvp.ui.main.newslist.videotab;

import android.os.Bundle;

import com.belvalin.facebook.User;
import com.belvalin.mvp.ui.viewsource.BrowserFragment;

public class H5BottomTabFragment extends BrowserFragment implements VideoTab {

    /**
     * Copies the given arguments into a new Bundle before attaching it, so keys the caller adds to
     * its own bundle afterwards do not reach the fragment.
     */
    public static H5BottomTabFragment newInstance(Bundle arguments) {
        Bundle bundle = new Bundle();
        H5BottomTabFragment tabFragment = new H5BottomTabFragment();
        bundle.putAll(arguments);
        tabFragment.setArguments(bundle);
        return tabFragment;
    }

    @Override
    public void selectChannel(String channelCode) {

    }

    @Override
    public void onIndexChanged(int index) {

    }

    @Override
    public boolean isEmptyList() {
        return false;
    }

    @Override
    public void refreshCategory(String category) {

    }

    @Override
    public void onUserChanged(User user) {

    }
}
