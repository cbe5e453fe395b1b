package com.belvalin.mvp.ui.gallery;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvalin.R;
import com.belvalin.app.ImageLoaderHelper;
import com.belvalin.beans.NewsItem;
import com.belvalin.mvp.ui.main.newslist.utils.ImageOptions;
import com.brivotec.utils.listener.OnItemClickListener;

import java.util.List;

/**
 * Grid of related galleries at the end of the gallery browser: cover and title per item. The
 * list is shared with the caller, who adds to it and then calls notifyDataChanged.
 */
class RelatedNewsAdapter extends RecyclerView.Adapter<RelatedNewsAdapter.RelatedHolder> {
    private final List<NewsItem> items;
    private OnItemClickListener<Integer> clickListener;

    RelatedNewsAdapter(List<NewsItem> items) {
        this.items = items;
    }

    void setOnItemClickListener(OnItemClickListener<Integer> clickListener) {
        this.clickListener = clickListener;
    }

    NewsItem getItem(int position) {
        return items.get(position);
    }

    void notifyDataChanged() {
        notifyDataSetChanged();
    }

    @Override
    public RelatedHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_gallery_related, parent, false);
        return new RelatedHolder(view);
    }

    @Override
    public void onBindViewHolder(final RelatedHolder holder, int position) {
        NewsItem item = items.get(position);
        holder.titleView.setText(item.title);
        ImageLoaderHelper.getInstance().displayWithOptions(item.getFirstImageUrl(), holder.coverView,
                ImageOptions.getLoadingOptions());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = holder.getAdapterPosition();
                if (clickListener != null && pos != RecyclerView.NO_POSITION) {
                    clickListener.onClick(pos, pos);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class RelatedHolder extends RecyclerView.ViewHolder {
        final ImageView coverView;
        final TextView titleView;

        RelatedHolder(View itemView) {
            super(itemView);
            coverView = (ImageView) itemView.findViewById(R.id.related_cover_iv);
            titleView = (TextView) itemView.findViewById(R.id.related_title_tv);
        }
    }
}
