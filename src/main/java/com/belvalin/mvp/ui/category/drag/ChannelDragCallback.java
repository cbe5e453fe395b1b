package com.belvalin.mvp.ui.category.drag;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

/**
 * Sets drag directions from the layout manager, passes moves to a DragAdapter and tells holders
 * that implement DragStateListener when a drag starts and ends.
 */
public class ChannelDragCallback extends android.support.v7.widget.a.a_2.a_3 {

    @Override
    public boolean a() {
        return false;
    }

    @Override
    public boolean b() {
        return false;
    }

    @Override
    public int a(RecyclerView recyclerView, RecyclerView.v viewHolder) {
        final int dragFlags;

        RecyclerView.i layoutManager = recyclerView.getLayoutManager();
        // Grids allow both axes: 15 is 12 | 3.
        if (layoutManager instanceof GridLayoutManager || layoutManager instanceof StaggeredGridLayoutManager) {
            // up, down, left and right
            dragFlags = 15;
        } else {
            // Any manager that is not a grid must be a LinearLayoutManager, or this cast throws.
            LinearLayoutManager linearManager = (LinearLayoutManager) layoutManager;
            // horizontal lists drag left/right (12), vertical lists up/down (3)
            dragFlags = linearManager.i() == 0 ? 12 : 3;
        }

        return b(dragFlags, 0);
    }

    @Override
    public boolean b(RecyclerView recyclerView, RecyclerView.v viewHolder, RecyclerView.v target) {
        // A target whose e() is 1 is never a drop target. Holders whose h() values differ are
        // never swapped.
        if (target.e() == 1) return false;
        if (viewHolder.h() != target.h()) return false;

        // With any other adapter nothing moves, yet true is still returned.
        if (recyclerView.getAdapter() instanceof DragAdapter) {
            final DragAdapter adapter = (DragAdapter) recyclerView.getAdapter();
            final int from = viewHolder.e();
            final int to = target.e();

            adapter.moveItem(from, to);
        }

        return true;
    }

    @Override
    public void b(RecyclerView.v viewHolder, int actionState) {
        // any state other than idle means the item was picked up
        if (actionState != 0) {
            if (viewHolder instanceof DragStateListener) {
                DragStateListener listener = (DragStateListener) viewHolder;
                listener.onDragStarted();
            }
        }

        // Listeners are told before the superclass runs.
        super.b(viewHolder, actionState);
    }

    @Override
    public void d(RecyclerView recyclerView, RecyclerView.v viewHolder) {
        // Called once the drag ends. The holder hears about it before the superclass cleans up.
        if (viewHolder instanceof DragStateListener) {
            DragStateListener listener = (DragStateListener) viewHolder;
            listener.onDragFinished();
        }

        super.d(recyclerView, viewHolder);
    }

    @Override
    public void a(RecyclerView.v viewHolder, int direction) {

    }
}
