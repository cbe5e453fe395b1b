/*
 * Specializes the big-image news holder for special items. The constructor gives the label a
 * vector background and wires an optional share icon to a WhatsApp share through SocialPresenter.
 * Binding defers to the parent and then forces a white title, and tagging an item only marks it
 * read.
 */
package com.belvalin.adapters.vh.recycler.news.special;

import android.graphics.Color;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.view.View;
import android.widget.TextView;

import com.belvalin.adapters.vh.recycler.news.image.BigImageViewHolder;
import com.belvalin.beans.NewsItem;
import com.belvalin.mvp.ui.main.newslist.presenter2.SocialPresenter;
import com.belvalin.R;
import com.brivotec.utils.ActivityUtils;

public class SpecialViewHolder extends BigImageViewHolder {
    TextView specialLabelTv;

    public SpecialViewHolder(final View itemView) {
        super(itemView);
        specialLabelTv = (TextView) findViewById(R.id.tv_special_label);
        // Runs after specialLabelTv is looked up, because the background is applied to that view.
        applySpecialBackground();
        View shareIcon = itemView.findViewById(R.id.special_share_icon);
        // The share icon is optional in the layout; without it no share listener is set.
        if (shareIcon != null) {
            shareIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each click builds a new presenter and attaches it with a null view. It
                    // shares the holder's newsItem as it is at click time, so the share follows
                    // the latest bind.
                    SocialPresenter socialPresenter = new SocialPresenter(ActivityUtils.getActivity(itemView.getContext()));
                    socialPresenter.attach(getContext(), null);
                    socialPresenter.shareToWhatsApp(newsItem);
                }
            });
        }

    }

    private void applySpecialBackground() {
        VectorDrawableCompat drawable = VectorDrawableCompat.create(getContext().getResources(),
                R.drawable.bg_in_the_news_vector,
                getContext().getTheme());
        if (null != specialLabelTv && null != drawable) {
            specialLabelTv.setBackgroundDrawable(drawable);
        }
    }

    @Override
    public void bindItem(int position, NewsItem item) {
        super.bindItem(position, item);
        // Set after super.bindItem so the white color replaces whatever the parent applied.
        titleView.setTextColor(Color.WHITE);
    }

    @Override
    protected void tagUserGroup(NewsItem item) {
        // Replaces the inherited tagging; the only effect is setting the read flag.
        item.read = true;
    }
}
