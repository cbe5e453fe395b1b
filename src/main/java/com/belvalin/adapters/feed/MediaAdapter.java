/*
 * Shows media rows, choosing each row's view type from the item's rank field: rank 3 inflates the
 * placeholder layout and any other rank the subscribe row layout. Both go to SubscribedMediaHolder
 * along with the type. Binding hands each holder its NewsMedia and the mediaClickListener field.
 */
package com.belvalin.adapters.feed;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.belvalin.adapters.vh.recycler.news.subscribe.SubscribedMediaHolder;
import com.belvalin.beans.NewsMedia;
import com.belvalin.R;

public class MediaAdapter extends BaseListAdapter<NewsMedia, RecyclerView.ViewHolder> {
    private MediaClickListener mediaClickListener;

    public SubscribedMediaHolder createMediaHolder(ViewGroup parent, int viewType) {
        // view type 3 is the placeholder row
        int layout = viewType == 3 ? R.layout.news_item_placeholder : R.layout.subscribe_lv_item;
        View view = inflateItemView(parent, layout);
        return new SubscribedMediaHolder(view, viewType);
    }

    @Override
    protected void bindItem(RecyclerView.ViewHolder holder, int position, NewsMedia data) {
        bindMediaItem((SubscribedMediaHolder) holder, position, data);
    }

    protected void bindMediaItem(SubscribedMediaHolder holder, int position, NewsMedia newsMedia) {
        holder.bind(newsMedia, mediaClickListener);
    }

    @Override
    public int getItemViewType(int position) {
        // Reads the list directly, so position must lie within items; getItem's null return for
        // bad positions is not used here.
        return getItems().get(position).rank;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createMediaHolder(parent, viewType);
    }

    @Override
    public boolean hasPlaceholder() {
        if (items.size() <= 1) {
            return false;
        }

        // Only the second row is checked: a list whose row at index 1 has rank 3 counts as showing
        // the placeholder, and a list of one row or none does not.
        return this.items.get(1).rank == 3;
    }

    public interface MediaClickListener {
        void onMediaClick(NewsMedia newsMedia);
    }
}
