/*
 * Extends the feed adapter with two fixed rows: position 0 is drawn as the topic header and the
 * last position as the end footer. Every row in between uses the base adapter's types and holders.
 */
package com.belvalin.mvp.ui.special.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.belvalin.adapters.feed.NewsListAdapter;
import com.belvalin.adapters.vh.recycler.news.NewsItemViewHolder;
import com.belvalin.R;

public class SpecialNewsAdapter extends NewsListAdapter {

    @Override
    public NewsItemViewHolder createNewsHolder(ViewGroup parent, int viewType) {
        // 31: header view type, 37: footer view type
        if (viewType == 31) {
            View view = inflateItemView(parent, R.layout.header_special_news);
            return new HeaderViewHolder(view);
        } else if (viewType == 37) {
            View view = inflateItemView(parent, R.layout.footer_special_news);
            return new FooterViewHolder(view);
        } else {
            return super.createNewsHolder(parent, viewType);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is tested first, so a one-item list shows only the header. With 5 items, 0 is
        // the header, 4 the footer, and 1 to 3 get the base types.
        if (position == 0) {
            return 31;
        } else if (position == getItemCount() - 1) {
            return 37;
        } else {
            return super.getItemViewType(position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createNewsHolder(parent, viewType);
    }
}
