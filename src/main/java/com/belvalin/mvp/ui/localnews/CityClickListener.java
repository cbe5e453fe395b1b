package com.belvalin.mvp.ui.localnews;

import android.view.View;

import com.belvalin.beans.SearchableItem;

/**
 * A tap on a city row of the picker uploads that city; the fragment hears the result.
 */
class CityClickListener {

    private final SelectCityFragment fragment;

    CityClickListener(SelectCityFragment fragment) {
        this.fragment = fragment;
    }

    void onItemClick(View view, int position) {
        SearchableItem city = fragment.cityAdapter.getItem(position);
        if (city == null) {
            return;
        }
        fragment.pickedCity = city;
        fragment.presenter.uploadLocationCity(city.keys, city.subtitle, true);
    }
}
