package com.belvalin.mvp.ui.main.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

/**
 * Channel pages keyed by their category, so a page keeps its fragment when the channel list
 * changes around it, and a channel that is new gets a new one. Remembers the page on screen.
 */
public abstract class MainPagerAdapter extends FragmentPagerAdapter {

    private Fragment currentFragment;

    public MainPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    protected abstract String getCategory(int position);

    @Override
    public long getItemId(int position) {
        return getCategory(position).hashCode();
    }

    /**
     * Every page is looked up again after notifyDataSetChanged; its fragment is found by category.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        currentFragment = (Fragment) object;
    }

    /**
     * The page on screen; null before the pager has shown one.
     */
    public Fragment getCurrentFragment() {
        return currentFragment;
    }
}
