/*
 * A compound view showing an emoji icon, a label with a count, and a floating text used for
 * animation. The selection status is stored in the view's tag as 0 or 1. setEmojiStatus and
 * deselect switch the drawable and label colour, and can step the count up or down. Clicks go to
 * an EmojiClickHandler bound to this view. playAnimation moves the animated text up 15 dp while
 * fading it over one second, and detaching clears that animation and its listener.
 */
package com.belvalin.widgets;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvalin.R;
import com.brivotec.utils.ScreenUtils;

/**
 * a compound view, show a normal or selected emoji icon with a count
 */
public class EmojiView extends RelativeLayout {

    /**
     * Static, so the colours are read once per process on the first init; -1 marks "not loaded". A
     * resource colour equal to -1 (opaque white in ARGB) would be re-read on every init.
     */
    private static int normalColor = -1;
    private static int highlightColor = -1;
    //init status: 0
    //if sel  +1
    private int count = 0;
    private Drawable defaultDrawable;
    private AnimationDrawable animationDrawable;
    private ImageView icon;
    private TextView label;
    private String text;

    //for animation
    TextView animatedView;
    private AnimationSet animationSet;

    public EmojiView(Context context) {
        this(context, null);
    }

    public EmojiView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EmojiView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {

        if (highlightColor == -1) {
            highlightColor = getResources().getColor(R.color.jy);
        }

        if (normalColor == -1) {
            normalColor = getResources().getColor(R.color.ai);
        }

        inflate(context, R.layout.d3, this);
        icon = (ImageView) findViewById(R.id.n5);
        label = (TextView) findViewById(R.id.n6);
        animatedView = (TextView) findViewById(R.id.n7);
        // getStatus casts the tag to Integer, so the tag must hold only 0 or 1 as an Integer for
        // the view's lifetime.
        this.setTag(0);

        bindClick();
    }

    private void bindClick() {
        this.setOnClickListener(new EmojiClickHandler(this));
    }

    EmojiClickListener clickListener;
    EmojiStatusListener statusListener;

    public void setOnEmojiListener(EmojiClickListener clk, EmojiStatusListener sta) {
        this.clickListener = clk;
        this.statusListener = sta;
    }

    public void setDrawable(Drawable icon, AnimationDrawable ad) {
        defaultDrawable = icon;
        animationDrawable = ad;
        // A null icon leaves the shown image as it was, but it still clears defaultDrawable, so
        // later deselects keep whatever image is current.
        if (icon != null) {
            this.icon.setImageDrawable(defaultDrawable);
        }
    }

    public void setEmojiText(String text) {
        this.text = text;
        this.label.setText(text);
    }

    private void refreshText() {
        // Example: text "Like" with count 3 shows "Like 3", and count 0 shows just "Like". A
        // negative count is shown as it is.
        this.label.setText(count == 0 ? this.text : this.text + " " + this.count);
    }


    private AnimationSet buildAnimation() {
        animationSet = new AnimationSet(true);
        // Moves the view from its place to 15 dp above it, converted to pixels for the current
        // screen.
        Animation animation = new TranslateAnimation(0, 0, 0, -ScreenUtils.dp2px(getContext(), 15));
        Animation alpha = new AlphaAnimation(1, 0);

        animationSet.addAnimation(animation);
        animationSet.addAnimation(alpha);

        // The one-second duration applies to both the translation and the fade, since the set
        // shares it.
        animationSet.setDuration(1000);
        animationSet.setAnimationListener(new EmojiAnimationListener(this));

        return animationSet;
    }

    final int getStatus() {
        return (Integer) this.getTag();
    }

    final void setEmojiStatus(boolean isChecked) {
        setEmojiStatus(isChecked, true);
    }

    public void playAnimation() {
        animationSet = buildAnimation();
        animatedView.startAnimation(animationSet);
    }

    /**
     * Does the same as setEmojiStatus(false, true).
     */
    public void deselect() {
        if (getStatus() == 0)
            return;

        this.setTag(0);
        if (defaultDrawable != null) {
            this.icon.setImageDrawable(defaultDrawable);
        }
        this.label.setTextColor(normalColor);
        count--;
        refreshText();
    }

    //强制set,targetStatus 0:不选 1:选
    public void setEmojiStatus(boolean isChecked, boolean doAff) {

        if (isChecked) {
            // Returning when the view is already selected keeps repeated calls from counting
            // twice.
            if (getStatus() == 1)
                return;

            this.setTag(1);
            //设置gif
            if (animationDrawable != null) {
                this.icon.setImageDrawable(animationDrawable);
                animationDrawable.start();
            }
            this.label.setTextColor(highlightColor);
            // With doAff false, only the look changes and the count stays as set, for example
            // after setEmojiCount has loaded a server value.
            if (doAff)
                count++;
            refreshText();

        } else {
            if (getStatus() == 0)
                return;

            this.setTag(0);
            if (defaultDrawable != null) {
                this.icon.setImageDrawable(defaultDrawable);
            }
            this.label.setTextColor(normalColor);
            if (doAff)
                count--;
            refreshText();
        }
    }

    /**
     * Sets only the number; the selected or normal status and its colours are left as they are.
     */
    public void setEmojiCount(int count) {
        this.count = count;
        refreshText();
    }

    public int getEmojiCount() {
        return count;
    }

    @Override
    protected void onDetachedFromWindow() {
        // The listener is removed before the animation is cleared, so clearing cannot call back
        // into a detached view.
        if (animationSet != null)
            animationSet.setAnimationListener(null);
        if (animatedView != null)
            animatedView.clearAnimation();
        super.onDetachedFromWindow();
    }
}
