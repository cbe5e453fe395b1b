/*
 * Switch whose constructors each tint the track and thumb drawables with color state lists from
 * resources, so both colors follow the view state as those lists define.
 */
package com.belvalin.widgets;

import android.content.Context;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;

import com.belvalin.R;

public class SwitchCompatView extends SwitchCompat{

    public SwitchCompatView(Context context) {
        super(context);
        applyTintColors();
    }

    public SwitchCompatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyTintColors();
    }

    public SwitchCompatView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyTintColors();
    }

    private void applyTintColors(){
        // Runs after the superclass constructor has set up the track and thumb drawables;
        // DrawableCompat applies the tint lists across platform levels.
        DrawableCompat.setTintList(getTrackDrawable(),
                getResources().getColorStateList(R.color.switch_track_tintcolor));
        DrawableCompat.setTintList(getThumbDrawable(),
                getResources().getColorStateList(R.color.switch_thumb_tintcolor));
    }

}
