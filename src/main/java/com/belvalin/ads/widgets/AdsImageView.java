package com.belvalin.ads.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The image view a splash ad's picture is shown in.
 */
public class AdsImageView extends ImageView {

    public AdsImageView(Context context) {
        super(context);
    }

    public AdsImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdsImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
