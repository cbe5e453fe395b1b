/*
 * Base row holder for news items: it keeps the item view as rootView and offers view lookups and
 * click wiring on that view.
 */
package com.belvalin.adapters.vh.recycler;

import android.view.View;

import com.brivotec.utils.adapter.holder.ItemViewHolder;
import com.belvalin.beans.NewsItem;

public class BaseViewHolder extends ItemViewHolder<NewsItem> {

    /**
     * The row's view (the item view).
     */
    protected final View rootView;

    public BaseViewHolder(View itemView) {
        super(itemView);
        this.rootView = itemView;
    }

    /**
     * The return type is inferred from the caller's target, so callers need no cast.
     */
    protected <T extends View> T findViewById2(int id) {
        return this.itemView.findViewById(id);
    }

    protected View findView(int id) {
        return this.itemView.findViewById(id);
    }

    public void setOnClickListener2(View.OnClickListener listener) {
        this.itemView.setOnClickListener(listener);
    }
}
