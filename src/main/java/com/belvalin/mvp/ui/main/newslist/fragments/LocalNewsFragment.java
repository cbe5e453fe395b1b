/*
 * Shows news for the city stored in AutoLocationPrefs, with weather shown in the header of a
 * HeaderNewsAdapter. The city key, lowercased, serves as the category. Refreshes and placeholders
 * are refused while no city name is stored. LocationPresenter is attached in initViews and
 * detached in onDestroyView, and it answers through the LocalNewsView callbacks with weather and
 * coordinates. Without a city, the header action swaps the list for a SelectCityFragment.
 * reloadAll then rebuilds the page for the chosen city.
 */
package com.belvalin.mvp.ui.main.newslist.fragments;

import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.flurry.android.FlurryAgent;
import com.brivotec.utils.ToastUtils;
import com.belvalin.adapters.feed.HeaderNewsAdapter;
import com.belvalin.adapters.feed.NewsListAdapter;
import com.belvalin.beans.SearchableItem;
import com.belvalin.beans.WeatherInfo;
import com.belvalin.statistics.Analytics;
import com.belvalin.config.AutoLocationPrefs;
import com.belvalin.host.LanguageManager;
import com.belvalin.mvp.ui.localnews.SelectCityFragment;
import com.belvalin.mvp.ui.localnews.presenter.LocationPresenter;
import com.belvalin.mvp.ui.localnews.view.LocalNewsView;
import com.belvalin.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocalNewsFragment extends CalculateActiveNewsFragment implements LocalNewsView {

    /**
     * Hosts the SelectCityFragment and is shown in place of recyclerView while a city is being
     * picked.
     */
    private LinearLayout chooseLocationContainer;

    private LocationPresenter locationPresenter;

    //标记选择了城市
    private boolean cityChosenFlag = false;

    private SelectCityFragment selectCityFragment;

    /**
     * The same object that createAdapter returns as the list adapter, so header calls and list
     * calls act on one adapter.
     */
    private HeaderNewsAdapter headerAdapter;

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_local;
    }

    private void initLocationPresenter() {
        // The presenter is created once but attached again on every call, including each time
        // reloadAll runs.
        if (locationPresenter == null) {
            locationPresenter = new LocationPresenter();
        }
        locationPresenter.attach(getActivity(), this);
    }

    private void showCityPicker() {
        recyclerView.setVisibility(View.GONE);
        chooseLocationContainer.setVisibility(View.VISIBLE);
        selectCityFragment = SelectCityFragment.newInstance(2);
        // commitAllowingStateLoss lets the picker open even after the activity has saved its
        // state, at the cost of the transaction not being restored.
        getFragmentManager().beginTransaction().replace(R.id.choose_location_container, selectCityFragment).commitAllowingStateLoss();
    }

    private boolean hasLocationSet() {
        // Presence is judged by the city name. getCategory and fetchNewsFromServer read the city
        // key instead.
        return !TextUtils.isEmpty(AutoLocationPrefs.getInstance().getCityName());
    }

    private void hideCityPicker() {
        recyclerView.setVisibility(View.VISIBLE);
        chooseLocationContainer.setVisibility(View.GONE);
        if (selectCityFragment != null && !selectCityFragment.isDetached()) {
            getFragmentManager().beginTransaction().remove(selectCityFragment).commit();
        }
    }

    private void saveAndFetchLocation(String lantitudeStr, String longtitudeStr) {
        locationPresenter.saveLocationInfo(lantitudeStr, longtitudeStr);
        locationPresenter.fetchWeather(false);
    }

    /**
     * Logs the lowercased city key to Flurry under a fixed event name and to Analytics.
     */
    private void logCityChoice() {
        Map<String, String> params = new HashMap<>();
        params.put("city", getCategory());
        FlurryAgent.logEvent("choose_city_m", params);
        Analytics.logChooseCity(getCategory());
    }

    private void clearWeather() {
        // Drops the saved weather as well as the header, so a new city does not show the old
        // city's weather.
        locationPresenter.saveWeather(null);
        headerAdapter.clearHeader();
    }

    @Override
    protected String getCategory() {
        return AutoLocationPrefs.getInstance().getCityKey().toLowerCase();
    }

    public void markLocationChosen() {
        cityChosenFlag = true;
    }

    @Override
    public void onRefresh() {
        // The key is read again on each refresh so that a newly chosen city takes effect. A null
        // or empty key is passed through unchanged.
        category = AutoLocationPrefs.getInstance().getCityKey();
        if (!TextUtils.isEmpty(category)) {
            category = category.toLowerCase();
        }
        presenter.setCategory(category);
        super.onRefresh();
        // Weather is fetched with true after the news refresh starts. saveAndFetchLocation passes
        // false.
        locationPresenter.fetchWeather(true);
    }

    @Override
    public void refreshData(int delay) {
        if (hasLocationSet()) {
            super.refreshData(delay);
        } else {
            // Without a city name, the refresh is replaced by a toast and nothing is requested.
            ToastUtils.show(getActivity(), R.string.city_not_found);
        }
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        chooseLocationContainer = (LinearLayout) view.findViewById(R.id.choose_location_container);
        initLocationPresenter();
    }

    @Override
    public void showLoadingMore() {
        super.showLoadingMore();
        // Each load-more also reloads the weather header from the cache.
        locationPresenter.fetchWeatherFromCache();
    }

    @Override
    public void showLocation(SearchableItem searchableItem) {

    }

    @Override
    public void showWeather(WeatherInfo weatherInfo) {
        // Non-null weather is saved and shown in the header. Null only clears the header and
        // leaves the saved weather in place.
        if (weatherInfo != null) {
            locationPresenter.saveWeather(weatherInfo);
            headerAdapter.setFilter(weatherInfo);
            FlurryAgent.logEvent("show_weather");
        } else {
            headerAdapter.clearHeader();
        }
    }

    @Override
    public void showLatLng(String latlng) {
        // Expects latitude and longitude joined by '-'. For example, "12.9-77.5" splits into
        // "12.9" and "77.5". An empty value or one without a separating '-' clears the header instead.
        if (TextUtils.isEmpty(latlng) || latlng.indexOf('-', 1) < 0) {
            headerAdapter.clearHeader();
        } else {
            // The search starts at index 1 so that a leading minus sign is not taken as the
            // separator. For example, "-12.9-77.5" gives sep 5 and splits into "-12.9" and "77.5".
            int sep = latlng.indexOf('-', 1);
            saveAndFetchLocation(latlng.substring(0, sep), latlng.substring(sep + 1));
        }
    }

    @Override
    public void showCities(boolean success, List<SearchableItem> list) {

    }

    @Override
    public void onLocateFailed() {

    }

    @Override
    protected NewsListAdapter createAdapter() {
        // Without a stored city name, the header action opens the picker. Otherwise it shows the
        // header and enables pull refresh. In both cases it reloads the channel.
        headerAdapter = new HeaderNewsAdapter(new HeaderNewsAdapter.HeaderCallback() {
            @Override
            public void onAction() {
                if (TextUtils.isEmpty(AutoLocationPrefs.getInstance().getCityName())) {
                    showCityPicker();
                } else {
                    showHeaderAndEnableRefresh();
                }
                headerAdapter.loadChannel();
            }
        });
        return headerAdapter;
    }

    @Override
    protected void initData() {
        super.initData();
        // Runs after the inherited data setup, so it acts on the presenter prepared there.
        presenter.setLocalNews(true);
    }

    @Override
    protected void reportDataRequest() {
        // Once a city has been chosen in this view, the inherited report is skipped, together with
        // the showNews request that NewsListFragment makes in it. onDestroyView resets the flag.
        if (!cityChosenFlag) {
            super.reportDataRequest();
        }
    }

    @Override
    public void updateItem(int count) {
        super.updateItem(count);
        // After the inherited update, a positive count also forces the adapter to redraw.
        if (count > 0 && adapter != null) {
            adapter.notifyChanged();
        }
    }

    @Override
    protected void fetchNewsFromServer(String category) {
        // The category argument is ignored. The raw city key, not lowercased, is sent instead.
        super.fetchNewsFromServer(AutoLocationPrefs.getInstance().getCityKey());
    }

    @Override
    public void showUploadResult(boolean result) {

    }

    public void showHeaderAndEnableRefresh() {
        if (headerAdapter != null) {
            headerAdapter.showHeader();
        }
        // Pull refresh is enabled even when there is no header adapter, so recyclerView must
        // already exist.
        recyclerView.setRefreshEnabled(true);
    }

    public void reloadCity() {
        ((HeaderNewsAdapter) getAdapter()).loadChannel();
        // Logs a per-language event under the lowercased city key. logChooseCityEvent skips it
        // when detached or when the city is empty.
        logChooseCityEvent(getCategory());
    }

    /**
     * Order matters. Weather and items are cleared and the chosen flag is set before
     * onRefresh, so the refresh starts empty and any report it triggers is skipped. The picker
     * is removed last.
     */
    public void reloadAll() {
        initLocationPresenter();
        clearWeather();
        markLocationChosen();
        getAdapter().clearItems();
        showHeaderAndEnableRefresh();
        onRefresh();
        reloadCity();
        logCityChoice();
        hideCityPicker();
    }

    @Override
    public void onDestroyView() {
        // Reset so that a new view reports data requests again until another city is chosen.
        cityChosenFlag = false;
        if (locationPresenter != null) {
            locationPresenter.detach();
        }
        super.onDestroyView();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void showPlaceHolders() {
        // Placeholders stay hidden while no city name is stored.
        if (!hasLocationSet()) return;
        super.showPlaceHolders();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Shown without a city, the page locates the phone while the picker is up.
        if (isVisibleToUser && locationPresenter != null && !hasLocationSet()) {
            locationPresenter.setAutoLocated(true).fetchCitiesAndLocation(getActivity());
        }
        if (!isVisibleToUser && headerAdapter != null) {
            // When the page is hidden and no city key is stored, the visible picker is told that
            // its page was hidden.
            if (TextUtils.isEmpty(AutoLocationPrefs.getInstance().getCityKey())) {
                if (selectCityFragment != null && !selectCityFragment.isDetached()) {
                    selectCityFragment.onPageHidden();
                }
            }
        }
    }

    private void logChooseCityEvent(String city) {
        if (getActivity() == null || TextUtils.isEmpty(city)) return;
        // The event name ends with the current language from LanguageManager, so each language is
        // counted separately.
        String event = "choose_city_" + LanguageManager.getInstance().getLanguage(getActivity());
        Map<String, String> params = new HashMap<>();
        params.put("city", city.toLowerCase());
        FlurryAgent.logEvent(event, params);
    }
}
