/*
 * Maps each channel in a list to a pager page. It picks the fragment class for a page from the
 * channel's category string and labels the tab with the channel name. getCount, getItem and
 * getPageTitle all index the same shared channels list, so setChannels must fill it before the
 * pager asks for pages. Each new fragment receives its category under the "category" argument key.
 */
package com.belvalin.mvp.ui.main.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;

import com.brivotec.utils.CollectionUtils;
import com.belvalin.beans.ChannelItem;
import com.belvalin.config.AutoLocationPrefs;
import com.belvalin.mvp.ui.elections.ElectionFragment;
import com.belvalin.mvp.ui.main.newslist.fragments.CalculateActiveNewsFragment;
import com.belvalin.mvp.ui.main.newslist.fragments.ForUNewsFragment;
import com.belvalin.mvp.ui.main.newslist.fragments.GifNewsFragment;
import com.belvalin.mvp.ui.main.newslist.fragments.LocalNewsFragment;
import com.belvalin.mvp.ui.main.newslist.fragments.SubscribedMediasFragment;
import com.belvalin.mvp.ui.main.newslist.fragments.VideoCategoryNewsFragment;

import java.util.ArrayList;
import java.util.List;

public class ChannelPagerAdapter extends MainPagerAdapter {
    /**
     * Shared by every page lookup; position n in the pager is always channels.get(n).
     */
    final List<ChannelItem> channels = new ArrayList<>();

    public ChannelPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * Treats both the literal "local" and the user's current city key, ignoring case, as the local
     * page. The category must be non-null.
     */
    private boolean isLocalCategory(String cate) {
        return cate.equalsIgnoreCase("local") || cate.equalsIgnoreCase(AutoLocationPrefs.getInstance().getCityKey());
    }

    @Override
    public Fragment getItem(int position) {
        // The category string is used both to choose the fragment class and as the argument passed
        // to it, so both always agree.
        final String category = getCategory(position);

        final Fragment fragment = createFragment(category);

        Bundle data = new Bundle();
        data.putString("category", category);
        fragment.setArguments(data);

        return fragment;
    }

    /**
     * The checks run in order and the first match wins, so order matters. "local" or the city key
     * is tested before anything else. "rec", "subscribe", "up-elections" and "video" must match
     * exactly, ignoring case, while "funny" and "meme" only need to appear inside the name. For
     * example, "funny-meme" gets GifNewsFragment because the funny test comes first. Any category
     * that matches nothing falls back to CalculateActiveNewsFragment.
     */
    protected Fragment createFragment(final String category) {
        if (isLocalCategory(category)) {
            return new LocalNewsFragment();
        } else if (category.toLowerCase().equals("rec")) {
            return new ForUNewsFragment();
        } else if (category.toLowerCase().contains("funny")) {
            return new GifNewsFragment();
        } else if (category.toLowerCase().contains("meme")) {
            return new CalculateActiveNewsFragment();
        } else if (category.toLowerCase().equals("subscribe")) {
            return SubscribedMediasFragment.newInstance();
        } else if (category.toLowerCase().equals("up-elections")) {
            return new ElectionFragment();
        } else if (category.toLowerCase().equals("video")) {
            return new VideoCategoryNewsFragment();
        }
        return new CalculateActiveNewsFragment();
    }

    /**
     * A null or empty input is ignored and the previous channels stay in place, so this cannot
     * clear the pager. A non-empty list replaces the contents by copying, and it never adds to
     * them.
     */
    public void setChannels(List<ChannelItem> channels) {
        if (!CollectionUtils.isEmpty(channels)) {
            this.channels.clear();
            this.channels.addAll(channels);
        }
    }

    /**
     * Returns the live backing list, not a copy, so callers that change it change the pages.
     */
    public List<ChannelItem> getChannels() {
        return channels;
    }

    @Override
    protected String getCategory(int position) {
        // A channel with an empty category uses its display name as the category instead. For
        // example, name "Sports" with category "" yields "Sports".
        ChannelItem item = channels.get(position);
        return TextUtils.isEmpty(item.category) ? item.name : item.category;
    }

    @Override
    public int getCount() {
        return channels.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return channels.get(position).name;
    }
}
