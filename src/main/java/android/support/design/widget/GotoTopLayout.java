/*
 * A RelativeLayout that inflates its own content and fades itself in and out with the view
 * property animator. The animating flag is set before each fade starts. While it is true, both
 * show and hide return immediately, so a second request never interrupts a running fade. Nothing
 * in this class clears the flag; that happens only outside it.
 */
package android.support.design.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvalin.R;

/**
 * 回到顶部弹窗UI
 */
@CoordinatorLayout.DefaultBehavior(GotoTopLayout$Behavior.class)
public class GotoTopLayout extends RelativeLayout {

    /**
     * Child found in the inflated layout; show makes it visible again before the fade-in.
     */
    View contentView;

    TextView titleView;

    /**
     * True from the moment a fade starts; any show or hide call made while it is set is ignored.
     */
    boolean animating = false;

    public GotoTopLayout(Context context) {
        this(context, null);
    }

    public GotoTopLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Inflating with this as root attaches the layout's views as children, so the id lookups below
     * find them inside this view.
     */
    public GotoTopLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.cl, this);

        contentView = findViewById(R.id.lv);
        titleView = (TextView) findViewById(R.id.lx);
    }

    /**
     * 显示UI
     */
    public void show() {

        // Already visible, or mid-fade: e.g. calling show while a hide is still animating does
        // nothing.
        if (getVisibility() == View.VISIBLE || animating) {
            return;
        }

        animating = true;
        // Both views must be VISIBLE before the alpha animation, otherwise the fade to 1 over 300
        // ms would not be seen.
        contentView.setVisibility(VISIBLE);
        setVisibility(VISIBLE);
        animate()
                .alpha(1f)
                .setDuration(300)
                .setListener(new GotoTopFadeInListener(this))
                .start();

    }

    /**
     * 隐藏该UI
     */
    public void hide() {

        // Already GONE, or mid-fade: nothing to do.
        if (getVisibility() == View.GONE || animating) {
            return;
        }

        animating = true;

        // Only alpha goes to 0 over 400 ms here; visibility is left unchanged by this method
        // itself.
        animate()
                .alpha(0f)
                .setDuration(400)
                .setListener(new GotoTopFadeOutListener(this))
                .start();
    }

    /**
     * 设置UI显示文本
     *
     * @param resId 资源ID
     */
    public void setText(int resId) {
        titleView.setText(resId);
    }
}
