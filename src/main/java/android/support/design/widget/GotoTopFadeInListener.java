package android.support.design.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * Ends the fade-in of a {@link GotoTopLayout}: lets the next show/hide run.
 */
class GotoTopFadeInListener extends AnimatorListenerAdapter {

    private final GotoTopLayout layout;

    GotoTopFadeInListener(GotoTopLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        layout.animating = false;
    }
}
