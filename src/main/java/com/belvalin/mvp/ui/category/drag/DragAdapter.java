package com.belvalin.mvp.ui.category.drag;

/**
 * Adapter whose rows ChannelDragCallback can reorder.
 */
public interface DragAdapter {

    /**
     * Moves the row at adapter position from to adapter position to.
     */
    void moveItem(int from, int to);
}
