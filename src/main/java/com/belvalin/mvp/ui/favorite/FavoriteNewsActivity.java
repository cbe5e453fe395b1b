/*
 * Hosts the bookmarks list by adding a FavoriteNewsFragment into the favorite_fragment container
 * and titling the toolbar with the bookmarks string.
 */
package com.belvalin.mvp.ui.favorite;

import android.os.Bundle;
import android.widget.TextView;

import com.belvalin.mvp.ui.BaseActionBarActivity;
import com.belvalin.R;

public class FavoriteNewsActivity extends BaseActionBarActivity {
    private FavoriteNewsFragment fragment;

    @Override
    protected void initViews() {
        fragment = new FavoriteNewsFragment();
        fragmentManager.beginTransaction().add(R.id.favorite_fragment, fragment).commit();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_favorite;
    }

    @Override
    protected void initExtras() {
        super.initExtras();
        TextView toolbarTitle = findViewByIdAndCast(R.id.toolbar_title);
        toolbarTitle.setText(R.string.bookmarks);
    }

    /**
     * Without the super call nothing, including fragment state, is written to outState.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // State is not saved
    }
}
