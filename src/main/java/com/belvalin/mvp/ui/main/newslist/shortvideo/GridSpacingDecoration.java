/*
 * Spaces the items of a two-column staggered grid: half the spacing goes on each inner edge, the
 * full spacing goes below every item, and the outer edges get none.
 */
package com.belvalin.mvp.ui.main.newslist.shortvideo;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

public class GridSpacingDecoration extends RecyclerView.ItemDecoration {
    private int spacing;

    public GridSpacingDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        // The cast requires a StaggeredGridLayoutManager. Even span indices are treated as the
        // left column. For example, spacing 10 puts 5 on each inner side, making a 10 gap between
        // columns. Integer division turns an odd spacing of 11 into 5 plus 5.
        StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();
        int spanIndex = layoutParams.getSpanIndex();
        if (spanIndex % 2 == 0) {
            outRect.left = 0;
            outRect.right = spacing / 2;
        } else {
            outRect.left = spacing / 2;
            outRect.right = 0;
        }

        outRect.bottom = spacing;
    }
}
