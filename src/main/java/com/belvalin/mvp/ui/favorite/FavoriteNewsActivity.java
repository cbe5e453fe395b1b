package com.belvalin.mvp.ui.favorite;

import android.os.Bundle;
import android.widget.TextView;

import com.belvalin.mvp.ui.BaseActionBarActivity;
import com.belvalin.res.AppResources;

public class FavoriteNewsActivity extends BaseActionBarActivity {
    private FavoriteNewsFragment fragment;

    @Override
    protected void initViews() {
        fragment = new FavoriteNewsFragment();
        fragmentManager.beginTransaction().add(AppResources.IdRes.favorite_fragment, fragment).commit();
    }

    @Override
    protected int getLayoutId() {
        return AppResources.LayoutRes.activity_favorite;
    }

    @Override
    protected void initExtras() {
        super.initExtras();
        TextView toolbarTitle = findViewByIdAndCast(AppResources.IdRes.toolbar_title);
        toolbarTitle.setText(AppResources.StringRes.bookmarks);
    }

    /**
     * super is not called, so nothing is written to the bundle. After re-creation, the fragment
     * comes only from initViews.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // State is not saved
    }
}
