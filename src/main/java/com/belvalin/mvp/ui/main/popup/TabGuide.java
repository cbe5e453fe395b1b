package com.belvalin.mvp.ui.main.popup;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ashokvarma.bottomnavigation.NavigationBar;
import com.brivotec.ui.widgets.RelativePopupWindow;
import com.brivotec.utils.ScreenUtils;
import com.belvalin.R;
import com.belvalin.support.SharedPrefsHelper;

/**
 * Shows a one-time guide bubble at a tab of the bottom navigation bar on the first launch.
 */
public class TabGuide {

    /**
     * Bound to the main looper, so the delayed show and dismiss always run on the UI thread.
     * cancelPending clears both.
     */
    private final Handler handler;

    public TabGuide() {
        this.handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Shows a bubble pointing at the {@code targetTab} of the navigation bar on the first
     * launch.
     *
     * @param activity      the host activity.
     * @param navigationBar the bottom navigation bar whose tab the bubble points at.
     * @param targetTab     the index of the tab to point at.
     */
    public void showFirstLaunchGuide(Activity activity, final NavigationBar navigationBar,
            final int targetTab) {
        if (navigationBar == null || activity == null) {
            return;
        }

        // This method only ever writes 1, and only when the stored value is 0. The bubble
        // therefore shows at most once until the preference data is cleared.
        SharedPreferences preferences =
                SharedPrefsHelper.openPreferences(activity, "app_launch_count");
        int launchCount = preferences.getInt("app_launch_count", 0);

        // The bounds check keeps getChildAt within the bar's children. The counter is written
        // before the delayed show, so a guide that never appears is not retried.
        if (launchCount == 0 && targetTab >= 0 && navigationBar.getChildCount() > targetTab) {
            preferences.edit().putInt("app_launch_count", launchCount + 1).apply();
            showGuideBubble(activity, navigationBar.getChildAt(targetTab), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    navigationBar.selectTab(targetTab);
                }
            });
        }
    }

    /**
     * Shows a guide bubble at the given anchor.
     */
    private void showGuideBubble(final Activity activity, final View anchor,
            final View.OnClickListener onClickListener) {
        if (anchor == null || activity == null) {
            return;
        }

        // Inflated with no parent, so the layout root's params are ignored; the popup's
        // WRAP_CONTENT size applies instead.
        View bubbleView = LayoutInflater.from(activity).inflate(
                R.layout.tab_bar_guide_layout, null);
        final RelativePopupWindow window = new RelativePopupWindow(bubbleView,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        window.setOutsideTouchable(true);

        // The bubble appears 500 ms after this call and is auto-dismissed 8000 ms after that.
        long showAfter = 500L;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showAndScheduleDismiss(activity, window, anchor);
            }
        }, showAfter);

        // The bubble dismisses itself before forwarding the click, so the tab switch happens with
        // the bubble gone.
        bubbleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (window.isShowing()) {
                    window.dismiss();
                }
                if (onClickListener != null) {
                    onClickListener.onClick(v);
                }
            }
        });
    }

    private void showAndScheduleDismiss(Activity activity, final RelativePopupWindow window,
            View anchor) {
        // A finishing activity skips the show. The dismiss is still scheduled but does nothing,
        // because the window is not showing. The last offset is -10 dp in px, e.g. -30 px at
        // density 3.
        if (activity != null && !activity.isFinishing()) {
            window.showOnAnchor(anchor, 1, 0, 0,
                    -ScreenUtils.dp2px(activity, 10.0f), true);
        }
        long dismissAfter = 8000L;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The user may already have closed the bubble by tapping it.
                if (window.isShowing()) {
                    window.dismiss();
                }
            }
        }, dismissAfter);
    }

    /**
     * Removes all pending show and dismiss callbacks.
     */
    public void cancelPending() {
        // A null token removes every callback on this handler, pending shows and dismisses alike.
        handler.removeCallbacksAndMessages(null);
    }
}
