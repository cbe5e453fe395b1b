package com.belvalin.widgets.swipe;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Lets the user swipe an activity away. bindActivity moves the activity's content into this layout
 * inside the window; a drag that starts within the edge size of a tracked edge moves the content,
 * and letting go past a third of the screen (or with a fling) slides it out and finishes the
 * activity, otherwise it slides back.
 */
public class AllSwipeLayout extends FrameLayout {

    public static final int EDGE_LEFT = ViewDragHelper.EDGE_LEFT;
    public static final int EDGE_RIGHT = ViewDragHelper.EDGE_RIGHT;
    public static final int EDGE_TOP = ViewDragHelper.EDGE_TOP;
    public static final int EDGE_BOTTOM = ViewDragHelper.EDGE_BOTTOM;

    private static final float FINISH_FRACTION = 1f / 3;

    private final ViewDragHelper dragHelper;
    private Activity activity;
    private View contentView;
    private int trackingEdges = EDGE_LEFT;
    private int edgeSize;
    /**
     * The tracked edge the current drag started at, 0 when none.
     */
    private int dragEdge;
    private boolean finishing;

    public AllSwipeLayout(Context context) {
        super(context);
        dragHelper = ViewDragHelper.create(this, 1f, new DragCallback());
        edgeSize = (int) (20 * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Puts this layout between the activity's window and its content.
     */
    public void bindActivity(Activity activity) {
        this.activity = activity;
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View content = decor.getChildAt(0);
        if (content == null) {
            return;
        }
        decor.removeView(content);
        addView(content);
        contentView = content;
        decor.addView(this);
    }

    /**
     * Which edges a swipe may start from: EDGE_LEFT, EDGE_RIGHT, EDGE_TOP and EDGE_BOTTOM, or-ed.
     */
    public void setEdgeTrackingEnabled(int edgeFlags) {
        trackingEdges = edgeFlags;
    }

    /**
     * How far from an edge, in pixels, a swipe may start.
     */
    public void setEdgeSize(int size) {
        edgeSize = size;
    }

    private int edgeAt(float x, float y) {
        if ((trackingEdges & EDGE_LEFT) != 0 && x <= edgeSize) {
            return EDGE_LEFT;
        }
        if ((trackingEdges & EDGE_RIGHT) != 0 && x >= getWidth() - edgeSize) {
            return EDGE_RIGHT;
        }
        if ((trackingEdges & EDGE_TOP) != 0 && y <= edgeSize) {
            return EDGE_TOP;
        }
        if ((trackingEdges & EDGE_BOTTOM) != 0 && y >= getHeight() - edgeSize) {
            return EDGE_BOTTOM;
        }
        return 0;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (contentView == null || finishing) {
            return false;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            dragEdge = edgeAt(ev.getX(), ev.getY());
        }
        try {
            return dragEdge != 0 && dragHelper.shouldInterceptTouchEvent(ev);
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (contentView == null || dragEdge == 0) {
            return super.onTouchEvent(event);
        }
        try {
            dragHelper.processTouchEvent(event);
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    @Override
    public void computeScroll() {
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    private class DragCallback extends ViewDragHelper.Callback {

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            return child == contentView && dragEdge != 0 && !finishing;
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            return (dragEdge & (EDGE_LEFT | EDGE_RIGHT)) != 0 ? getWidth() : 0;
        }

        @Override
        public int getViewVerticalDragRange(View child) {
            return (dragEdge & (EDGE_TOP | EDGE_BOTTOM)) != 0 ? getHeight() : 0;
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            if (dragEdge == EDGE_LEFT) {
                return Math.min(getWidth(), Math.max(0, left));
            }
            if (dragEdge == EDGE_RIGHT) {
                return Math.max(-getWidth(), Math.min(0, left));
            }
            return 0;
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            if (dragEdge == EDGE_TOP) {
                return Math.min(getHeight(), Math.max(0, top));
            }
            if (dragEdge == EDGE_BOTTOM) {
                return Math.max(-getHeight(), Math.min(0, top));
            }
            return 0;
        }

        @Override
        public void onViewReleased(View child, float xvel, float yvel) {
            int left = 0;
            int top = 0;
            int minFling = dragHelper.getMinVelocity() > 0 ? (int) dragHelper.getMinVelocity() : 1;
            switch (dragEdge) {
                case EDGE_LEFT:
                    if (child.getLeft() > getWidth() * FINISH_FRACTION || xvel > minFling) {
                        left = getWidth();
                    }
                    break;
                case EDGE_RIGHT:
                    if (-child.getLeft() > getWidth() * FINISH_FRACTION || xvel < -minFling) {
                        left = -getWidth();
                    }
                    break;
                case EDGE_TOP:
                    if (child.getTop() > getHeight() * FINISH_FRACTION || yvel > minFling) {
                        top = getHeight();
                    }
                    break;
                case EDGE_BOTTOM:
                    if (-child.getTop() > getHeight() * FINISH_FRACTION || yvel < -minFling) {
                        top = -getHeight();
                    }
                    break;
                default:
                    break;
            }
            finishing = left != 0 || top != 0;
            if (dragHelper.settleCapturedViewAt(left, top)) {
                ViewCompat.postInvalidateOnAnimation(AllSwipeLayout.this);
            } else if (finishing) {
                finishActivity();
            }
        }

        @Override
        public void onViewDragStateChanged(int state) {
            if (state == ViewDragHelper.STATE_IDLE && finishing) {
                finishActivity();
            }
        }
    }

    private void finishActivity() {
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
            activity.overridePendingTransition(0, 0);
        }
    }
}
