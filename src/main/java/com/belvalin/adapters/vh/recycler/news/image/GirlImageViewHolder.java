package com.belvalin.adapters.vh.recycler.news.image;

import android.view.View;
import android.view.ViewGroup;

import com.brivotec.utils.ScreenUtils;
import com.belvalin.beans.ImageItem;
import com.belvalin.beans.NewsItem;

/**
 * A picture card (type 38): the first image across the full width, its height kept in proportion
 * when the item gives the image's size.
 */
public class GirlImageViewHolder extends BaseImageViewHolder {

    public GirlImageViewHolder(View itemView) {
        super(itemView);
    }

    private void resizeImage(ImageItem image) {
        if (newsImage == null || image.width <= 0 || image.height <= 0) {
            return;
        }
        int width = ScreenUtils.getScreenSize(getContext()).x;
        ViewGroup.LayoutParams layoutParams = newsImage.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new ViewGroup.LayoutParams(width, 0);
        }
        layoutParams.width = width;
        layoutParams.height = image.height * width / image.width;
        newsImage.setLayoutParams(layoutParams);
    }

    @Override
    public void bindItem(int position, NewsItem item) {
        resizeImage(getFirstImage(item));
        super.bindItem(position, item);
    }
}
