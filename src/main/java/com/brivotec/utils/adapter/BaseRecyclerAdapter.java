/*
 * A RecyclerView adapter base that keeps items in a list, binds each position through the holder's
 * bind and then wires a click handler in bindItem. The add, addAll and addFirst methods report
 * inserts with single-item or range notifications, while clear, remove and the first bulk load of
 * an empty list use a full refresh.
 */
package com.brivotec.utils.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brivotec.utils.CollectionUtils;
import com.brivotec.utils.adapter.holder.BaseViewHolder;
import com.brivotec.utils.listener.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseRecyclerAdapter<D, V extends BaseViewHolder<D>> extends RecyclerView.Adapter<V> {
    protected final List<D> items = new ArrayList<>();
    protected OnItemClickListener<D> clickListener;

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    protected View inflate(int layoutId, ViewGroup parent) {
        return LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
    }

    @Override
    public void onBindViewHolder(final V viewHolder, final int position) {
        if (viewHolder != null) {
            final D item = getItem(position);
            viewHolder.bind(item, position);
            bindItem(viewHolder, item, position);
        }
    }

    /**
     * The item and position are captured at bind time, so a tap reports the values from this
     * holder's last bind, while clickListener itself is still read at tap time.
     */
    protected void bindItem(final V viewHolder, final D item, final int position) {
        if (viewHolder != null && viewHolder.itemView != null) {
            viewHolder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onClick(item, position);
                    }
                }
            });
        }
    }

    public void add(D item) {
        if (item != null) {
            // The old size is where the new item lands; with three existing items the insert is
            // reported at position 3.
            int posStart = this.items.size();
            this.items.add(item);
            // notify the newly inserted range
            notifyItemRangeInserted(posStart, 1);
        }
    }

    public void addAll(List<D> items) {
        if (CollectionUtils.isNotEmpty(items)) {
            int posStart = this.items.size();
            this.items.addAll(items);
            // Equal sizes mean the list was empty before, so a full refresh is sent; otherwise,
            // for example 3 existing plus 2 new, notifyItemRangeInserted(3, 2) is sent.
            if (this.items.size() == items.size()) {
                notifyDataSetChanged();
            } else {
                notifyItemRangeInserted(posStart, items.size());
            }
        }
    }

    public void clear() {
        this.items.clear();
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener<D> clickListener) {
        this.clickListener = clickListener;
    }

    public void addFirst(D item) {
        if (item != null) {
            this.items.add(0, item);
            notifyItemRangeInserted(0, 1);
        }
    }

    public void remove(D item) {
        // The full refresh is sent even when the item was not in the list.
        this.items.remove(item);
        notifyDataSetChanged();
    }

    public List<D> getItems() {
        return items;
    }

    public D getItem(int position) {
        // Out-of-range positions, including -1, give null instead of an IndexOutOfBoundsException.
        if (position >= 0 && position < items.size()) {
            return this.items.get(position);
        }
        return null;
    }
}
