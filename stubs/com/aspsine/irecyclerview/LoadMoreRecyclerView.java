// Stand-in for the list base shared by XRecyclerView and EndlessRecyclerView in the IRecyclerView
// fork (com.aspsine.irecyclerview). The adapter is used as given (adapter positions stay the app's
// own) unless a subclass puts rows before the items. When the last item shows while load-more is
// enabled, the OnLoadMoreListener is called and the footer view is shown under the last item until
// loadMoreComplete() (or until the caller sets a DefaultFooterView footer to GONE). The footer is
// kept in the list's overlay and the bottom padding makes room for it.
package com.aspsine.irecyclerview;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.aspsine.irecyclerview.footer.DefaultFooterView;

public abstract class LoadMoreRecyclerView extends RecyclerView {

    boolean refreshEnabled = true;
    private boolean loadMoreEnabled = true;
    private boolean loadingMore;
    private View loadMoreFooterView;
    private OnLoadMoreListener onLoadMoreListener;
    private final int basePaddingBottom;
    private int footerSpace;

    private final Runnable footerSpaceUpdater = new Runnable() {
        @Override
        public void run() {
            updateFooterSpace();
        }
    };

    public LoadMoreRecyclerView(Context context) {
        this(context, null);
    }

    public LoadMoreRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        basePaddingBottom = getPaddingBottom();
        setClipToPadding(false);
    }

    public void setRefreshEnabled(boolean enabled) {
        refreshEnabled = enabled;
    }

    public void setLoadMoreEnabled(boolean enabled) {
        loadMoreEnabled = enabled;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        onLoadMoreListener = listener;
    }

    public void setLoadMoreFooterView(View footerView) {
        if (loadMoreFooterView != null) {
            getOverlay().remove(loadMoreFooterView);
        }
        loadMoreFooterView = footerView;
        if (footerView != null) {
            if (footerView.getParent() instanceof ViewGroup) {
                ((ViewGroup) footerView.getParent()).removeView(footerView);
            }
            getOverlay().add(footerView);
            showFooter(loadingMore);
        }
        updateFooterSpace();
    }

    /**
     * Ends the running load-more: the footer goes and a later last-item show may load again.
     */
    public void loadMoreComplete() {
        loadingMore = false;
        showFooter(false);
        updateFooterSpace();
    }

    /**
     * A load counts as running until loadMoreComplete(), or until its footer is hidden.
     */
    boolean isLoadingMore() {
        return loadingMore && (loadMoreFooterView == null
                || loadMoreFooterView.getVisibility() == View.VISIBLE);
    }

    /**
     * Subclasses refuse a load-more while they are refreshing.
     */
    boolean canStartLoadMore() {
        return true;
    }

    /**
     * Calls the load-more listener unless load-more is off, a load runs already or the subclass
     * refuses. Returns whether a load was started.
     */
    boolean startLoadMore() {
        if (!loadMoreEnabled || onLoadMoreListener == null || isLoadingMore() || !canStartLoadMore()) {
            return false;
        }
        loadingMore = true;
        showFooter(true);
        updateFooterSpace();
        onLoadMoreListener.onLoadMore();
        return true;
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        if (dy > 0 && isLastItemShown()) {
            startLoadMore();
        }
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state == SCROLL_STATE_IDLE && isLastItemShown()) {
            startLoadMore();
        }
    }

    /**
     * Rows the list shows before the adapter's first item.
     */
    int rowsBeforeItems() {
        return 0;
    }

    private boolean isLastItemShown() {
        Adapter adapter = getAdapter();
        LayoutManager layoutManager = getLayoutManager();
        if (adapter == null || layoutManager == null || adapter.getItemCount() == 0) {
            return false;
        }
        return layoutManager.findViewByPosition(adapter.getItemCount() - 1 + rowsBeforeItems()) != null;
    }

    private void showFooter(boolean show) {
        if (loadMoreFooterView instanceof DefaultFooterView) {
            ((DefaultFooterView) loadMoreFooterView).setStatus(show
                    ? DefaultFooterView.Status.LOADING : DefaultFooterView.Status.GONE);
        } else if (loadMoreFooterView != null) {
            loadMoreFooterView.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    private int wantedFooterSpace() {
        if (!isLoadingMore() || loadMoreFooterView == null) {
            return 0;
        }
        measureExtraView(loadMoreFooterView);
        return loadMoreFooterView.getMeasuredHeight();
    }

    private void updateFooterSpace() {
        int space = wantedFooterSpace();
        if (space != footerSpace) {
            footerSpace = space;
            setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), basePaddingBottom + space);
        }
    }

    /**
     * Measures a header or footer view to the list's width and its own height.
     */
    void measureExtraView(View view) {
        int width = getWidth() > 0 ? getWidth() : getMeasuredWidth();
        int widthSpec = width > 0 ? MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        if (view.isLayoutRequested() || view.getMeasuredWidth() != width) {
            view.measure(widthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // A footer hidden by the caller frees its room on the next frame.
        if (wantedFooterSpace() != footerSpace) {
            removeCallbacks(footerSpaceUpdater);
            post(footerSpaceUpdater);
        }
        layoutFooter();
        super.dispatchDraw(canvas);
    }

    /**
     * Puts the footer right under the lowest item once the last item is laid out, or out of sight
     * below the list otherwise.
     */
    private void layoutFooter() {
        View footer = loadMoreFooterView;
        if (footer == null || footer.getVisibility() == View.GONE) {
            return;
        }
        measureExtraView(footer);
        int top = getHeight();
        Adapter adapter = getAdapter();
        LayoutManager layoutManager = getLayoutManager();
        if (adapter == null || layoutManager == null || adapter.getItemCount() == 0) {
            top = getPaddingTop();
        } else if (layoutManager.findViewByPosition(adapter.getItemCount() - 1 + rowsBeforeItems()) != null) {
            top = getPaddingTop();
            for (int i = 0; i < getChildCount(); i++) {
                top = Math.max(top, layoutManager.getDecoratedBottom(getChildAt(i)));
            }
        }
        footer.layout(0, top, getWidth(), top + footer.getMeasuredHeight());
    }
}
