/*
 * Plays a treasure-box reveal as a chain of animations, each started from the end callback of the
 * one before. show() fades the box in, then the shine and coins grow in together, then the shine
 * turns, and after a pause both shrink away and the views go back to a closed box. The animator
 * fields are shared with hide(), which stops whichever stage is running. showBox() shows the
 * closed box with no animation, and setScale() resizes the coins view.
 */
package com.belvalin.mvp.ui.promotion.widgets;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

import com.belvalin.R;

public class TreasureLayout extends FrameLayout {

    private View boxView;
    private View shineView;
    private View coinsView;
    /**
     * Each stage's animator is stored here and replaced whenever that stage runs, so hide()
     * reaches the latest one.
     */
    private ObjectAnimator rotationAnimator;
    private ObjectAnimator boxAnimator;
    private AnimatorSet showAnimatorSet;
    private AnimatorSet hideAnimatorSet;


    public TreasureLayout(Context context) {
        super(context);
        initViews(context);
    }

    public TreasureLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public TreasureLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context){
        LayoutInflater.from(context).inflate(R.layout.layout_treasure, this, true);

        setDrawingCacheEnabled(false);

        boxView = findViewById(R.id.view_box);
        boxView.setDrawingCacheEnabled(false);

        shineView = findViewById(R.id.view_shine);
        shineView.setDrawingCacheEnabled(false);

        coinsView = findViewById(R.id.view_coins);
        coinsView.setDrawingCacheEnabled(false);
    }

    /**
     * Adding 0.5 before the int cast rounds to the nearest pixel instead of truncating: 25 dp at
     * density 1.5 is 37.5, plus 0.5 gives 38 rather than 37.
     */
    private int dpToPx(float dp){
        return (int) (dp * getContext().getResources().getDisplayMetrics().density + 0.5f);
    }

    private void playBoxAnimation(){
        if(boxView == null)
            return;

        // First stage: the open-box drawable is set, and the box fades in over 800 ms. It becomes
        // visible when the fade starts, and the fade's end starts the shine stage.
        boxView.setBackgroundResource(R.drawable.anim_box_open);
        boxAnimator = ObjectAnimator.ofFloat(boxView, View.ALPHA, 0.f, 1.f);
        boxAnimator.setDuration(800);
        boxAnimator.setInterpolator(new LinearInterpolator());
        boxAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                boxView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                playShineAnimation();
            }
        });
        boxAnimator.start();
    }

    private void playShineAnimation(){

        if(shineView == null || coinsView == null)
            return;

        // In one 1000 ms set, the shine grows from nothing, and the coins grow from 60% scale,
        // fade in and rise from 30 dp below their rest position.
        ObjectAnimator shineScaleX = ObjectAnimator.ofFloat(shineView, View.SCALE_X, 0, 1f);
        ObjectAnimator shineScaleY = ObjectAnimator.ofFloat(shineView, View.SCALE_Y, 0, 1f);

        ObjectAnimator coinsScaleX = ObjectAnimator.ofFloat(coinsView, View.SCALE_X, 0.6f, 1f);
        ObjectAnimator coinsScaleY = ObjectAnimator.ofFloat(coinsView, View.SCALE_Y, 0.6f, 1f);
        ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(coinsView, View.ALPHA, 0f, 1f);
        ObjectAnimator translateY = ObjectAnimator.ofFloat(coinsView, View.TRANSLATION_Y, dpToPx(30), 0);

        showAnimatorSet = new AnimatorSet();
        showAnimatorSet.playTogether(shineScaleX, shineScaleY, coinsScaleX, coinsScaleY, translateY, alphaAnim);
        showAnimatorSet.setDuration(1000);
        showAnimatorSet.setInterpolator(new LinearInterpolator());

        showAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // Rotation is reset because the turn stage leaves the shine at 119 degrees, and
                // resetViews does not undo that.
                shineView.setRotation(0);
                shineView.setVisibility(View.VISIBLE);
                coinsView.setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                playRotationAnimation();
            }
        });

        showAnimatorSet.start();
    }

    private void playHideAnimation(){
        if(shineView == null || coinsView == null)
            return;

        // Mirrors the show stage over 800 ms: both views shrink to zero, and the coins fade out
        // and sink 30 dp. Its end restores the closed box.
        ObjectAnimator shineScaleX = ObjectAnimator.ofFloat(shineView, View.SCALE_X, 1, 0f);
        ObjectAnimator shineScaleY = ObjectAnimator.ofFloat(shineView, View.SCALE_Y, 1, 0f);

        ObjectAnimator coinsScaleX = ObjectAnimator.ofFloat(coinsView, View.SCALE_X, 1, 0f);
        ObjectAnimator coinsScaleY = ObjectAnimator.ofFloat(coinsView, View.SCALE_Y, 1, 0f);
        ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(coinsView, View.ALPHA, 1, 0f);
        ObjectAnimator translateY = ObjectAnimator.ofFloat(coinsView, View.TRANSLATION_Y,  0, dpToPx(30));

        hideAnimatorSet = new AnimatorSet();
        hideAnimatorSet.playTogether(shineScaleX, shineScaleY, coinsScaleX, coinsScaleY, translateY, alphaAnim);
        hideAnimatorSet.setDuration(800);
        hideAnimatorSet.setInterpolator(new LinearInterpolator());

        hideAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                resetViews();
            }
        });

        hideAnimatorSet.start();
    }

    private void resetViews(){
        boxView.setBackgroundResource(R.drawable.anim_box_normal);
        shineView.setVisibility(GONE);
        coinsView.setVisibility(GONE);
    }

    private void playRotationAnimation(){

        if(shineView == null)
            return;

        // Turns the shine from 0 to 119 degrees over 1200 ms. When the turn ends, the hide stage
        // is posted to run 800 ms later.
        rotationAnimator = ObjectAnimator.ofFloat(shineView, View.ROTATION, 0, 119);
        rotationAnimator.setDuration(1200);
        rotationAnimator.setInterpolator(new LinearInterpolator());
        rotationAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        playHideAnimation();
                    }
                }, 800);
            }
        });
        rotationAnimator.start();
    }

    /**
     * Starts the chain at the box stage. Each call builds new animators and overwrites the fields
     * from the previous run.
     */
    public void show(){
        setVisibility(VISIBLE);
        playBoxAnimation();
    }

    public void setScale(float scale){
        if(coinsView != null){
            // LayoutParams here is FrameLayout's nested type. Width and height are multiplied in
            // place and truncated to int, so scales compound across calls: 100 px at scale 1.5
            // gives 150, and a second call gives 225.
            LayoutParams params = (LayoutParams) coinsView.getLayoutParams();
            params.height *= scale;
            params.width *= scale;
            coinsView.setLayoutParams(params);
        }
    }

    public void hide(){
        // Each animator exists only after its stage has run once, hence the null checks before
        // cancel. Cancelling ends a stage, so its listener goes first, or it would start the next.
        setVisibility(GONE);

        if(boxAnimator != null) {
            boxAnimator.removeAllListeners();
            boxAnimator.cancel();
        }

        if(rotationAnimator != null) {
            rotationAnimator.removeAllListeners();
            rotationAnimator.cancel();
        }

        if(showAnimatorSet != null) {
            showAnimatorSet.removeAllListeners();
            showAnimatorSet.cancel();
        }

        // This set keeps its listener. If the set is running, cancelling it still reaches
        // resetViews through its end callback.
        if(hideAnimatorSet != null)
            hideAnimatorSet.cancel();

        // With the chain stopped, no stage reaches resetViews, so the closed state is restored here.
        resetViews();
    }

    /**
     * Shows the closed box at once without the chain. Shine and coins are left as they are.
     */
    public void showBox(){
        setVisibility(VISIBLE);
        boxView.setVisibility(VISIBLE);
        boxView.setBackgroundResource(R.drawable.anim_box_normal);
    }
}
