/*
 * Keeps a RecyclerView's rows in one list, items, and pairs each change made through its mutators
 * with the matching RecyclerView notification, so rows edited through getItems need a notify call
 * afterwards. Binding is fixed: onBindViewHolder looks the row up with getItem and passes it to
 * the subclass's bindItem. bindItem can call bindClickListener to send row taps to the single
 * listener set by setOnItemClickListener. getHeaderCount and hasPlaceholder return neutral
 * defaults for subclasses to override.
 */
package com.belvalin.adapters.feed;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brivotec.utils.CollectionUtils;
import com.brivotec.utils.listener.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseListAdapter<D, V extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<V> {
    /**
     * The live backing list; getItems hands out this same instance, so edits made through it are
     * seen by the adapter but are not announced to the RecyclerView.
     */
    protected final List<D> items = new ArrayList<>();
    protected OnItemClickListener<D> listener;

    @Override
    public int getItemCount() {
        return items.size();
    }

    protected View inflateView(int layoutRes, ViewGroup parent) {
        // attachToRoot is false, so the RecyclerView attaches the row itself and parent supplies
        // only the context and layout params.
        return LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false);
    }

    @Override
    public final void onBindViewHolder(V holder, int position) {
        // getItem returns null for a position outside items, and subclasses may override it, so
        // bindItem can receive a row from a shifted lookup or a null.
        this.bindItem(holder, position, getItem(position));
    }

    protected abstract void bindItem(V holder, int position, D data);

    protected void bindClickListener(V holder, final D data, final int position) {
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at tap time, so one set after binding still receives taps;
                // data and position are the values captured when the row was bound.
                if (null != listener) {
                    listener.onClick(data, position);
                }
            }
        });
    }

    public void setOnItemClickListener(OnItemClickListener<D> listener) {
        this.listener = listener;
    }

    public void addItemFirst(D item) {
        if (item != null) {
            // A null item is ignored; otherwise the row goes to index 0 and is announced as one
            // row inserted there.
            items.add(0, item);
            this.notifyItemRangeInserted(0, 1);
        }
    }

    public void addItems(List<D> datas) {
        if (CollectionUtils.isNotEmpty(datas)) {
            // The old size is the first new index: with 5 rows and 3 added, rows 5 to 7 are
            // announced.
            final int positionStart = items.size();
            items.addAll(datas);
            this.notifyItemRangeInserted(positionStart, datas.size());
        }
    }

    public void removeItem(D data) {
        // Removes only the first element equal to data, and redraws the whole list even when
        // nothing matched.
        items.remove(data);
        this.notifyDataSetChanged();
    }

    public void addItemsFirst(List<D> datas) {
        if (CollectionUtils.isNotEmpty(datas)) {
            items.addAll(0, datas);
            this.notifyItemRangeInserted(0, datas.size());
        }
    }

    protected View inflateItemView(ViewGroup parent, int layoutRes) {
        return LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false);
    }

    public int getHeaderCount() {
        return 0;
    }

    public D getItem(int position) {
        if (position < 0 || position >= items.size()) {
            return null;
        }
        return items.get(position);
    }

    public List<D> getItems() {
        return items;
    }

    public void removeItemAt(int position) {
        if (position >= 0 && position < items.size()) {
            // Positions outside items are ignored, so no removal is announced for them.
            items.remove(position);
            this.notifyItemRemoved(position);
        }
    }

    public boolean hasPlaceholder() {
        return false;
    }

    public D getLastItem() {
        int size = items.size();
        return size >= 1 ? items.get(size - 1) : null;
    }

    public D getFirstItem() {
        return items.size() > 0 ? items.get(0) : null;
    }

    public void clearItems() {
        items.clear();
        this.notifyDataSetChanged();
    }

    public int getCount() {
        return items.size();
    }

    public int getSize() {
        return items.size();
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    public void clear() {
        clearItems();
    }

    public void refresh() {
        notifyChanged();
    }

    /**
     * Replaces all rows with the given ones and redraws the list.
     */
    public void setItems(List<D> datas) {
        items.clear();
        if (CollectionUtils.isNotEmpty(datas)) {
            items.addAll(datas);
        }
        this.notifyDataSetChanged();
    }

    public void removeAt(int position) {
        removeItemAt(position);
    }

    /**
     * For rows added straight to getItems: tells the list that itemCount rows appeared at
     * positionStart.
     */
    public void notifyRangeInserted(int positionStart, int itemCount) {
        this.notifyItemRangeInserted(positionStart, itemCount);
    }

    /**
     * Redraws every row, after items were changed in place through getItems.
     */
    public void notifyChanged() {
        this.notifyDataSetChanged();
    }

    public void refreshAll() {
        notifyChanged();
    }

    public void refreshItems() {
        notifyChanged();
    }
}
