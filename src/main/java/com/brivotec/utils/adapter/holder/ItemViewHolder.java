/*
 * Adds nothing to BaseViewHolder; it is the holder type BaseListAdapter requires.
 */
package com.brivotec.utils.adapter.holder;

import android.view.View;

public class ItemViewHolder<D> extends BaseViewHolder<D> {
    public ItemViewHolder(View itemView) {
        super(itemView);
    }
}
