/*
 * A ListView adapter base that keeps its rows in an in-memory list and reuses row views through
 * holders kept in each view's tag. Subclasses only create holders; getView builds one or takes it
 * back from a recycled view, then bindViewHolder fills it and sets a click handler that forwards
 * to the registered listener. The add, addAll and clear methods change the list and then call
 * notifyDataSetChanged so the attached view redraws.
 */
package com.brivotec.utils.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.brivotec.utils.adapter.holder.ItemViewHolder;
import com.brivotec.utils.listener.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseListAdapter<D, VH extends ItemViewHolder<D>> extends BaseAdapter {
    protected final List<D> items = new ArrayList<>();
    protected OnItemClickListener<D> clickListener;

    protected abstract VH createViewHolder(ViewGroup parent, D item, int position);

    /**
     * Returns the live backing list, so changes made through it are not shown until some notify
     * call runs.
     */
    public List<D> getItems() {
        return items;
    }

    protected View inflate(int layoutId, ViewGroup parent) {
        return LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
    }

    /**
     * A new click handler is set on every bind, and it looks up the item by position and reads
     * clickListener only when tapped, so a listener set after the rows were drawn still receives
     * clicks.
     */
    protected void bindViewHolder(final VH viewHolder, final int position) {
        if (viewHolder != null) {
            viewHolder.bind(getItem(position), position);
            viewHolder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onClick(getItem(position), position);
                    }
                }
            });
        }
    }

    public void setOnItemClickListener(OnItemClickListener<D> clickListener) {
        this.clickListener = clickListener;
    }

    public void add(D item) {
        items.add(item);
        notifyDataSetChanged();
    }

    public void addAll(List<D> items) {
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    public void clear() {
        this.items.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public D getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        VH viewHolder;
        View itemView;
        // A new row gets its holder from the subclass and stores it in the view's tag; a recycled
        // convertView gives its holder back through that tag, so each reused view must have come
        // from this adapter.
        if (convertView == null) {
            viewHolder = createViewHolder(parent, getItem(position), position);
            itemView = viewHolder.itemView;
            itemView.setTag(viewHolder);
        } else {
            itemView = convertView;
            viewHolder = (VH) itemView.getTag();
        }

        bindViewHolder(viewHolder, position);
        return itemView;
    }
}
