/*
 * Holds the ordered list of bar items for ActionBarView and tracks size extremes across all of
 * them. Every add recomputes the bounds over the whole list. Replacing items clears the list,
 * re-adds the new ones, then notifies the single registered listener so the view lays itself out
 * again. The view reads the largest icon height and label text size to align items, and the summed
 * weights to size slots.
 */
package com.belvalin.adapters.actionbar.view.custom;

import java.util.ArrayList;
import java.util.List;

class ActionBarAdapter {
    private OnChangedListener listener;
    /**
     * These start values let the first item set each bound. With an empty list the maxima stay
     * Integer.MIN_VALUE and the minima stay Integer.MAX_VALUE.
     */
    private int maxIconHeight = Integer.MIN_VALUE;
    private int minIconHeight = Integer.MAX_VALUE;
    private int maxIconWidth = Integer.MIN_VALUE;
    private int minIconWidth = Integer.MAX_VALUE;
    private int maxTextSize = Integer.MIN_VALUE;
    private int minTextSize = Integer.MAX_VALUE;

    private final List<ActionBarItem> items = new ArrayList();

    /**
     * No listener is registered yet, so construction sends no notification.
     */
    public ActionBarAdapter(List<ActionBarItem> items) {
        addItems(items);
    }

    /**
     * Resets the bounds, then scans every item, not just the newly added ones, so the bounds
     * always cover the full list.
     */
    private void updateBounds() {
        maxIconHeight = Integer.MIN_VALUE;
        minIconHeight = Integer.MAX_VALUE;
        maxIconWidth = Integer.MIN_VALUE;
        minIconWidth = Integer.MAX_VALUE;
        maxTextSize = Integer.MIN_VALUE;
        minTextSize = Integer.MAX_VALUE;
        for (ActionBarItem item : getItems()) {
            if (maxIconHeight < item.getIconHeight()) {
                maxIconHeight = item.getIconHeight();
            }
            if (minIconHeight > item.getIconHeight()) {
                minIconHeight = item.getIconHeight();
            }
            if (maxIconWidth < item.getIconWidth()) {
                maxIconWidth = item.getIconWidth();
            }
            if (minIconWidth > item.getIconWidth()) {
                minIconWidth = item.getIconWidth();
            }
            if (maxTextSize < item.getLabelTextSize()) {
                maxTextSize = item.getLabelTextSize();
            }
            if (minTextSize > item.getLabelTextSize()) {
                minTextSize = item.getLabelTextSize();
            }
        }
    }

    /**
     * Example: four items of weight 1.0 plus one of 0.4 give a total of 4.4.
     */
    public double getTotalWeight() {
        double totalWeight = 0.0d;
        for (ActionBarItem item : items) {
            totalWeight += item.getWeight();
        }
        return totalWeight;
    }

    public ActionBarItem getItem(int position) {
        // A position at or past the end returns null instead of throwing.
        return position < items.size() ? items.get(position) : null;
    }

    public void setOnChangedListener(OnChangedListener listener) {
        this.listener = listener;
    }

    /**
     * The listener is told only after the bounds are recomputed, so its layout sees the new
     * maxima.
     */
    public void replaceItems(List<ActionBarItem> actionItems) {
        items.clear();
        addItems(actionItems);
        if (listener != null) {
            listener.onChanged();
        }
    }

    /**
     * Returns the backing list itself, so changes made through it skip updateBounds.
     */
    public List<ActionBarItem> getItems() {
        return items;
    }

    public void addItems(List<ActionBarItem> actionItems) {
        items.addAll(actionItems);
        updateBounds();
    }

    public int getMaxIconHeight() {
        return maxIconHeight;
    }

    public int getMaxTextSize() {
        return maxTextSize;
    }

    protected interface OnChangedListener {
        void onChanged();
    }
}
