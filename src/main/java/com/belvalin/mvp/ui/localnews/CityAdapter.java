package com.belvalin.mvp.ui.localnews;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvalin.R;
import com.belvalin.beans.SearchableItem;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of the city picker, one city each, under a sticky header of the city's index group.
 */
class CityAdapter extends RecyclerView.Adapter<CityAdapter.CityHolder>
        implements StickyRecyclerHeadersAdapter<CityAdapter.CityHolder> {

    private final SelectCityFragment fragment;
    private final List<SearchableItem> cities = new ArrayList<>();

    CityAdapter(SelectCityFragment fragment) {
        this.fragment = fragment;
    }

    void setCities(List<SearchableItem> items) {
        cities.clear();
        cities.addAll(items);
        notifyDataSetChanged();
    }

    void clear() {
        cities.clear();
        notifyDataSetChanged();
    }

    SearchableItem getItem(int position) {
        return position >= 0 && position < cities.size() ? cities.get(position) : null;
    }

    @Override
    public CityHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CityHolder(LayoutInflater.from(fragment.getContext()).inflate(R.layout.item_city, parent, false));
    }

    @Override
    public void onBindViewHolder(CityHolder holder, int position) {
        holder.nameView.setText(cities.get(position).subtitle);
    }

    @Override
    public int getItemCount() {
        return cities.size();
    }

    /**
     * Cities of one group share the id of the group name.
     */
    @Override
    public long getHeaderId(int position) {
        return cities.get(position).sortKey.hashCode() & 0x7fffffffL;
    }

    @Override
    public CityHolder onCreateHeaderViewHolder(ViewGroup parent) {
        View header = LayoutInflater.from(fragment.getContext()).inflate(R.layout.item_city, parent, false);
        // The screen's width, as the list may measure its headers before it has a width itself.
        header.getLayoutParams().width = parent.getResources().getDisplayMetrics().widthPixels;
        header.setBackgroundResource(R.color.color_f0f0f0);
        return new CityHolder(header);
    }

    @Override
    public void onBindHeaderViewHolder(CityHolder holder, int position) {
        holder.nameView.setText(cities.get(position).sortKey);
    }

    static class CityHolder extends RecyclerView.ViewHolder {
        final TextView nameView;

        CityHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.city_name_tv);
        }
    }
}
