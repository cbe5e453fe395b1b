/*
 * Hosts the subscription fragment in the base action-bar screen, setting its title and a back
 * control that returns through BackClickListener.
 */
package com.belvalin.mvp.ui.subscribe;

import android.widget.TextView;

import com.belvalin.R;
import com.belvalin.mvp.ui.BaseActionBarActivity;
import com.belvalin.mvp.ui.main.newslist.fragments.SubscribeFragment;

public class SubscriptionsActivity extends BaseActionBarActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.ap;
    }

    @Override
    protected void initViews() {
        super.initViews();

        TextView title = (TextView) this.findViewByIdAndCast(R.id.qw);
        title.setText(R.string.gd);

        findViewById(R.id.h9).setOnClickListener(new BackClickListener(this));
    }

    @Override
    protected void initData() {
        super.initData();

        // The fragment is placed into container h8 from initData, after initViews has set the
        // title and back control.
        addFragment(R.id.h8, SubscribeFragment.newInstance());
    }

}
