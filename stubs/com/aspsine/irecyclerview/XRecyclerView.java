// Stand-in for XRecyclerView of the IRecyclerView fork (com.aspsine.irecyclerview): a RecyclerView
// with pull-to-refresh and load-more (see LoadMoreRecyclerView). Pulling down while the list is at
// its top opens room above the first item and shows the refresh header there; releasing once the
// room reaches the header's height starts a refresh and calls the OnRefreshListener, as does
// setRefreshing(true). setRefreshing(false) closes the header again. Pulling needs refresh enabled
// and a header view. As in the library, the list holds one row before the app's items, the refresh
// header's (position 0, of no height here), so item i is at list position i + 1; getAdapter()
// gives the app's adapter, whose changes move to the rows after that one.
package com.aspsine.irecyclerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

public class XRecyclerView extends LoadMoreRecyclerView {

    /**
     * Finger travel per pixel of header room.
     */
    private static final float DRAG_RATE = 2f;

    private View refreshHeaderView;
    private OnRefreshListener onRefreshListener;
    private boolean refreshing;
    private float pullDistance;
    private int headerSpace;
    private float lastTouchY;
    private float touchDy;
    private Adapter appAdapter;

    private final AdapterDataObserver rowShifter = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            rows().notifyDataSetChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
            rows().notifyItemRangeChanged(positionStart + 1, itemCount, payload);
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            rows().notifyItemRangeInserted(positionStart + 1, itemCount);
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            rows().notifyItemRangeRemoved(positionStart + 1, itemCount);
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            rows().notifyItemMoved(fromPosition + 1, toPosition + 1);
        }
    };

    private final Runnable decorationInvalidator = new Runnable() {
        @Override
        public void run() {
            invalidateItemDecorations();
        }
    };

    public XRecyclerView(Context context) {
        this(context, null);
    }

    public XRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The room above the first item that the pulled or refreshing header takes.
        addItemDecoration(new ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state) {
                if (parent.getChildAdapterPosition(view) == 0) {
                    outRect.top = headerSpace;
                }
            }
        });
    }

    @Override
    public void setAdapter(Adapter adapter) {
        if (appAdapter != null) {
            appAdapter.unregisterAdapterDataObserver(rowShifter);
        }
        appAdapter = adapter;
        if (adapter != null) {
            adapter.registerAdapterDataObserver(rowShifter);
        }
        super.setAdapter(adapter != null ? new HeaderRowAdapter(adapter) : null);
    }

    @Override
    public Adapter getAdapter() {
        return appAdapter;
    }

    private Adapter rows() {
        return super.getAdapter();
    }

    @Override
    int rowsBeforeItems() {
        return 1;
    }

    public void setRefreshHeaderView(View headerView) {
        if (refreshHeaderView != null) {
            getOverlay().remove(refreshHeaderView);
        }
        refreshHeaderView = headerView;
        if (headerView != null) {
            if (headerView.getParent() instanceof ViewGroup) {
                ((ViewGroup) headerView.getParent()).removeView(headerView);
            }
            getOverlay().add(headerView);
        }
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        onRefreshListener = listener;
    }

    public boolean isRefreshEnabled() {
        return refreshEnabled;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    /**
     * True while a refresh runs or the header is being pulled.
     */
    public boolean isRefreshingOrPulling() {
        return refreshing || pullDistance > 0;
    }

    /**
     * true starts a refresh (when refresh is enabled and none runs) and calls the refresh
     * listener; false ends the running refresh and closes the header.
     */
    public void setRefreshing(boolean refreshing) {
        if (refreshing) {
            if (!this.refreshing && refreshEnabled) {
                startRefresh(true);
            }
        } else if (this.refreshing) {
            this.refreshing = false;
            setHeaderSpace(0);
        }
    }

    /**
     * Scrolls to the first item and shows the header as refreshing, for a refresh the caller has
     * already started (the refresh listener is not called).
     */
    public void scrollToTopWithRefresh() {
        scrollToPosition(0);
        if (!refreshing && refreshEnabled) {
            startRefresh(false);
        }
    }

    /**
     * Starts a load-more now, as reaching the last item would.
     */
    public void loadMore() {
        startLoadMore();
    }

    /**
     * Shows the scroll bars for a moment; View's method, opened to callers.
     */
    @Override
    public boolean awakenScrollBars() {
        return super.awakenScrollBars();
    }

    @Override
    boolean canStartLoadMore() {
        return !refreshing;
    }

    private void startRefresh(boolean notifyListener) {
        refreshing = true;
        setHeaderSpace(refreshHeaderView != null ? headerHeight() : 0);
        if (notifyListener && onRefreshListener != null) {
            onRefreshListener.onRefresh();
        }
    }

    private int headerHeight() {
        measureExtraView(refreshHeaderView);
        return refreshHeaderView.getMeasuredHeight();
    }

    private void setHeaderSpace(int space) {
        if (space == headerSpace) {
            return;
        }
        headerSpace = space;
        if (isComputingLayout()) {
            post(decorationInvalidator);
        } else {
            invalidateItemDecorations();
        }
    }

    /**
     * The header's row, of no height, counts as no row shown to canScrollVertically: the list is at
     * its top when that row is laid out at the top.
     */
    private boolean isAtTop() {
        View first = getLayoutManager() == null ? null : getLayoutManager().findViewByPosition(0);
        return first != null && getLayoutManager().getDecoratedTop(first) >= getPaddingTop();
    }

    private boolean canPull() {
        return refreshEnabled && refreshHeaderView != null && !refreshing;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        float y = event.getY();
        touchDy = event.getActionMasked() == MotionEvent.ACTION_DOWN ? 0 : y - lastTouchY;
        lastTouchY = y;
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_MOVE && canPull()
                && (pullDistance > 0 || (touchDy > 0 && isAtTop()))) {
            pullDistance = Math.max(0f, pullDistance + touchDy / DRAG_RATE);
            setHeaderSpace((int) pullDistance);
            if (pullDistance > 0) {
                return true;
            }
        } else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
                && pullDistance > 0) {
            boolean release = action == MotionEvent.ACTION_UP && canPull()
                    && pullDistance >= headerHeight();
            pullDistance = 0;
            if (release) {
                startRefresh(true);
            } else {
                setHeaderSpace(0);
            }
            super.onTouchEvent(event);
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        layoutHeader();
        super.dispatchDraw(canvas);
    }

    /**
     * Puts the header right above the first item, in the room opened for it; out of sight when
     * there is no room or the first item is scrolled away.
     */
    private void layoutHeader() {
        View header = refreshHeaderView;
        if (header == null) {
            return;
        }
        measureExtraView(header);
        int bottom = 0;
        if (headerSpace > 0) {
            Adapter adapter = getAdapter();
            LayoutManager layoutManager = getLayoutManager();
            if (adapter == null || layoutManager == null || adapter.getItemCount() == 0) {
                bottom = getPaddingTop() + headerSpace;
            } else {
                View first = layoutManager.findViewByPosition(0);
                if (first != null) {
                    bottom = layoutManager.getDecoratedTop(first) + headerSpace;
                }
            }
        }
        header.layout(0, bottom - header.getMeasuredHeight(), getWidth(), bottom);
    }

    /**
     * The app's adapter behind the header row: its rows and view types, moved down by one.
     */
    @SuppressWarnings("unchecked")
    private static class HeaderRowAdapter extends Adapter<ViewHolder> {
        private static final int HEADER_TYPE = Integer.MIN_VALUE;
        private final Adapter app;

        HeaderRowAdapter(Adapter app) {
            this.app = app;
        }

        @Override
        public int getItemCount() {
            return app.getItemCount() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            return position == 0 ? HEADER_TYPE : app.getItemViewType(position - 1);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == HEADER_TYPE) {
                View row = new View(parent.getContext());
                row.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 0));
                return new ViewHolder(row) {
                };
            }
            return app.onCreateViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            if (position > 0) {
                app.onBindViewHolder(holder, position - 1);
            }
        }
    }
}
