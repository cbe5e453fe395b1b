/*
 * Positions nothing: it is the CoordinatorLayout behavior for GotoTopLayout. It makes the child
 * depend on any AppBarLayout sibling. Each time that bar changes, it records the bar's bounds
 * relative to the parent into anchorRect, but only when the child is anchored to that bar and is
 * VISIBLE. The child is never moved, so the change callback always reports false.
 */
package android.support.design.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class GotoTopLayout$Behavior extends CoordinatorLayout.Behavior {

    /**
     * Bar bounds in parent coordinates. It stays null until the first qualifying change and is
     * then reused. It keeps the last recorded value when the child is hidden or anchored
     * elsewhere.
     */
    Rect anchorRect;

    public GotoTopLayout$Behavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * GotoTopLayout锚定在该AppBarLayout上且可见时, 获取AppBarLayout的区域
     *
     * @param parent      父布局
     * @param appBarLayout 依赖的AppBarLayout
     * @param gotoTopLayout 回到顶部UI
     */
    private boolean shouldShowFor(CoordinatorLayout parent, AppBarLayout appBarLayout, GotoTopLayout gotoTopLayout) {

        // The cast throws ClassCastException unless the child has CoordinatorLayout.LayoutParams.
        CoordinatorLayout.LayoutParams lpAnchored = (CoordinatorLayout.LayoutParams) gotoTopLayout.getLayoutParams();

        // 未锚定在该AppBarLayout上则直接返回false;
        if (lpAnchored.getAnchorId() != appBarLayout.getId()) {
            return false;
        }

        // 必须要当前V已经显示为了正常显示效果, 而不是隐藏状态
        if (gotoTopLayout.getVisibility() != View.VISIBLE) {
            return false;
        }

        // The rect is allocated once and refilled on later changes, so frequent scroll callbacks
        // create no new objects.
        if (anchorRect == null) {
            anchorRect = new Rect();
        }

        // 获得 AppBarLayout dep 相对parent的边距区域;
        android.support.v4.widget.ViewGroupUtils.getDescendantRect(parent, appBarLayout, anchorRect);

        return true;
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
        // The cast means this behavior may only be attached to a GotoTopLayout; any other child
        // throws ClassCastException.
        return dependsOnAppBar(parent, (GotoTopLayout) child, dependency);
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
        return updateFromAppBar(parent, (GotoTopLayout) child, dependency);
    }

    public boolean dependsOnAppBar(CoordinatorLayout parent, GotoTopLayout child, View dependency) {
        return dependency instanceof AppBarLayout;
    }

    /**
     * 依赖的AppBarLayout变化时回调, 不改变自身位置, 始终返回false
     *
     * @param parent 父容器
     * @param child  自己本身
     * @param dependency dep
     */
    public boolean updateFromAppBar(CoordinatorLayout parent, GotoTopLayout child, View dependency) {
        // The boolean from shouldShowFor is discarded; the call matters only for its side effect
        // of refreshing anchorRect.
        if (dependency instanceof AppBarLayout) {

            shouldShowFor(parent, (AppBarLayout) dependency, child);

            // False tells CoordinatorLayout that the child's size and position were not changed.
            return false;
        }
        return false;
    }
}
