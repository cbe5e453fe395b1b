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
    private boolean hiding = false;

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
        if (getVisibility() == View.VISIBLE && !hiding) {
            return;
        }
        if (!hiding) {
            setAlpha(0f);
        }
        animate().cancel();
        hiding = false;
        animating = true;
        setVisibility(View.VISIBLE);
        animate().alpha(1f).setDuration(300).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animating = false;
            }
        }).start();
    }

    public void hide() {
        if (getVisibility() != View.VISIBLE || hiding) {
            return;
        }
        animate().cancel();
        animating = true;
        hiding = true;
        animate().alpha(0f).setDuration(300).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animating = false;
                hiding = false;
                setVisibility(View.GONE);
            }
        }).start();
    }
}
