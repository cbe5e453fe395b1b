package com.belvalin.mvp.ui.localnews;

import android.view.inputmethod.InputMethodManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belvalin.R;
import com.belvalin.adapters.vh.recycler.news.tips.LocalNewsViewHolder;
import com.belvalin.beans.SearchableItem;
import com.belvalin.beans.WeatherInfo;
import com.belvalin.config.AutoLocationPrefs;
import com.belvalin.mvp.ui.localnews.presenter.LocationPresenter;
import com.belvalin.mvp.ui.localnews.view.LocalNewsView;
import com.brivotec.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * City picker: the city list (cached first, then from the server) with a filter box. Picking a
 * city uploads it; once the server accepts it, the city is saved and broadcast, and a picker
 * inside SelectCityActivity closes the activity.
 */
public class SelectCityFragment extends Fragment implements LocalNewsView {
    private final LocationPresenter presenter = new LocationPresenter();
    private final CityAdapter adapter = new CityAdapter();
    private final List<SearchableItem> allCities = new ArrayList<>();
    private ProgressBar loadingView;
    private TextView emptyView;
    private SearchableItem pickedCity;

    /**
     * from tells where the picker is shown; it is kept in the arguments.
     */
    public static SelectCityFragment newInstance(int from) {
        SelectCityFragment fragment = new SelectCityFragment();
        Bundle args = new Bundle();
        args.putInt("from", from);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_select_city, container, false);
        loadingView = (ProgressBar) view.findViewById(R.id.loading_progress);
        emptyView = (TextView) view.findViewById(R.id.empty_data_tv);
        RecyclerView cityList = (RecyclerView) view.findViewById(R.id.city_list);
        cityList.setLayoutManager(new LinearLayoutManager(getContext()));
        cityList.setAdapter(adapter);
        EditText searchView = (EditText) view.findViewById(R.id.city_search_et);
        searchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                filterCities(s.toString());
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        presenter.attach(getActivity(), this);
        loadingView.setVisibility(View.VISIBLE);
        presenter.fetchCities(getActivity());
    }

    /**
     * Case-insensitive match on the city's title or key; an empty query shows every city.
     */
    private void filterCities(String query) {
        String lower = query.trim().toLowerCase();
        List<SearchableItem> shown = new ArrayList<>();
        for (SearchableItem city : allCities) {
            if (TextUtils.isEmpty(lower)
                    || (city.subtitle != null && city.subtitle.toLowerCase().contains(lower))
                    || (city.keys != null && city.keys.toLowerCase().contains(lower))
                    || city.containsKeyword(lower)) {
                shown.add(city);
            }
        }
        adapter.setCities(shown);
        emptyView.setVisibility(shown.isEmpty() && !allCities.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void pickCity(SearchableItem city) {
        pickedCity = city;
        presenter.uploadLocationCity(city.keys, city.subtitle, true);
    }

    @Override
    public void showCities(boolean fresh, List<SearchableItem> cities) {
        if (!isAdded()) {
            return;
        }
        if (fresh || cities != null) {
            loadingView.setVisibility(View.GONE);
        }
        if (cities == null || cities.isEmpty()) {
            emptyView.setVisibility(allCities.isEmpty() ? View.VISIBLE : View.GONE);
            return;
        }
        allCities.clear();
        allCities.addAll(cities);
        Collections.sort(allCities);
        adapter.setCities(allCities);
        emptyView.setVisibility(View.GONE);
    }

    @Override
    public void showUploadResult(boolean success) {
        if (!isAdded()) {
            return;
        }
        if (!success || pickedCity == null) {
            ToastUtils.showToast(getContext(), R.string.request_timeout);
            return;
        }
        AutoLocationPrefs.getInstance().saveCityName(pickedCity.subtitle);
        AutoLocationPrefs.getInstance().saveCityKey(pickedCity.keys);
        LocalNewsViewHolder.broadcastCity(pickedCity.keys, pickedCity.subtitle, false);
        if (getActivity() instanceof SelectCityActivity) {
            getActivity().finish();
        }
    }

    @Override
    public void showLocation(SearchableItem snapshot) {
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
     * The local channel page went out of view: the city search box gives up the soft keyboard.
     */
    public void onPageHidden() {
        View view = getView();
        if (view == null) return;
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @Override
    public void onDestroyView() {
        presenter.detach();
        super.onDestroyView();
    }

    private class CityAdapter extends RecyclerView.Adapter<CityHolder> {
        private final List<SearchableItem> cities = new ArrayList<>();

        void setCities(List<SearchableItem> items) {
            cities.clear();
            cities.addAll(items);
            notifyDataSetChanged();
        }

        @Override
        public CityHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new CityHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_city, parent, false));
        }

        @Override
        public void onBindViewHolder(final CityHolder holder, int position) {
            final SearchableItem city = cities.get(position);
            holder.nameView.setText(TextUtils.isEmpty(city.subtitle) ? city.keys : city.subtitle);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pickCity(city);
                }
            });
        }

        @Override
        public int getItemCount() {
            return cities.size();
        }
    }

    private static class CityHolder extends RecyclerView.ViewHolder {
        final TextView nameView;

        CityHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.city_name_tv);
        }
    }
}
