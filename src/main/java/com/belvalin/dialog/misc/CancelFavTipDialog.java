/*
 * Shows a small untitled tip dialog that closes on an outside touch and pulses its circle image
 * each time it appears. The constructor inflates the layout and finds the image, bindListeners
 * attaches the base class's tipsClickListener to the tips layout, and show starts the pulse once
 * the window is up.
 */
package com.belvalin.dialog.misc;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.belvalin.dialog.base.BaseDialog;
import com.belvalin.R;

public class CancelFavTipDialog extends BaseDialog {
    ImageView circleImage;

    public CancelFavTipDialog(Context context) {
        super(context, R.style.animation_tip_dialog_style);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.dialog_cancel_fav_tips_layout);
        this.setCanceledOnTouchOutside(true);
        circleImage = (ImageView) findViewById(R.id.circle_imageview);
        backCancelable = touchCancelable = true;
    }


    @Override
    protected void bindListeners() {
        View decorView = this.getWindow().getDecorView();
        decorView.findViewById(R.id.tips_layout).setOnClickListener(tipsClickListener);
    }

    @Override
    public void show() {
        super.show();
        // start animation
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(circleImage, "scaleX", 1.0f, 1.2f, 1.0f);
        ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(circleImage, "scaleY", 1.0f, 1.2f, 1.0f);
        // Each run scales from 1.0 to 1.2 and back over 1500 ms, and a repeat count of 3 gives
        // four runs in all, so the pulse lasts about 6000 ms.
        scaleXAnim.setDuration(1500);
        scaleXAnim.setRepeatCount(3);
        scaleXAnim.setRepeatMode(ValueAnimator.RESTART);

        scaleYAnim.setDuration(1500);
        scaleYAnim.setRepeatCount(3);
        scaleYAnim.setRepeatMode(ValueAnimator.RESTART);

        animatorSet.playTogether(scaleXAnim, scaleYAnim);
        animatorSet.start();
    }
}
