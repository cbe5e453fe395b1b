/*
 * Lets the user drag the layout downward to dismiss it once its list is scrolled to the top.
 * onInterceptTouchEvent takes a downward gesture from the children when the list is at its top.
 * onTouchEvent then moves the layout's top by 0.7 of the drag. On release it either calls the
 * dismiss listener or animates back. setListView must be called before gestures arrive, since the
 * move handling reads the list.
 */
package com.belvalin.widgets;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.belvalin.mvp.ui.common.ThemeUtils;
import com.brivotec.utils.ScreenUtils;

public class PullDetailLayout extends RelativeLayout {
    /**
     * Field initializers run before the constructor body, so the status bar height is known when
     * pullThreshold is derived from it.
     */
    int topOffset = ScreenUtils.getStatusBarHeight(getContext());
    private boolean isPulling;
    private int pullOffset;
    private int pullThreshold;
    private float touchDownY;
    private float currentY;
    private LoadMoreListView listView;
    private DialogDismissListener dismissListener;

    public PullDetailLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PullDetailLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // One sixth of the height below the status bar, for example (1920 - 60) / 6 = 310 pixels
        // of layout movement.
        this.pullThreshold = (ScreenUtils.getScreenHeight(context) - this.topOffset) / 6;
    }

    /**
     * False when there is no list or no first child, or when the first row is scrolled even partly
     * out of view.
     */
    private boolean isListAtTop() {
        if (this.listView == null
                || this.listView.getFirstVisiblePosition() != 0
                || this.listView.getChildAt(0) == null
                || this.listView.getChildAt(0).getTop() != 0) {
            return false;
        }
        return true;
    }

    private void onPullRelease() {
        if (this.isPulling) {
            this.isPulling = false;
            // Compared with the damped offset, not the finger distance. With threshold 310, a
            // 450-pixel drag gives 315 and dismisses, while a 400-pixel drag gives 280 and springs
            // back.
            if (this.pullOffset >= this.pullThreshold) {
                if (this.dismissListener != null) {
                    this.dismissListener.onDismiss();
                }
            } else {
                animateBack();
            }
        }
    }

    private void updatePull() {
        // The drag is damped to 70 percent. With a translucent status bar, its height is added so
        // the rest position sits below the bar.
        this.pullOffset = (int) ((this.currentY - this.touchDownY) * 0.7f);
        int top = this.pullOffset;
        if (ThemeUtils.isStatusBarTranslucent()) {
            top += this.topOffset;
        }
        setTop(top);
    }

    private void animateBack() {
        ValueAnimator animator = ValueAnimator.ofInt(new int[]{this.pullOffset, 0});
        animator.setDuration(300);
        animator.start();
        // PullUpdateListener receives the values from pullOffset down to 0 over 300 ms.
        animator.addUpdateListener(new PullUpdateListener(this));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                this.touchDownY = ev.getRawY();
                // falls through: a down event also records the current position
            case MotionEvent.ACTION_MOVE:
                this.currentY = ev.getRawY();
                // Returning true intercepts, so the rest of the gesture comes to onTouchEvent here
                // instead of the list.
                if (isListAtTop() && this.currentY - this.touchDownY > 0.0f) {
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            this.touchDownY = ev.getRawY();
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            this.currentY = ev.getRawY();
            // Any move below the down point continues the pull. A move back above it snaps the top
            // to its rest position when the list shows its first row. It also ends the pull, so
            // the release does nothing.
            if (this.currentY > this.touchDownY) {
                this.isPulling = true;
                updatePull();
                return true;
            }
            if (this.listView.getFirstVisiblePosition() == 0 && getTop() > 0) {
                setTop(ThemeUtils.isStatusBarTranslucent() ? this.topOffset : 0);
            }
            this.isPulling = false;
        } else if (ev.getAction() == MotionEvent.ACTION_UP && this.isPulling) {
            onPullRelease();
        }
        return super.onTouchEvent(ev);
    }

    public void setDialogDisMissListener(DialogDismissListener dialogDismissListener) {
        this.dismissListener = dialogDismissListener;
    }

    public void setListView(LoadMoreListView listView) {
        this.listView = listView;
    }
}
