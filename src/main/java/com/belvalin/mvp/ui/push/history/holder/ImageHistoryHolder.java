/*
 * Adds a thumbnail to the article row: after the base binding, the first image's url is loaded
 * into the icon view through the shared image loader.
 */
package com.belvalin.mvp.ui.push.history.holder;

import android.view.View;
import android.widget.ImageView;

import com.brivotec.utils.CollectionUtils;
import com.belvalin.app.ImageLoaderHelper;
import com.belvalin.beans.NewsItem;
import com.belvalin.beans.ShareItem;
import com.belvalin.mvp.ui.main.newslist.utils.ImageOptions;
import com.belvalin.res.R;

public class ImageHistoryHolder extends ArticleHistoryHolder {
    private final ImageView imageIcon;

    public ImageHistoryHolder(View itemView) {
        super(itemView);
        imageIcon  = (ImageView) itemView.findViewById(R.id.img_icon);
    }
    @Override
    public void bind(ShareItem item, int position) {
        super.bind(item,position);
        NewsItem newsItem = item.newsItem;
        // Without a news item or images the icon view is left untouched.
        if (newsItem == null || !CollectionUtils.isNotEmpty(newsItem.images)) {
            return;
        }
        // Only the first image is shown, and a null url skips loading.
        String url = newsItem.images.get(0).url;
        if(url != null){
            ImageLoaderHelper.getInstance().displayWithOptions(url,imageIcon, ImageOptions.getLoadingOptions());
        }

    }
}
