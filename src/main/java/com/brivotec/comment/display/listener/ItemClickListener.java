package com.brivotec.comment.display.listener;

import com.brivotec.comment.display.like.AudioViewHolder;

/**
 * AudioViewHolder calls this when its item view is tapped, passing false for selected.
 */
public interface ItemClickListener {
	/**
	 * Handle click on an item view.
	 * @param item AudioViewHolder of clicked view.
	 * @param itemPosition Position of the item.
	 * @param selected Mark an item is selected or not.
	 */
	void onItemClick(AudioViewHolder item, int itemPosition, boolean selected);
}
