package com.belvalin.mvp.ui.localnews;

import android.widget.TextView;

import com.belvalin.R;
import com.belvalin.mvp.ui.BaseActionBarActivity;

/**
 * Hosts the city picker, opened from the weather header (extra city: the current city). It
 * closes once a city has been saved.
 */
public class SelectCityActivity extends BaseActionBarActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_select_city;
    }

    @Override
    protected void initExtras() {
        super.initExtras();
        TextView titleView = findViewByIdAndCast(R.id.toolbar_title);
        String city = getIntent().getStringExtra("city");
        if (city != null && city.length() > 0) {
            titleView.setText(city);
        } else {
            titleView.setText(R.string.set_location);
        }
    }

    @Override
    protected void initViews() {
        addFragment(R.id.select_city_container, SelectCityFragment.newInstance(1));
    }
}
