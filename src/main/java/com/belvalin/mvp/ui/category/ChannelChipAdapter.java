package com.belvalin.mvp.ui.category;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvalin.beans.ChannelItem;
import com.belvalin.mvp.ui.category.drag.DragAdapter;
import com.belvalin.mvp.ui.category.drag.DragStateListener;
import com.belvalin.res.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One channel name per row. A tap goes to the click listener; a selected channel shows as
 * selected. Rows can be reordered through {@link DragAdapter}.
 */
class ChannelChipAdapter extends RecyclerView.Adapter<ChannelChipAdapter.ChipHolder> implements DragAdapter {
    private final List<ChannelItem> channels = new ArrayList<>();
    private ChipClickListener clickListener;
    /**
     * Rows before this index stay where they are: they are not moved and nothing moves onto them.
     */
    private int fixedCount;

    private ItemTouchHelper dragHelper;

    /**
     * With a helper set, a long press starts dragging any row after the fixed ones.
     */
    void setDragHelper(ItemTouchHelper dragHelper) {
        this.dragHelper = dragHelper;
    }

    void setFixedCount(int fixedCount) {
        this.fixedCount = fixedCount;
    }

    void setChannels(List<ChannelItem> items) {
        channels.clear();
        if (items != null) {
            channels.addAll(items);
        }
        notifyDataSetChanged();
    }

    List<ChannelItem> getChannels() {
        return channels;
    }

    void add(ChannelItem item) {
        channels.add(item);
        notifyItemInserted(channels.size() - 1);
    }

    void remove(int position) {
        channels.remove(position);
        notifyItemRemoved(position);
    }

    void setClickListener(ChipClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public ChipHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_channel_chip, parent, false);
        return new ChipHolder(view);
    }

    @Override
    public void onBindViewHolder(final ChipHolder holder, int position) {
        ChannelItem item = channels.get(position);
        holder.nameView.setText(item.name);
        holder.nameView.setSelected(item.selected);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = holder.getAdapterPosition();
                if (clickListener != null && pos != RecyclerView.NO_POSITION) {
                    clickListener.onChipClick(holder, pos);
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (dragHelper != null && holder.getAdapterPosition() >= fixedCount) {
                    dragHelper.startDrag(holder);
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public int getItemCount() {
        return channels.size();
    }

    @Override
    public void moveItem(int from, int to) {
        if (from < fixedCount || to < fixedCount || from >= channels.size() || to >= channels.size()) {
            return;
        }
        if (from < to) {
            for (int i = from; i < to; i++) {
                Collections.swap(channels, i, i + 1);
            }
        } else {
            for (int i = from; i > to; i--) {
                Collections.swap(channels, i, i - 1);
            }
        }
        notifyItemMoved(from, to);
    }

    interface ChipClickListener {
        void onChipClick(ChipHolder holder, int position);
    }

    static class ChipHolder extends RecyclerView.ViewHolder implements DragStateListener {
        final TextView nameView;

        ChipHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.channel_name_tv);
        }

        @Override
        public void onDragStarted() {
            itemView.setAlpha(0.6f);
        }

        @Override
        public void onDragFinished() {
            itemView.setAlpha(1.0f);
        }
    }
}
