/*
 * Exposes a RecyclerView's rows to the autoplay library: the item count from its adapter and, per
 * position, the holder if it implements PlayerListener.
 */
package com.belvalin.mvp.ui.main.newslist.video;

import android.support.v7.widget.RecyclerView;

import com.videolibrary.autoplay.listener.PlayerListener;
import com.videolibrary.autoplay.provider.ListProvider;

public class VideoItemProvider implements ListProvider {
    
    private RecyclerView recyclerView;
    public VideoItemProvider(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Override
    public int getCount() {
        // Zero when there is no RecyclerView or no adapter.
        return (recyclerView != null && recyclerView.getAdapter() != null) ? recyclerView.getAdapter().getItemCount() : 0;
    }

    @Override
    public PlayerListener getPlayerListener(int position) {
        // Only holders currently laid out are found; other positions and holders that are not
        // PlayerListeners give null.
        final RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(position);
        if (viewHolder instanceof PlayerListener) {
            return (PlayerListener) viewHolder;
        }
        return null;
    }
}
