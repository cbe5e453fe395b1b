/*
 * Binds the topic item at the top of the topic list: its detail text with a share icon, and a
 * cover image sized to the screen width from the first related image's proportions. Views are
 * looked up once in the constructor. bindItem stores the item before binding, so the share click
 * acts on whichever item was bound last. Taps on the header do nothing.
 */
package com.belvalin.mvp.ui.special.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivotec.utils.ScreenUtils;
import com.brivotec.utils.listener.OnItemClickListener;
import com.belvalin.adapters.vh.recycler.news.NewsItemViewHolder;
import com.belvalin.app.ImageLoaderHelper;
import com.belvalin.beans.ImageItem;
import com.belvalin.beans.NewsItem;
import com.belvalin.mvp.ui.main.newslist.presenter2.SocialPresenter;
import com.belvalin.mvp.ui.main.newslist.utils.ImageOptions;
import com.belvalin.R;
import com.brivotec.utils.ActivityUtils;

import java.util.List;

public class HeaderViewHolder extends NewsItemViewHolder {

    private TextView contentText;
    private ImageView coverImage;
    private ImageView shareIcon;

    public HeaderViewHolder(View itemView) {
        super(itemView);
        bindViews(itemView);
    }

    private void setImageHeight(ImageView imageView, ImageItem imageItem) {
        // A zero width would divide by zero below, so in that case the height is left as the
        // layout sets it.
        if (imageItem == null || imageItem.width == 0) {
            return;
        }

        int screenWidth = ScreenUtils.getScreenSize(getContext()).x;
        // Keeps the image's aspect ratio at full screen width: a 640x360 image on a 1080 px screen
        // gets 1080*360/640 = 607 px.
        int coverHeight = screenWidth * imageItem.height / imageItem.width;
        imageView.getLayoutParams().height = coverHeight;
    }

    private void bindDetailText(NewsItem newsItem) {
        String detailText = newsItem.getDetailText();
        if (TextUtils.isEmpty(detailText)) {
            contentText.setVisibility(View.GONE);
            // The share icon is shown only together with detail text.
            shareIcon.setVisibility(View.GONE);
        } else {
            shareIcon.setVisibility(View.VISIBLE);
            contentText.setVisibility(View.VISIBLE);
            contentText.setText(detailText);
        }
    }

    private void loadImage(String imageUrl, ImageView imageView) {
        ImageLoaderHelper.getInstance().displayWithOptions(imageUrl, imageView, ImageOptions.getLoadingOptions());
    }

    private void bindViews(View itemView) {
        this.coverImage = itemView.findViewById(R.id.iv_special_image);
        this.contentText = itemView.findViewById(R.id.tv_special_content);

        this.shareIcon = itemView.findViewById(R.id.special_share_icon);
        // The layout may lack the share icon, and then no share click is wired.
        if (shareIcon != null) {
            shareIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A new presenter is made for each click, attached with no view, and shares
                    // the item last passed to bindItem.
                    SocialPresenter socialHelper = new SocialPresenter(ActivityUtils.getActivity(itemView.getContext()));
                    socialHelper.attach(getContext(), null);
                    socialHelper.shareToWhatsApp(newsItem);
                }
            });
        }
    }

    private void bindImage(NewsItem newsItem) {
        List<ImageItem> imageList = newsItem.relatedImages;
        if (imageList == null || imageList.size() == 0) {
            return;
        }

        // Only the first related image becomes the cover; with no images the method returns before
        // touching the cover.
        ImageItem imageItem = imageList.get(0);
        setImageHeight(coverImage, imageItem);
        loadImage(imageItem.url, coverImage);
    }

    @Override
    public void bindItem(int position, NewsItem newsItem) {
        this.newsItem = newsItem;
        if (newsItem != null) {
            bindDetailText(newsItem);
            bindImage(newsItem);
        }
    }

    @Override
    protected void onItemClicked(NewsItem data, OnItemClickListener<NewsItem> listener) {
        // do nothing
    }
}
