package com.brivotec.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A text view with an icon above its text.
 */
public class TextDrawableView extends TextView {
    public TextDrawableView(Context context) {
        super(context);
    }

    public TextDrawableView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextDrawableView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Puts the drawable resource above the text, keeping the other compound drawables.
     */
    public void setDrawableTop(int resId) {
        android.graphics.drawable.Drawable[] drawables = getCompoundDrawables();
        android.graphics.drawable.Drawable top = resId != 0 ? getResources().getDrawable(resId) : null;
        setCompoundDrawablesWithIntrinsicBounds(drawables[0], top, drawables[2], drawables[3]);
    }
}
