/*
 * Callback to bind an item of type T at a position together with its comment.
 */
package com.brivotec.comment.display.listener;

import com.brivotec.comment.Comment;

public interface Binder2<T> {
	void onBindItem(T item, int position, Comment comment);
}
