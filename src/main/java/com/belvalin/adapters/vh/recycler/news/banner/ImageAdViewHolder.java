/*
 * Full-width image row. loadImage sizes the image view to the screen width while keeping the
 * image's aspect, then loads the first image through the shared loader. A placeholder is shown
 * when there is no image. The media helper is attached to the root layout in the constructor and
 * bound with each item.
 */
package com.belvalin.adapters.vh.recycler.news.banner;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.brivotec.utils.CollectionUtils;
import com.brivotec.utils.ScreenUtils;
import com.belvalin.adapters.vh.recycler.news.NewsItemViewHolder;
import com.belvalin.app.ImageLoaderHelper;
import com.belvalin.beans.ImageItem;
import com.belvalin.beans.NewsItem;
import com.belvalin.mvp.ui.main.newslist.utils.ImageOptions;
import com.belvalin.R;

public class ImageAdViewHolder extends NewsItemViewHolder {

    public ImageAdViewHolder(View itemView) {
        super(itemView);

        imageView = (ImageView) findViewById(R.id.news_imageview);

        ViewGroup rootLayout = (ViewGroup) findViewById(R.id.media_root_layout);
        mediaHelper.attachRoot(rootLayout);
    }

    private ImageView imageView;

    /**
     * Reads the holder's newsItem rather than the bind argument, so it runs after super.bindItem.
     */
    private void loadImage() {
        if (imageView == null) {
            return;
        }

        boolean hasUrl = newsItem != null && CollectionUtils.isNotEmpty(newsItem.images);
        if (!hasUrl) {
            imageView.setImageResource(R.drawable.imageloading_color_1);
            return;
        }

        ImageItem image = newsItem.images.get(0);

        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
        if (layoutParams != null) {
            layoutParams.width = ScreenUtils.getScreenWidth();
            // Example: screen width 1080 with a 720x400 image gives scale 1.5 and height 600; a
            // width of 0 keeps scale 1, so the raw image height is used.
            float scale = image.width > 0 ? 1F * layoutParams.width / image.width : 1F;
            layoutParams.height = scale > 0 ? (int)(scale * image.height) : image.height;
            imageView.setLayoutParams(layoutParams);
        }

        ImageLoaderHelper.getInstance().displayWithOptions(image.url, imageView, ImageOptions.getLoadingOptions());
    }

    @Override
    public void bindItem(int position, NewsItem item) {
        super.bindItem(position, item);

        // load image
        loadImage();

        // Bound after the image so the helper sees the final layout size.
        mediaHelper.bind(item, position);
    }
}
