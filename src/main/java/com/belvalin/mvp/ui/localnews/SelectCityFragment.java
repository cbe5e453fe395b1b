/*
 * Shows a searchable city picker with a letter index and saves the city the user picks.
 * onCreateView builds the views and creates and attaches a LocationPresenter. onViewCreated then
 * asks that presenter for cities and shows the spinner. The presenter answers through showCities,
 * which sorts the list, rebuilds the letter-to-position map used by the side bar, and hands the
 * list to the adapter. Typing in the search box filters the first city list received, and a picked
 * city comes back through showUploadResult, which stores and broadcasts it.
 */
package com.belvalin.mvp.ui.localnews;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.belvalin.R;
import com.belvalin.adapters.vh.recycler.news.tips.LocalNewsViewHolder;
import com.belvalin.beans.SearchableItem;
import com.belvalin.beans.WeatherInfo;
import com.belvalin.config.AutoLocationPrefs;
import com.belvalin.mvp.ui.localnews.presenter.LocationPresenter;
import com.belvalin.mvp.ui.localnews.view.LocalNewsView;
import com.brivotec.utils.ToastUtils;
import com.brivotec.utils.listener.TextWatcherAdapter;
import com.belvalin.widgets.LoadingImageView;
import com.objectlife.sidebar.SideBarTipsView;
import com.objectlife.sidebar.SideBarView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectCityFragment extends Fragment implements LocalNewsView, com.objectlife.sidebar.OnSideBarTouchListener {
    private RecyclerView cityList;
    private SideBarView sideBar;
    private SideBarTipsView sideBarTips;
    CityAdapter cityAdapter;
    /**
     * Maps each sort key to the position of its first city in the list last given to the adapter;
     * onLetterChanged scrolls by it.
     */
    private Map<String, Integer> cityIndexMap = new HashMap<>();
    /**
     * Copy of the first non-empty list received. It is set only once and then kept, so filtering
     * always searches that first set.
     */
    private List<SearchableItem> allCities;
    /**
     * Reused for each filter pass and cleared at the start of every filterCities call.
     */
    private List<SearchableItem> filteredCities = new ArrayList<>();
    private TextView emptyView;
    private LoadingImageView loadingView;

    private void initViews(View view) {
        this.cityList = (RecyclerView) view.findViewById(R.id.gd);
        this.sideBar = (SideBarView) view.findViewById(R.id.ge);
        this.sideBarTips = (SideBarTipsView) view.findViewById(R.id.gf);
        this.sideBar.setOnSideBarTouchListener(this);
        setupRecyclerView();

        // A new presenter is made each time the view is built; onDestroyView detaches it.
        presenter = new LocationPresenter();
        presenter.attach(getActivity(), this);

        emptyView = (TextView) view.findViewById(R.id.gh);
        // Tapping the empty view retries: it hides itself, starts the spinner and fetches again,
        // and the answer comes back through showCities.
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                emptyView.setVisibility(View.GONE);
                loadingView.startLoading();
                presenter.fetchCities(getActivity());
            }
        });

        // loadingView is assigned after the listener above is set, which works because the
        // listener only reads it when tapped.
        loadingView = (LoadingImageView) view.findViewById(R.id.gg);
        loadingView.setImageResource(R.drawable.a6);

        ((EditText) view.findViewById(R.id.city_search_et)).addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void afterTextChanged(Editable s) {
                filterCities(s.toString());
            }
        });
    }

    private void updateCityList(List<SearchableItem> citiesList) {
        // A null or empty list leaves the adapter and the index map as they were.
        if (citiesList == null || citiesList.size() == 0) {
            return;
        }

        // Only the first non-empty list is copied, and the copy is taken before sorting, so
        // allCities keeps the order the presenter sent.
        if (allCities == null) {
            allCities = new ArrayList<>();
            allCities.addAll(citiesList);
        }

        // Sorts the caller's list in place by SearchableItem's natural order; the index positions
        // below come from this sorted order.
        Collections.sort(citiesList);

        // Positions belong to the list shown now, so drop those of an earlier list
        cityIndexMap.clear();
        List<String> letters = new ArrayList<>();
        int i = 0;
        for (SearchableItem city : citiesList) {
            // Only the first city for each key is recorded; e.g. sorted keys A, A, B give A→0 and
            // B→2.
            if (!cityIndexMap.containsKey(city.sortKey)) {
                cityIndexMap.put(city.sortKey, i);
                letters.add(city.sortKey);
            }
            ++i;
        }
        cityAdapter.setCities(citiesList);
    }

    /**
     * Sets up a vertical list with sticky headers drawn from the adapter, and sends taps to
     * CityClickListener.
     */
    private void setupRecyclerView() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        cityList.setLayoutManager(linearLayoutManager);
        cityList.setHasFixedSize(true);
        cityAdapter = new CityAdapter(this);
        cityList.setAdapter(cityAdapter);
        cityList.addOnItemTouchListener(new RecyclerItemClickListener(this, getContext(), new CityClickListener(this)));
        com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration headersDecor = new com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration(cityAdapter);
        cityList.addItemDecoration(headersDecor);
    }

    @Override
    public void showLocation(SearchableItem location) {

    }

    private void showEmptyState() {
        emptyView.setVisibility(View.VISIBLE);
        cityList.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
    }

    /**
     * Hides the list and the empty view and starts the spinner; showCities later swaps to either
     * the list or the empty view.
     */
    final void showLoading() {
        emptyView.setVisibility(View.GONE);
        cityList.setVisibility(View.GONE);
        loadingView.startLoading();
    }

    private void showCityList() {
        loadingView.hideLoading();
        emptyView.setVisibility(View.GONE);
        cityList.setVisibility(View.VISIBLE);
    }

    @Override
    public void onLetterSelected(String letter) {

    }

    @Override
    public void onLetterChanged(String letter, int y, int total) {
        // Moves the tip bubble to the letter being touched; a letter with no city in the map
        // leaves the list where it is.
        sideBarTips.setText(letter, y, total);
        //scroll to the letter
        if (cityIndexMap.containsKey(letter)) {
            int listViewScrollTo = cityIndexMap.get(letter);
            cityList.scrollToPosition(listViewScrollTo);
        }
    }

    @Override
    public void onTouchStateChanged(boolean isTouching) {
        // INVISIBLE rather than GONE keeps the tip's layout space.
        sideBarTips.setVisibility(isTouching ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void showCities(boolean success, List<SearchableItem> cities) {
        // updateCityList ignores null or empty input, so a failed fetch keeps any list already in
        // the adapter, and the count check below still sees it.
        updateCityList(cities);
        // The list is shown once it holds cities, cached (success false) or from the server, of
        // any length.
        if (cityAdapter.getItemCount() > 0) {
            showCityList();
        } else {
            // A failed or empty fetch with nothing cached switches to the retry view instead.
            showEmptyState();
        }
    }

    LocationPresenter presenter;

    /**
     * The city whose upload is under way, set by CityClickListener.
     */
    SearchableItem pickedCity;

    /**
     * from tells where the picker is shown: 1 in SelectCityActivity, which closes once a city is
     * saved, 2 inside the Local channel.
     */
    public static SelectCityFragment newInstance(int from) {
        // "from" is kept in the arguments and read back in showUploadResult.
        SelectCityFragment fragment = new SelectCityFragment();
        Bundle args = new Bundle();
        args.putInt("from", from);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The server took the picked city: it is saved and broadcast, and the city screen closes.
     */
    @Override
    public void showUploadResult(boolean success) {
        // A fragment that is no longer added has no context for the toast and no activity to
        // finish.
        if (!isAdded()) {
            return;
        }
        // On failure, or when no city is picked, the timeout toast is shown and nothing is saved.
        if (!success || pickedCity == null) {
            ToastUtils.show(getContext(), R.string.request_timeout);
            return;
        }
        // subtitle is stored as the city name and keys as the city key, and the same pair is
        // broadcast with false.
        AutoLocationPrefs.getInstance().saveCityName(pickedCity.subtitle);
        AutoLocationPrefs.getInstance().saveCityKey(pickedCity.keys);
        LocalNewsViewHolder.broadcastCity(pickedCity.keys, pickedCity.subtitle, false);
        // The hosting activity finishes only when from is 1; with 2, or with no arguments, the
        // picker stays.
        if (getArguments() != null && getArguments().getInt("from") == 1) {
            getActivity().finish();
        }
    }

    @Override
    public void showLatLng(String snapshot) {
    }

    @Override
    public void showWeather(WeatherInfo weather) {
    }

    @Override
    public void onLocateFailed() {
    }

    /**
     * The Local channel went out of view: the picker gives up the soft keyboard.
     */
    public void onPageHidden() {
        View view = getView();
        // With no view, either not yet created or already destroyed, there is nothing to take the
        // keyboard from.
        if (view == null) return;
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @Override
    public void onDestroyView() {
        // Pairs with the attach in initViews, once per view.
        presenter.detach();
        super.onDestroyView();
    }

    public void filterCities(String query) {
        // Before the first city list arrives there is nothing to filter, and the adapter is left
        // alone.
        if (allCities == null || allCities.size() == 0) {
            return;
        }
        filteredCities.clear();
        for (SearchableItem city : allCities) {
            String cityName = city.subtitle;
            // Case-insensitive substring match on subtitle; e.g. the query "par" matches "Paris".
            if (cityName.toLowerCase().contains(query.toLowerCase())) {
                filteredCities.add(city);
            }
        }
        // With no match the adapter is emptied; otherwise the matches are sorted and indexed like
        // a fresh list.
        if (filteredCities.size() == 0) {
            cityAdapter.clear();
        } else {
            updateCityList(filteredCities);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ak, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        String city = getActivity().getIntent().getStringExtra("city");
        if (!TextUtils.isEmpty(city)) {
        }
        // The presenter was attached in onCreateView, so this fetch can call back into this view.
        presenter.fetchCities(getActivity());
        showLoading();
    }

    public void refreshCitiesList() {
        // Shows the full stored list again, sorting allCities in place; before any list has
        // arrived allCities is null and nothing changes.
        updateCityList(allCities);
    }
}
