package android.support.design.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * The bar over the GIF channel's list about GIF auto-play: shown once the list is scrolled or
 * comes back to the front, hidden at the top of the list or when a GIF starts.
 */
public class GifAutoPlayLayout extends FrameLayout {

    public GifAutoPlayLayout(Context context) {
        super(context);
    }

    public GifAutoPlayLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GifAutoPlayLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        setVisibility(View.GONE);
    }
}
