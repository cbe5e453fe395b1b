/*
 * Creates each row from the media_lv_item layout as a MediaHolder and binds it through bindItem to
 * bindMedia, which hands the holder the current check listener and then attaches the shared click
 * handling.
 */
package com.belvalin.mvp.ui.subscribe.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.belvalin.adapters.feed.BaseListAdapter;
import com.belvalin.adapters.vh.recycler.news.subscribe.MediaHolder;
import com.belvalin.beans.NewsMedia;
import com.belvalin.R;

/**
 * Adapter for rows of NewsMedia bound to MediaHolder; check changes from a row go to checkListener.
 */
public class MediaListAdapter extends BaseListAdapter {

    protected MediaCheckListener checkListener;

    public interface MediaCheckListener {
        public void onItemChecked(int position, boolean checked);
    }

    public MediaListAdapter() {
    }

    public MediaHolder createMediaHolder(ViewGroup parent, int viewType) {
        return new MediaHolder(inflateItemView(parent, R.layout.media_lv_item), 1);
    }

    @Override
    protected void bindItem(RecyclerView.ViewHolder holder, int position, Object item) {
        // Casts without checking, so every row holder must be a MediaHolder and every item a
        // NewsMedia; onCreateViewHolder ensures the first.
        bindMedia((MediaHolder) holder, position, (NewsMedia) item);
    }

    protected void bindMedia(MediaHolder holder, int position, NewsMedia item) {
        // The listener is read at bind time, so rows bound before setListener is called receive a
        // null listener.
        holder.bind(item, position, checkListener, null);
        bindClickListener(holder, item, position);
    }

    public void setListener(MediaCheckListener listener) {
        this.checkListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createMediaHolder(parent, viewType);
    }

    @Override
    public boolean hasPlaceholder() {
        // Looks only at the second item: true when the list has at least two items and that item's
        // followed value is 3.
        return this.items.size() > 1 && ((NewsMedia) this.items.get(1)).followed == 3;
    }

}
