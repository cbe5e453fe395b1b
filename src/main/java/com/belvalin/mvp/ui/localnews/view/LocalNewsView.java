/*
 * Screen callbacks the presenter uses to deliver cities (fresh is true for the network list),
 * location, coordinates, weather, the upload outcome and locate failure.
 */
package com.belvalin.mvp.ui.localnews.view;

import com.belvalin.beans.SearchableItem;
import com.belvalin.beans.WeatherInfo;
import com.simple.mvp.BaseView;

import java.util.List;

public interface LocalNewsView extends BaseView {

    void showUploadResult(boolean success);

    void showCities(boolean fresh, List<SearchableItem> cities);

    void showLocation(SearchableItem snapshot);

    void showLatLng(String snapshot);

    void showWeather(WeatherInfo weather);

    void onLocateFailed();
}
