// Stand-in for jcodecraeer XRecyclerView (com.jcodecraeer.xrecyclerview): a RecyclerView with
// pull-to-refresh and load-more that uses the adapter as given. Pulling down while the list is at
// its top opens room above the first item for the ArrowRefreshHeader; releasing once the room
// reaches the header's height calls LoadingListener.onRefresh() and keeps the header until
// refreshComplete(). When the last item shows while loading more is enabled and no load or refresh
// runs, a spinner footer shows under it and LoadingListener.onLoadMore() is called; it stays until
// loadMoreComplete(). Header and footer live in the list's overlay.
package com.jcodecraeer.xrecyclerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

public class XRecyclerView extends RecyclerView {

    public interface LoadingListener {

        void onRefresh();

        void onLoadMore();
    }

    private final ArrowRefreshHeader refreshHeader;
    private final FrameLayout loadingMoreFooter;
    private LoadingListener loadingListener;
    private boolean pullRefreshEnabled = true;
    private boolean loadingMoreEnabled = true;
    private float dragRate = 3f;
    private boolean refreshing;
    private boolean loadingMore;
    private float pullDistance;
    private int headerSpace;
    private float lastTouchY;
    private float touchDy;
    private final int basePaddingBottom;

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
        basePaddingBottom = getPaddingBottom();
        setClipToPadding(false);
        refreshHeader = new ArrowRefreshHeader(context);
        refreshHeader.owner = this;
        getOverlay().add(refreshHeader);
        loadingMoreFooter = new FrameLayout(context);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
                getResources().getDisplayMetrics());
        loadingMoreFooter.setPadding(0, padding, 0, padding);
        ProgressBar progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        progressBar.setIndeterminate(true);
        loadingMoreFooter.addView(progressBar, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER));
        loadingMoreFooter.setVisibility(View.GONE);
        getOverlay().add(loadingMoreFooter);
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

    public void setPullRefreshEnabled(boolean enabled) {
        pullRefreshEnabled = enabled;
    }

    public void setLoadingMoreEnabled(boolean enabled) {
        loadingMoreEnabled = enabled;
        if (!enabled) {
            setLoadingMore(false);
        }
    }

    /**
     * true puts loading more back in its ready state (enabled, no load running); false turns it
     * off like setLoadingMoreEnabled(false).
     */
    public void setLoadingMoreSatus(boolean status) {
        loadingMoreEnabled = status;
        setLoadingMore(false);
    }

    /**
     * The stand-in draws every progress style with the platform spinner.
     */
    public void setRefreshProgressStyle(int style) {
    }

    /**
     * The stand-in draws every progress style with the platform spinner.
     */
    public void setLoadingMoreProgressStyle(int style) {
    }

    /**
     * Finger travel per pixel of header room.
     */
    public void setDragRate(float rate) {
        dragRate = rate;
    }

    public void setLoadingListener(LoadingListener listener) {
        loadingListener = listener;
    }

    public ArrowRefreshHeader getArrowRefreshHeader() {
        return refreshHeader;
    }

    public void refreshComplete() {
        refreshHeader.refreshComplete();
    }

    public void loadMoreComplete() {
        setLoadingMore(false);
    }

    void finishRefresh() {
        refreshing = false;
        setHeaderSpace(0);
    }

    private void setLoadingMore(boolean loading) {
        loadingMore = loading;
        loadingMoreFooter.setVisibility(loading ? View.VISIBLE : View.GONE);
        int space = 0;
        if (loading) {
            measureExtraView(loadingMoreFooter);
            space = loadingMoreFooter.getMeasuredHeight();
        }
        setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), basePaddingBottom + space);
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

    private int headerHeight() {
        measureExtraView(refreshHeader);
        return refreshHeader.getMeasuredHeight();
    }

    private void measureExtraView(View view) {
        int width = getWidth() > 0 ? getWidth() : getMeasuredWidth();
        int widthSpec = width > 0 ? MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        if (view.isLayoutRequested() || view.getMeasuredWidth() != width) {
            view.measure(widthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        }
    }

    private boolean isLastItemShown() {
        Adapter adapter = getAdapter();
        LayoutManager layoutManager = getLayoutManager();
        if (adapter == null || layoutManager == null || adapter.getItemCount() == 0) {
            return false;
        }
        return layoutManager.findViewByPosition(adapter.getItemCount() - 1) != null;
    }

    private void checkLoadMore() {
        if (loadingMoreEnabled && !loadingMore && !refreshing && loadingListener != null
                && isLastItemShown()) {
            setLoadingMore(true);
            loadingListener.onLoadMore();
        }
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        if (dy > 0) {
            checkLoadMore();
        }
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state == SCROLL_STATE_IDLE) {
            checkLoadMore();
        }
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
        boolean canPull = pullRefreshEnabled && !refreshing;
        if (action == MotionEvent.ACTION_MOVE && canPull
                && (pullDistance > 0 || (touchDy > 0 && !canScrollVertically(-1)))) {
            pullDistance = Math.max(0f, pullDistance + touchDy / dragRate);
            setHeaderSpace((int) pullDistance);
            if (pullDistance > 0) {
                return true;
            }
        } else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
                && pullDistance > 0) {
            boolean release = action == MotionEvent.ACTION_UP && canPull
                    && pullDistance >= headerHeight();
            pullDistance = 0;
            if (release) {
                refreshing = true;
                setHeaderSpace(headerHeight());
                if (loadingListener != null) {
                    loadingListener.onRefresh();
                }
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
        layoutHeaderAndFooter();
        super.dispatchDraw(canvas);
    }

    /**
     * The header sits right above the first item in the room opened for it, the footer right under
     * the lowest item once the last one is laid out; each is out of sight otherwise.
     */
    private void layoutHeaderAndFooter() {
        Adapter adapter = getAdapter();
        LayoutManager layoutManager = getLayoutManager();
        boolean empty = adapter == null || layoutManager == null || adapter.getItemCount() == 0;
        measureExtraView(refreshHeader);
        int headerBottom = 0;
        if (headerSpace > 0) {
            if (empty) {
                headerBottom = getPaddingTop() + headerSpace;
            } else {
                View first = layoutManager.findViewByPosition(0);
                if (first != null) {
                    headerBottom = layoutManager.getDecoratedTop(first) + headerSpace;
                }
            }
        }
        refreshHeader.layout(0, headerBottom - refreshHeader.getMeasuredHeight(), getWidth(),
                headerBottom);
        if (loadingMoreFooter.getVisibility() == View.GONE) {
            return;
        }
        measureExtraView(loadingMoreFooter);
        int footerTop = getHeight();
        if (empty) {
            footerTop = getPaddingTop();
        } else if (layoutManager.findViewByPosition(adapter.getItemCount() - 1) != null) {
            footerTop = getPaddingTop();
            for (int i = 0; i < getChildCount(); i++) {
                footerTop = Math.max(footerTop, layoutManager.getDecoratedBottom(getChildAt(i)));
            }
        }
        loadingMoreFooter.layout(0, footerTop, getWidth(), footerTop + loadingMoreFooter.getMeasuredHeight());
    }
}
