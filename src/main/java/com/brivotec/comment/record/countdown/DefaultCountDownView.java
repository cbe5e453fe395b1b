/*
 * Builds the countdown card in code: a 150dp square vertical LinearLayout with a background
 * drawable, a large white count text above a smaller white tip, centered on screen through
 * FrameLayout margins. The setters recolor or change the text of either line and ignore null text.
 */
package com.brivotec.comment.record.countdown;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivotec.comment.R;
import com.brivotec.utils.ScreenUtils;

public class DefaultCountDownView extends LinearLayout {

    private TextView countView;
    private TextView titleView;

    public DefaultCountDownView(Context context) {
        this(context, null);
    }

    public DefaultCountDownView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DefaultCountDownView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setupLayout();
        setupTextViews();
    }

    private void setupLayout() {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        // The 29dp top padding plus the count's own 21dp padding set how far the number sits below
        // the card's top edge.
        setPadding(0, ScreenUtils.dpToPx(29), 0, 0);
        setBackgroundResource(R.drawable.count_down_bg);

        int size = ScreenUtils.dpToPx(150);

        // FrameLayout params suit the window's decor view, which is a FrameLayout and is where
        // ActivityCountDown adds this view.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size);
        // Centering by margins: on a 1080 by 1920 px screen where size comes to 450 px, the left
        // margin is 315 and the top margin is 735.
        int margin = (ScreenUtils.getScreenHeight() - size) / 2;
        params.setMargins((ScreenUtils.getScreenWidth() - size) / 2, margin, 0, 0);
        setLayoutParams(params);
    }

    private void setupTextViews() {
        LayoutParams countTextParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        countTextParams.gravity = Gravity.CENTER;

        countView = new TextView(getContext());
        countView.setLayoutParams(countTextParams);
        // The float setTextSize takes scaled pixels, so the sizes 30 and 15 follow the user's font
        // scale.
        countView.setTextSize(30);
        countView.setTextColor(Color.WHITE);
        countView.setPadding(0, ScreenUtils.dpToPx(21), 0, 0);
        addView(countView);

        titleView = new TextView(getContext());
        titleView.setText(getContext().getString(R.string.record_count_down_tips));
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(15);

        LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        titleParams.topMargin = ScreenUtils.dpToPx(15);
        titleParams.gravity = Gravity.CENTER_HORIZONTAL;

        addView(titleView, titleParams);
    }

    public void setCountColor(int color) {
        countView.setTextColor(color);
    }

    public void setCountText(String text) {
        if (text != null) {
            countView.setText(text);
        }
    }

    public void setLayoutBackgroundColor(int color) {
        setBackgroundColor(color);
    }

    public void setTitleColor(int color) {
        titleView.setTextColor(color);
    }

    public void setTitleText(String text) {
        if (text != null) {
            titleView.setText(text);
        }
    }
}
