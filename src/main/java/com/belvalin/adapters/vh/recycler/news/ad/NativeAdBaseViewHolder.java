/*
 * Base for Google native ad rows, built around a container view into which an ad layout is
 * inflated. The layout comes from setLayoutResId or, when that is unset, from AdStyleHelper based
 * on the item. Subclasses call inflateAdLayout once, then bind title and body, icon, extra and
 * action through the protected helpers here. Each helper tolerates child views missing from the
 * chosen layout. resizeMediaView sizes the media view to a fixed 1200:627 ratio across the screen
 * width. The item click listener is a no-op, leaving taps to the ad view.
 */
package com.belvalin.adapters.vh.recycler.news.ad;

import android.graphics.Color;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.formats.MediaView;
import com.brivotec.utils.ScreenUtils;
import com.brivotec.utils.listener.OnItemClickListener;
import com.belvalin.ad.style.AdStyleHelper;
import com.belvalin.adapters.vh.recycler.news.image.BaseImageViewHolder;
import com.belvalin.beans.NewsItem;
import com.belvalin.R;

/**
 * Base for Google native ad rows. The ad layout is inflated into adContainer on first bind, and
 * child views stay null until inflateAdLayout runs.
 */
public abstract class NativeAdBaseViewHolder extends BaseImageViewHolder {
    protected ImageView iconView;

    protected MediaView mediaView;
    protected TextView actionView;

    protected TextView descView;
    protected ViewGroup adContainer;

    /**
     * Zero means unset, so the layout is resolved from the item. It only affects the next
     * inflateAdLayout call.
     */
    private int layoutResId = 0;


    public NativeAdBaseViewHolder(View itemView) {
        super(itemView);

        itemView.setVisibility(View.VISIBLE);

        // Subclasses check whether this container is the matching Google ad view type before
        // registering child views with it.
        adContainer = (ViewGroup) findViewById(R.id.google_ad_view);
    }

    /**
     * Null or non-ad items fall through to the default layout; ad items get their style-specific
     * layout.
     */
    private int resolveLayoutRes(NewsItem item) {
        int layoutId;
        if (item != null && item.isAdType()) {
            layoutId = AdStyleHelper.getAdLayoutRes(item);
        } else {
            layoutId = AdStyleHelper.getDefaultLayoutRes(item);
        }
        return layoutId;
    }

    @Override
    public void setItemClickListener(NewsItem newsItem, OnItemClickListener<NewsItem> clickListener) {
        // nothing
    }

    /**
     * Skipped when the URL is empty or the layout has no icon view, leaving any earlier image in
     * place.
     */
    protected void bindIcon(String iconUrl) {

        if (!TextUtils.isEmpty(iconUrl) && iconView != null) {
            loadImage(iconUrl, iconView);
        }
    }

    /**
     * Example: title "" and desc " Hello " show title "Hello" and an untrimmed body " Hello ".
     */
    protected void bindTitleAndDesc(String title, String desc) {
        // populate title
        if (TextUtils.isEmpty(title)) {
            title = desc;
        }

        if (!TextUtils.isEmpty(title)) {
            title = title.trim();
        }

        titleView.setText(title);

        // body
        if (descView != null) {
            descView.setText(desc);
        }

        limitTitleLines(titleView, descView);
    }

    protected void inflateAdLayout(NewsItem item) {
        // Clearing first keeps a second inflation from stacking layouts inside the container.
        adContainer.removeAllViews();
        adContainer.setBackgroundColor(Color.WHITE);

        int resId;
        if (layoutResId != 0) {
            resId = layoutResId;
        } else {
            resId = resolveLayoutRes(item);
        }

        // Inflated with adContainer as root, so the new views attach to it directly.
        View.inflate(getContext(), resId, adContainer);

        // Views are looked up in the freshly inflated layout
        titleView = (TextView) findViewById(R.id.news_item_title_tv);
        mediaView = (MediaView) findViewById(R.id.ad_mediaview);
        actionView = (TextView) findViewById(R.id.news_ad_action_tv);
        descView = (TextView) findViewById(R.id.news_ad_desc_tv);
        // Any of these views absent from the chosen layout become null; the bind helpers check all
        // except titleView.
        iconView = (ImageView) findViewById(R.id.news_icon_imageview);

    }

    /**
     * Hook for subclasses; the base ignores the value.
     */
    protected void bindExtra(String ext) {
        // none
    }

    public void setLayoutResId(int layoutResId) {
        this.layoutResId = layoutResId;
    }

    /**
     * Example: widthPixels 1080 with 24dp at density 3 gives w = 1008, and 1008 * 627 / 1200 = 526
     * pixels high; unlike the Facebook row, there is no height cap.
     */
    protected void resizeMediaView(NewsItem item) {
        if (mediaView == null) {
            return;
        }

        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();

        int w = metrics.widthPixels - ScreenUtils.dpToPx(24.0F);

        // 固定宽高1200 * 627
        int adWidth = 1200;
        int adHeight = 627;

        mediaLayoutParams = mediaView.getLayoutParams();
        mediaLayoutParams.width = w;

        // 图片原始宽高比
        int imageHeight = w * adHeight / adWidth;

        // 直接通过设置layout的高
        mediaLayoutParams.height = imageHeight;
        mediaView.setLayoutParams(mediaLayoutParams);
    }

    private ViewGroup.LayoutParams mediaLayoutParams;

    /**
     * Actions shorter than two characters are hidden. For example, "" and "A" make the button
     * INVISIBLE, while "Go" is shown.
     */
    protected void bindAction(String action) {
        // action button
        if (actionView != null) {
            if (TextUtils.isEmpty(action) || action.length() < 2) {
                actionView.setVisibility(View.INVISIBLE);
            } else {
                actionView.setVisibility(View.VISIBLE);
                actionView.setText(action);
            }
        }
    }
}
