package com.brivotec.ui.widgets.swipeback;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Holds an activity's content so that dragging it to the right closes the activity. A drag
 * released past a third of the width, or flung to the right, slides the content out and finishes
 * the activity; otherwise it slides back.
 */
public class SwipeBackLayout extends FrameLayout {
    /**
     * Decides, for the touch that starts a gesture, whether that gesture may not slide the page.
     */
    public interface SlideStrategy {
        boolean isSlideDisabled(MotionEvent e);
    }

    /**
     * Decides, for the touch that starts a gesture, whether the layout takes the gesture for
     * sliding even when the SlideStrategy disables it.
     */
    public interface InterceptListener {
        boolean shouldIntercept(MotionEvent motionEvent);
    }

    private final ViewDragHelper dragHelper;
    private Activity activity;
    private View contentView;
    private boolean disableSwipe = false;
    private SlideStrategy slideStrategy;
    private InterceptListener interceptListener;
    /**
     * Whether the current gesture may still slide the page.
     */
    private boolean tracking = false;
    private float downX;
    private float downY;

    public SwipeBackLayout(Context context) {
        this(context, null);
    }

    public SwipeBackLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        dragHelper = ViewDragHelper.create(this, 1.0f, new DragCallback());
    }

    /**
     * Moves the activity's content into this layout, and this layout into the window.
     */
    public void attachToActivity(Activity activity) {
        this.activity = activity;
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View decorChild = decor.getChildAt(0);
        decor.removeView(decorChild);
        addView(decorChild);
        contentView = decorChild;
        decor.addView(this);
    }

    public void setDisableSwipe(boolean disableSwipe) {
        this.disableSwipe = disableSwipe;
    }

    public void setSlideStrategy(SlideStrategy slideStrategy) {
        this.slideStrategy = slideStrategy;
    }

    public void setInterceptListener(InterceptListener interceptListener) {
        this.interceptListener = interceptListener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (disableSwipe || contentView == null) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                tracking = (interceptListener != null && interceptListener.shouldIntercept(ev))
                        || slideStrategy == null || !slideStrategy.isSlideDisabled(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                float dy = ev.getY() - downY;
                // only a drag that goes more right than up or down slides the page
                if (tracking && dragHelper.getViewDragState() == ViewDragHelper.STATE_IDLE
                        && (dx < 0 || Math.abs(dy) > Math.abs(dx))) {
                    tracking = false;
                }
                break;
            default:
                break;
        }
        if (!tracking) {
            return false;
        }
        try {
            return dragHelper.shouldInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (disableSwipe || !tracking) {
            return super.onTouchEvent(event);
        }
        try {
            dragHelper.processTouchEvent(event);
        } catch (IllegalArgumentException e) {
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
            return child == contentView;
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            return getWidth();
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            return Math.max(0, Math.min(left, getWidth()));
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            return 0;
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            boolean close = xvel > 0 ? (xvel > dragHelper.getMinVelocity() * 4 || releasedChild.getLeft() > getWidth() / 3)
                    : releasedChild.getLeft() > getWidth() / 3;
            dragHelper.settleCapturedViewAt(close ? getWidth() : 0, 0);
            invalidate();
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            if (left >= getWidth() && activity != null && !activity.isFinishing()) {
                activity.finish();
                activity.overridePendingTransition(0, 0);
            }
        }
    }
}
