/*
 * Drives drag-to-reorder for a RecyclerView through ItemTouchHelper, with swiping and long-press
 * drags both off, so a drag begins only when the owning code starts one. Allowed directions follow
 * the layout manager. Drops onto position 1 or onto a holder of another view type are refused.
 * Accepted moves go to the adapter when it implements DragAdapter, and holders implementing
 * DragStateListener are told when they are picked up and when released.
 */
package com.belvalin.mvp.ui.category.drag;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.helper.ItemTouchHelper;

public class ChannelDragCallback extends android.support.v7.widget.helper.ItemTouchHelper.Callback {

    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        final int dragFlags;

        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // Grids allow all four directions, giving flags 15 (1 | 2 | 4 | 8).
        if (layoutManager instanceof GridLayoutManager || layoutManager instanceof StaggeredGridLayoutManager) {
            // up, down, left and right
            dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        } else {
            LinearLayoutManager linearManager = (LinearLayoutManager) layoutManager;
            // horizontal lists drag left/right (12), vertical lists up/down (3)
            dragFlags = linearManager.getOrientation() == LinearLayoutManager.HORIZONTAL
                    ? ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT : ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        }

        // Swipe flags are 0, so ItemTouchHelper never calls onSwiped.
        return makeMovementFlags(dragFlags, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // A target at adapter position 1 is never a drop target. Holders whose view types differ are
        // never swapped.
        if (target.getAdapterPosition() == 1) return false;
        if (viewHolder.getItemViewType() != target.getItemViewType()) return false;

        // The method returns true whether or not the adapter is a DragAdapter; only a DragAdapter
        // has its data reordered.
        if (recyclerView.getAdapter() instanceof DragAdapter) {
            final DragAdapter adapter = (DragAdapter) recyclerView.getAdapter();
            // from is the dragged holder's current position and to is the hovered target's, e.g.
            // dragging item 4 over item 2 calls moveItem(4, 2).
            final int from = viewHolder.getAdapterPosition();
            final int to = target.getAdapterPosition();

            adapter.moveItem(from, to);
        }

        return true;
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // any state other than idle means the item was picked up
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            // When the state returns to idle ItemTouchHelper passes a null holder, so the start
            // notice is sent only for active states; the release notice comes from clearView.
            if (viewHolder instanceof DragStateListener) {
                DragStateListener listener = (DragStateListener) viewHolder;
                listener.onDragStarted();
            }
        }

        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // clearView runs once the drag and its settle animation end, so this is where the holder
        // learns it was released.
        if (viewHolder instanceof DragStateListener) {
            DragStateListener listener = (DragStateListener) viewHolder;
            listener.onDragFinished();
        }

        super.clearView(recyclerView, viewHolder);
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

    }
}
