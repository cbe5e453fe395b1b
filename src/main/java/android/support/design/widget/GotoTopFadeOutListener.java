package android.support.design.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * Ends the fade-out of a {@link GotoTopLayout}: hides the faded layout and lets the next
 * show/hide run.
 */
class GotoTopFadeOutListener extends AnimatorListenerAdapter {

    private final GotoTopLayout layout;

    GotoTopFadeOutListener(GotoTopLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        layout.animating = false;
        layout.setVisibility(View.GONE);
    }
}
