/*
 * Hosts the subscribed-media list: initViews adds a SubscribedMediasFragment to the fl_content
 * container under the tag "follow", and initExtras sets the toolbar title to the subscribe string
 * after running the base class setup.
 */
package com.belvalin.mvp.ui.subscribe;

import android.widget.TextView;

import com.belvalin.mvp.ui.BaseActionBarActivity;
import com.belvalin.mvp.ui.main.newslist.fragments.SubscribedMediasFragment;
import com.belvalin.res.R;

public class SubscribeActivity extends BaseActionBarActivity {

    @Override
    protected void initViews() {
        SubscribedMediasFragment fragment = SubscribedMediasFragment.newInstance();
        getSupportFragmentManager().beginTransaction().add(R.id.fl_content, fragment, "follow").commit();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_subscribe_layout;
    }

    @Override
    protected void initExtras() {
        super.initExtras();
        TextView titleView = (TextView) findViewById(R.id.toolbar_title);
        titleView.setText(getString(R.string.subscribe));
    }

}
