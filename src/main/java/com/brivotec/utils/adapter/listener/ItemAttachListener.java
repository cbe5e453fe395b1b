/*
 * Forwards RecyclerView child attach and detach events to the onAttached and onDetached hooks of
 * the child's holder when that holder is a BaseViewHolder. Views with other holder types, and
 * views whose holder can't be found, are ignored.
 */
package com.brivotec.utils.adapter.listener;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.brivotec.utils.adapter.holder.BaseViewHolder;

public class ItemAttachListener implements RecyclerView.OnChildAttachStateChangeListener {

    private final RecyclerView recyclerView;

    public ItemAttachListener(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    // child view attached
    @Override
    public void onChildViewAttachedToWindow(View view) {
        BaseViewHolder viewHolder = findViewHolder(view);
        if (viewHolder != null) {
            viewHolder.onAttached();
        }
    }

    // child view detached
    @Override
    public void onChildViewDetachedFromWindow(View view) {
        BaseViewHolder viewHolder = findViewHolder(view);
        if (viewHolder != null) {
            viewHolder.onDetached();
        }
    }

    protected BaseViewHolder findViewHolder(View view) {
        // A missing RecyclerView, a null view or a view without a parent gives null at once; an
        // exception from getChildViewHolder is printed and also gives null.
        if (this.recyclerView != null && view != null && view.getParent() != null) {
            try {
                RecyclerView.ViewHolder holder = this.recyclerView.getChildViewHolder(view);
                if (holder != null) {
                    if (holder instanceof BaseViewHolder) {
                        return (BaseViewHolder) holder;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
