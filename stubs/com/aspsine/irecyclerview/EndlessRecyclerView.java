// Stand-in for EndlessRecyclerView of the IRecyclerView fork (com.aspsine.irecyclerview): a
// load-more list (see LoadMoreRecyclerView) without a refresh header, which reports the adapter
// positions on screen and shows an empty view (a ViewStub, inflated on first use) whenever its
// adapter reports a change that leaves it with no items.
package com.aspsine.irecyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewStub;

public class EndlessRecyclerView extends LoadMoreRecyclerView {

    private ViewStub emptyView;
    private Adapter observedAdapter;

    private final AdapterDataObserver emptyObserver = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            updateEmptyView();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            updateEmptyView();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            updateEmptyView();
        }
    };

    public EndlessRecyclerView(Context context) {
        this(context, null);
    }

    public EndlessRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        if (observedAdapter != null) {
            observedAdapter.unregisterAdapterDataObserver(emptyObserver);
        }
        super.setAdapter(adapter);
        observedAdapter = adapter;
        if (adapter != null) {
            adapter.registerAdapterDataObserver(emptyObserver);
        }
    }

    public void setEmptyView(ViewStub emptyView) {
        this.emptyView = emptyView;
    }

    private void updateEmptyView() {
        if (emptyView == null || observedAdapter == null) {
            return;
        }
        emptyView.setVisibility(observedAdapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Smallest adapter position among the items on screen, or NO_POSITION when none is.
     */
    public int getFirstItemPosition() {
        int first = NO_POSITION;
        for (int i = 0; i < getChildCount(); i++) {
            int position = getChildAdapterPosition(getChildAt(i));
            if (position != NO_POSITION && (first == NO_POSITION || position < first)) {
                first = position;
            }
        }
        return first;
    }

    /**
     * Largest adapter position among the items on screen, or NO_POSITION when none is.
     */
    public int getLastItemPosition() {
        int last = NO_POSITION;
        for (int i = 0; i < getChildCount(); i++) {
            last = Math.max(last, getChildAdapterPosition(getChildAt(i)));
        }
        return last;
    }
}
