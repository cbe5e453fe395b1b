package com.belvalin.widgets;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.brivotec.utils.ScreenUtils;
import com.belvalin.app.ImageLoaderHelper;
import com.belvalin.mvp.ui.main.newslist.utils.ImageOptions;

import java.util.List;
import java.util.Random;

/**
 * Celebration overlay: the given images fall from the top of the layout to its bottom, each from
 * a random column and after a random delay, and are removed once they land.
 */
public class FallCelebrateLayout extends FrameLayout {
    private static final int PIECES_PER_IMAGE = 4;
    private static final long FALL_DURATION = 2500;
    private static final long MAX_DELAY = 1500;

    private final Random random = new Random();

    public FallCelebrateLayout(Context context) {
        super(context);
    }

    public FallCelebrateLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FallCelebrateLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void start(List<String> urls) {
        if (urls == null || urls.isEmpty()) {
            return;
        }
        int size = ScreenUtils.dpToPx(getContext(), 36.0F);
        int width = getWidth() > 0 ? getWidth() : ScreenUtils.getScreenWidth(getContext());
        int height = getHeight() > 0 ? getHeight() : ScreenUtils.getScreenHeight(getContext());
        for (String url : urls) {
            for (int i = 0; i < PIECES_PER_IMAGE; i++) {
                dropImage(url, size, width, height);
            }
        }
    }

    private void dropImage(String url, int size, int width, int height) {
        final ImageView imageView = new ImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        LayoutParams params = new LayoutParams(size, size);
        params.leftMargin = random.nextInt(Math.max(1, width - size));
        addView(imageView, params);
        ImageLoaderHelper.getInstance().displayWithOptions(url, imageView, ImageOptions.getDefaultOptions());

        ObjectAnimator fall = ObjectAnimator.ofFloat(imageView, View.TRANSLATION_Y, -size, height);
        fall.setDuration(FALL_DURATION);
        fall.setStartDelay((long) (random.nextFloat() * MAX_DELAY));
        fall.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                removeView(imageView);
            }
        });
        imageView.setTranslationY(-size);
        fall.start();
    }
}
