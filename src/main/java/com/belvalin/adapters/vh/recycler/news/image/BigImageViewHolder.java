/*
 * Full-width image card built on the shared image binding. Before that binding runs, items of type
 * 11 with at least one image get their image view sized to the screen width at the image's aspect
 * ratio and have flagRead set, while all other items clear flagRead. Its action bar is a
 * VideoActionBar on the card's action bar view.
 */
package com.belvalin.adapters.vh.recycler.news.image;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.brivotec.utils.ScreenUtils;
import com.belvalin.adapters.actionbar.NewsActionBar;
import com.belvalin.adapters.actionbar.variants.VideoActionBar;
import com.belvalin.beans.ImageItem;
import com.belvalin.beans.NewsItem;

public class BigImageViewHolder extends BaseImageViewHolder {

    public BigImageViewHolder(View itemView) {
        super(itemView);
    }

    private void resizeImageView(ImageView imageView, ImageItem backItem) {
        // A zero width would divide by zero below, so the view keeps its current size.
        if (backItem.width == 0) {
            return;
        }
        int finalWidth = ScreenUtils.getScreenSize(getContext()).x;
        // Height keeps the image's aspect ratio: an 800x600 image on a 1080-px-wide screen gives
        // 600*1080/800 = 810, with integer division truncating any fraction.
        int height = (backItem.height * finalWidth) / backItem.width;

        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
        if (layoutParams != null) {
            layoutParams.width = finalWidth;
            layoutParams.height = height;
        } else {
            // With no layout params yet, new ones are created with the computed size.
            layoutParams = new ViewGroup.LayoutParams(finalWidth, height);
        }
        imageView.setLayoutParams(layoutParams);
    }

    @Override
    protected NewsActionBar createActionBarHelper() {
        return new VideoActionBar(actionBarView);
    }

    @Override
    public void bindItem(int position, NewsItem item) {
        // bind news item.
        if (item.type == 11 && item.images != null && item.images.size() > 0) {
            ImageItem image = item.images.get(0);
            resizeImageView(newsImage, image);
            flagRead = true;
        } else {
            flagRead = false;
        }

        Log.e("", "### -> BigImageVH attachNewsItem");
        super.bindItem(position, item);
    }
}
