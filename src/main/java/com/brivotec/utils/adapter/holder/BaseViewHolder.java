/*
 * A RecyclerView holder base with empty bind, attach and detach hooks for subclasses to override,
 * plus helpers scoped to the row's itemView.
 */
package com.brivotec.utils.adapter.holder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 自定义ItemView
 */
public class BaseViewHolder<D> extends RecyclerView.ViewHolder {
    protected Context context;

    public BaseViewHolder(View itemView) {
        super(itemView);

        // The context is cached once here and stays null when no view was given; getContext
        // instead reads it from itemView on each call.
        this.context = itemView != null ? itemView.getContext() : null;
    }

    public void bind(D model, int position) {

    }

    public void onAttached() {

    }

    public void onDetached() {

    }

    protected <T extends View> T findViewById(int id) {
        return this.itemView.findViewById(id);
    }

    public Context getContext() {
        return this.itemView.getContext();
    }

    public void setOnClickListener(View.OnClickListener listener) {
        if (this.itemView != null) {
            this.itemView.setOnClickListener(listener);
        }
    }
}
