/*
 * Pager adapter for the paged video tab, in which every page is built the same way.
 */
package com.belvalin.mvp.ui.main.newslist.videotab;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.belvalin.mvp.ui.main.adapter.ChannelPagerAdapter;
import com.belvalin.mvp.ui.main.newslist.fragments.VideoCategoryNewsFragment;

public class VideoTabPagerAdapter extends ChannelPagerAdapter {
    public VideoTabPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    protected Fragment createFragment(String channelCode) {
        // The channel code is ignored; each page is created with
        // VideoCategoryNewsFragment.newInstance(true).
        return VideoCategoryNewsFragment.newInstance(true);
    }
}
