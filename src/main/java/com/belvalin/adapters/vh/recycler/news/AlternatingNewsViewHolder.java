/*
 * Extends the news holder so each bound row fades in and tints its title, second title and image
 * areas with one of two colors chosen by position parity.
 */
package com.belvalin.adapters.vh.recycler.news;

import android.animation.ObjectAnimator;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.belvalin.beans.NewsItem;
import com.belvalin.R;

/**
 * 让每条新闻交替显示颜色
 */

public class AlternatingNewsViewHolder extends NewsItemViewHolder {

    private static final int evenColor = Color.parseColor("#e9e5eb");
    private static final int oddColor = Color.parseColor("#ece3e5");

    /**
     * Field initializers run after the superclass constructor has set the item view, so these
     * lookups see the inflated row.
     */
    private TextView titleView2 = (TextView) findViewById2(R.id.news_item_title_tv_2);
    private View imageLayout = findViewById2(R.id.news_image_layout);

    public AlternatingNewsViewHolder(View view) {
        super(view);
    }

    private void setRowBackground(int bgcolor) {
        titleView.setBackgroundColor(bgcolor);
        titleView2.setBackgroundColor(bgcolor);
        imageLayout.setBackgroundColor(bgcolor);
    }

    @Override
    public void bindItem(int position, NewsItem item) {
        super.bindItem(position, item);
        // Runs on every bind, including rebinds of the same row.
        ObjectAnimator fade = ObjectAnimator.ofFloat(rootView, "alpha", 0.4f, 1.0f);
        fade.setDuration(100);
        fade.start();

        // (0+1)%2 is 1, so position 0 takes evenColor and position 1 takes oddColor; zero-based
        // even positions get evenColor.
        int bgcolor = (position + 1) % 2 == 0 ? oddColor : evenColor;
        setRowBackground(bgcolor);
    }
}
