package android.support.design.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * The feed's "back to top" button: fades in once the list is scrolled away from its first item
 * and fades out when it is back there.
 */
public class GotoTopButton extends ImageView {

    private boolean animating = false;

    public GotoTopButton(Context context) {
        super(context);
    }

    public GotoTopButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GotoTopButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void show() {
        if (getVisibility() == View.VISIBLE || animating) {
            return;
        }
        animating = true;
        setAlpha(0f);
        setVisibility(View.VISIBLE);
        animate().alpha(1f).setDuration(300).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animating = false;
            }
        }).start();
    }

    public void hide() {
        if (getVisibility() != View.VISIBLE || animating) {
            return;
        }
        animating = true;
        animate().alpha(0f).setDuration(300).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animating = false;
                setVisibility(View.GONE);
            }
        }).start();
    }
}
