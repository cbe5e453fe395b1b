/*
 * Binds a news item into a short video card: title, media name, media avatar and a cover sized
 * from the first image's dimensions. bind loads both images through ImageLoaderHelper, then calls
 * loadCover. loadCover scales the cover to getCoverWidth. It then either snaps the cover to square
 * or 3:4, or caps its height at maxCoverHeight. Subclasses can override getCoverWidth and
 * loadCover to change the width or the sizing.
 */
package com.belvalin.mvp.ui.main.newslist.shortvideo.alaska.card;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivotec.utils.CollectionUtils;
import com.brivotec.utils.ScreenUtils;
import com.brivotec.utils.adapter.holder.ItemViewHolder;
import com.belvalin.app.ImageLoaderHelper;
import com.belvalin.beans.ImageItem;
import com.belvalin.beans.NewsItem;
import com.belvalin.mvp.ui.main.newslist.utils.ImageOptions;
import com.belvalin.R;

public class ShortVideoViewHolder extends ItemViewHolder<NewsItem> {
    /**
     * When true, loadCover snaps the cover to square or 3:4 through adjustAspectRatio instead of
     * capping its height.
     */
    private boolean useFullAspect = false;
    private ImageView coverView;

    private TextView titleView;
    private TextView sourceView;
    private ImageView avatarView;

    private int maxCoverHeight;

    public ShortVideoViewHolder(View root) {
        super(root);
        coverView = (ImageView) findViewById(R.id.video_cover_imageview);
        titleView = (TextView) findViewById(R.id.video_title_tv);
        sourceView = (TextView) findViewById(R.id.media_name_tv);
        avatarView = (ImageView) findViewById(R.id.avatar_imageview);
        // Height cap for the cover, computed as 0.625 times the screen density value; loadCover
        // applies it only when it is above zero.
        maxCoverHeight = (int) (ScreenUtils.getScreenDensity() * 0.625);
    }

    private void adjustAspectRatio(ViewGroup.LayoutParams params) {
        // Height over width, computed as floats. Below 4/3 the cover becomes square; otherwise it
        // becomes exactly 3:4, so width 300 gives height 400.
        float rate = (float) params.height / (float) params.width;
        if (rate < 4F / 3F) {
            // square
            params.height = params.width;
        } else {
            // change height to 3 : 4
            params.height = (int) (params.width / 3F * 4F);
        }
    }

    protected int getCoverWidth(Context context) {
        return ScreenUtils.getScreenWidth(context) / 2;
    }

    @Override
    public void bind(NewsItem item, int position) {
        super.bind(item, position);

        ImageLoaderHelper.getInstance().
                displayWithOptions(item.getFirstImageUrl(), coverView, ImageOptions.getLoadingOptions());

        if (titleView != null) {
            titleView.setText(item.title);
        }

        if (sourceView != null) {
            sourceView.setText(item.getMedia().name);
        }

        ImageLoaderHelper.getInstance().
                displayWithOptions(item.getMedia().iconUrl, avatarView, ImageOptions.getMediaDefaultOptions());

        loadCover(item, coverView);
    }

    protected void loadCover(NewsItem newsItem, ImageView coverView) {
        // Without images nothing is resized, and the view keeps its current layout params.
        if (CollectionUtils.isEmpty(newsItem.images)) {
            return;
        }

        ViewGroup.LayoutParams params = coverView.getLayoutParams();
        ImageItem image = newsItem.images.get(0);

        int calculatedWidth = getCoverWidth(coverView.getContext());
        // A missing or zero image dimension falls back to the cover width, so an image with no
        // size becomes a square before any cap.
        int width = image.width > 0 ? image.width : calculatedWidth;
        int height = image.height > 0 ? image.height : calculatedWidth;

        // Factor that brings the image width to the cover width. A 720x1280 image on a 360 px
        // cover gives 0.5, and the height becomes 640.
        float widthRatio = (float) calculatedWidth / (float) width;

        if (params != null) {
            params.width = calculatedWidth;
            params.height = (int) (height * widthRatio);

            if (useFullAspect) {
                adjustAspectRatio(params);
            } else {
                // Continuing the example, a 640 px height with a cap of 480 becomes 480; heights
                // already under the cap are left alone.
                if (maxCoverHeight > 0 && params.height > maxCoverHeight) {
                    params.height = Math.min(maxCoverHeight, params.height);
                }
            }

            coverView.setLayoutParams(params);
        }
    }
}
