/*
 * Callback that receives a clicked item of type T together with its index.
 */
package com.brivotec.utils.listener;

public interface OnItemClickListener<T> {
    void onClick(T t, int index);
}
