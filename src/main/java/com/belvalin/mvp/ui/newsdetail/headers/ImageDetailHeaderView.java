/*
 * Detail header for image items. It hides the base title and media rows, inflates an image layout
 * into this view and binds a ShareImageViewHolder at position 0. Clicks, the divider and the
 * footer are then removed, the holder is marked as used from the detail page, and the like and ad
 * rows follow.
 */
package com.belvalin.mvp.ui.newsdetail.headers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.belvalin.adapters.vh.recycler.news.image.ShareImageViewHolder;
import com.belvalin.beans.NewsItem;
import com.belvalin.event.NewsEvent;
import com.belvalin.R;

import de.greenrobot.event.EventBus;

public class ImageDetailHeaderView extends DetailHeaderView {

    private ShareImageViewHolder imageHolder;

    public ImageDetailHeaderView(Context context) {
        super(context);
    }

    @Override
    protected void addTitleAndMedia() {
        super.addTitleAndMedia();

        // hide the media and title views
        mediaHeader.setVisibility(GONE);
        titleHeader.setVisibility(GONE);
    }

    @Override
    public void bindNewsItem(NewsItem newsItem) {
        super.bindNewsItem(newsItem);

        addTitleAndMedia();
        addContentView();
        addHeaderViews();
    }

    @Override
    protected void addContentView() {
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.news_item_girl, this);

        // An anonymous subclass adds behaviour after the holder's own share step.
        imageHolder = new ShareImageViewHolder(contentView) {
            @Override
            protected void shareToWhatsApp() {
                super.shareToWhatsApp();
                // After the share, decrements the item's layout value and posts a NewsEvent with
                // the item's URL on the default EventBus.
                ImageDetailHeaderView.this.newsItem.layout--;
                EventBus.getDefault().post(new NewsEvent(ImageDetailHeaderView.this.newsItem.url));
            }
        };

        imageHolder.bindItem(0, newsItem);

        // Taps on the item, its image and its caption do nothing on this page.
        imageHolder.setClickable(false);
        imageHolder.imageView.setOnClickListener(null);
        imageHolder.captionView.setOnClickListener(null);
        imageHolder.hideDivider();

        imageHolder.markFromDetail();

        // hide the footer view
        if (imageHolder.getFooterHolder().footerView != null) {
            imageHolder.getFooterHolder().footerView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onContentReady() {
        // hide the title and media part
        mediaHeader.setVisibility(GONE);
        titleHeader.setVisibility(GONE);
    }
}
