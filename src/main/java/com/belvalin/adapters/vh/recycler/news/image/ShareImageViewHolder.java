/*
 * Share-style image card that sizes its image from the item's dimensions and the screen width.
 * Tapping the image opens a fullscreen zoom preview, tapping the title or action bar opens the
 * detail page, and the triangle overlay shares to WhatsApp. bindItem runs the base image binding,
 * then sizes the image and sets the title. It then creates the VideoActionBar once and binds it,
 * switches the overlays by item.showPlayer and sets the media margins. The screen width is read
 * into static fields by the first constructor and reused by every later instance. Hosts reach the
 * image view, title and footer through public fields and getFooterHolder.
 */
package com.belvalin.adapters.vh.recycler.news.image;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivotec.utils.ScreenUtils;
import com.belvalin.adapters.actionbar.NewsActionBar;
import com.belvalin.adapters.actionbar.variants.VideoActionBar;
import com.belvalin.adapters.image.ImageSizes;
import com.belvalin.app.ImageLoaderHelper;
import com.belvalin.beans.ImageItem;
import com.belvalin.beans.NewsItem;
import com.belvalin.mvp.ui.main.MainActivity;
import com.belvalin.mvp.ui.main.newslist.presenter2.SocialPresenter;
import com.belvalin.mvp.ui.main.newslist.utils.FadeInDisplayer;
import com.belvalin.mvp.ui.newsdetail.presenter2.NewsDetailPresenter;
import com.belvalin.R;
import com.belvalin.statistics.Analytics;
import com.belvalin.click.ClickThrottle;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.previewlibrary.enitity.ImageViewInfo;

public class ShareImageViewHolder extends BaseImageViewHolder {

    private DisplayImageOptions displayOptions;
    private View dividerLine;
    /**
     * Shared by all instances and filled by the first constructor; 0 means it has not been
     * measured yet.
     */
    private static int screenWidth = 0;
    /**
     * Set equal to screenWidth and passed to ImageSizes.fitSizeCapped as its last limit.
     */
    private static int imageWidth;
    /**
     * Set by markFromDetail; it chooses "detail" or "list" as the location in share statistics.
     */
    boolean fromDetail = false;
    /**
     * Position from the latest bindItem, sent with the share statistics.
     */
    private int sharePosition;
    private FrameLayout triangleLayout;
    private View seeFullLayout;
    /**
     * The card's image and caption (title), for hosts that change their clicks.
     */
    public ImageView imageView;
    public TextView captionView;
    private final FooterHolder footerHolder = new FooterHolder();

    /**
     * The bar under the image, with the card's actions.
     */
    public static class FooterHolder {
        public View footerView;
    }

    /**
     * Shared by the title and the action bar; it opens the detail page for the currently bound
     * item with the string "blank".
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            actionBarHelper.openDetail(newsItem, "blank");
        }
    };

    public ShareImageViewHolder(View itemView) {
        super(itemView);

        dividerLine = findViewById2(R.id.news_divide_line_view);
        triangleLayout = (FrameLayout) findViewById2(R.id.image_triangle_layout);
        seeFullLayout = findViewById2(R.id.see_full_layout);
        // Listeners are attached once per holder in the constructor. They read newsItem only when
        // clicked, so they always act on the latest bound item.
        bindClickListeners(actionBarView);
        imageView = newsImage;
        captionView = titleView;
        footerHolder.footerView = actionBarView;

        // Only the first holder measures the screen; later holders reuse the static values.
        if (screenWidth <= 0) {
            screenWidth = ScreenUtils.getScreenSize(getContext()).x;
            imageWidth = screenWidth;
        }
    }

    private void updateMargins() {
        // The top margin is 12dp converted to pixels, and the bottom margin gets the same value
        // only when the title is empty, otherwise 0.
        View mediaView = getMediaHelper().root;
        if (mediaView != null) {
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) mediaView.getLayoutParams();
            if (layoutParams != null) {
                int topMargin = ScreenUtils.dpToPx(mediaView.getContext(), 12.0F);
                layoutParams.topMargin = topMargin;
                layoutParams.bottomMargin = TextUtils.isEmpty(newsItem.title) ? topMargin : 0;
                mediaView.setLayoutParams(layoutParams);
            }
        }
    }

    /**
     * Returns the bitmap only when the image view holds a BitmapDrawable, otherwise null.
     */
    private Bitmap currentBitmap() {
        Drawable drawable = newsImage.getDrawable();
        if (drawable instanceof BitmapDrawable)
            return ((BitmapDrawable) drawable).getBitmap();
        return null;
    }

    private void previewImage(View view, ImageItem item) {

        if (view == null || item == null)
            return;
        Rect rect = new Rect();
        // The view's visible bounds on screen are passed to the preview together with the image
        // url.
        view.getGlobalVisibleRect(rect);
        if (!TextUtils.isEmpty(item.getImageUrl())) {
            // 有的时候 getImageUrl 返回 null
            com.previewlibrary.enitity.ImagePreviewEvent previewEvent = new com.previewlibrary.enitity.ImagePreviewEvent(newsItem.url, item.getImageUrl());
            previewEvent.bitmap = currentBitmap();
            // Posted as sticky so a subscriber that registers later still receives it. It carries
            // the page url, the image url and the bitmap now shown.
            de.greenrobot.event.EventBus.getDefault().postSticky(previewEvent);
        }

        // The preview starts even when the image url is empty, using item.url and the captured
        // bounds, fullscreen with a dot indicator.
        com.previewlibrary.ZoomMediaLoader.getInstance().init(ImageLoaderHelper.getInstance());
        com.previewlibrary.GPreviewBuilder.from(view.getContext())
                .setSingleData(new ImageViewInfo(item.url, rect))
                .setFullscreen(true)
                .setType(com.previewlibrary.GPreviewBuilder.IndicatorType.Dot)
                .start();
    }

    private void resizeImage(ImageItem item) {
        ViewGroup.LayoutParams params = newsImage.getLayoutParams();
        // fitSizeCapped gets the image's width and height plus screenWidth and imageWidth and
        // returns {width, height}, which is written into the existing layout params.
        int[] size = ImageSizes.fitSizeCapped(item.width, item.height, screenWidth, imageWidth);
        params.width = size[0];
        params.height = size[1];
        newsImage.setLayoutParams(params);
    }

    private void bindClickListeners(View actionbarView) {
        if (titleView != null) {
            titleView.setOnClickListener(clickListener);
        }
        actionBarView.setOnClickListener(clickListener);

        newsImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps that ClickThrottle.isFastClick flags are ignored before the preview opens.
                if (ClickThrottle.isFastClick())
                    return;

                previewImage(v, getFirstImage(newsItem));
            }
        });

        if (triangleLayout != null) {
            triangleLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareToWhatsApp();
                }
            });
        }
    }


    private void updateOverlay(NewsItem item) {
        // showPlayer shows the share triangle and hides the see-full layout, and otherwise the
        // reverse; either view may be absent from the layout, hence the null checks.
        if (item.showPlayer) {
            if (seeFullLayout != null) {
                seeFullLayout.setVisibility(View.GONE);
            }
            if (triangleLayout != null) {
                triangleLayout.setVisibility(View.VISIBLE);
            }
        } else {
            if (seeFullLayout != null) {
                seeFullLayout.setVisibility(View.VISIBLE);
            }
            if (triangleLayout != null) {
                triangleLayout.setVisibility(View.GONE);
            }
        }
    }

    protected void shareToWhatsApp() {
        // A new SocialPresenter is made for each share, built on MainActivity's instance and
        // attached to this card's context before sharing newsItem.
        SocialPresenter presenter = new SocialPresenter(MainActivity.getInstance());
        presenter.attach(getContext(), null);
        presenter.shareToWhatsApp(newsItem);

        // After sharing, the action bar is refreshed with a delay. The share is then logged both
        // as an analytics event and as share statistics with the bound position and location.
        actionBarHelper.refreshDelayed();
        String location = fromDetail ? "detail" : "list";
        Analytics.logEvent(location, "whatsapp", newsItem.contentType);
        NewsDetailPresenter.sendShareStatistics(newsItem, sharePosition, "whatsapp", location);
    }

    @Override
    protected DisplayImageOptions getDisplayOptions() {
        // Built once per holder on first use. It caches in memory and on disk, decodes as RGB_565
        // (2 bytes per pixel instead of ARGB_8888's 4), uses the image loading drawable for
        // loading and failure, and fades in through a FadeInDisplayer built with 600. The base
        // class uses these options only when the image is already in the memory cache.
        if (displayOptions == null) {
            displayOptions = new DisplayImageOptions.Builder().cacheInMemory().cacheOnDisc()
                    .showImageOnLoading(getLoadingColorRes())
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .showImageOnFail(getLoadingColorRes())
                    .displayer(new FadeInDisplayer(600)).build();
        }
        return displayOptions;
    }

    @Override
    protected int getLoadingColorRes() {
        return R.drawable.imageloading_color_image;
    }

    public void hideDivider() {
        if (dividerLine != null) {
            // INVISIBLE keeps the divider's space, so the layout below doesn't shift.
            dividerLine.setVisibility(View.INVISIBLE);
        }
        if (actionBarHelper != null) {
            actionBarHelper.hide();
        }
    }

    public void setClickable(boolean clickable) {
        // Changes only the root item view; the title, image and action-bar listeners stay active.
        itemView.setClickable(clickable);
    }

    public FooterHolder getFooterHolder() {
        return footerHolder;
    }

    public void markFromDetail() {
        fromDetail = true;
    }

    @Override
    protected NewsActionBar createActionBarHelper() {
        return new VideoActionBar(actionBarView, false);
    }

    @Override
    public void bindItem(int position, NewsItem item) {
        // The base bind starts the image load first, and sharePosition is recorded for later
        // shares.
        super.bindItem(position, item);
        sharePosition = position;

        ImageItem image = getFirstImage(item);
        resizeImage(image);

        if (titleView != null) {
            // An empty title is cleared and removed from the layout, which also makes
            // updateMargins give the media a bottom margin.
            if (TextUtils.isEmpty(newsItem.title)) {
                titleView.setText("");
                titleView.setVisibility(View.GONE);
            } else {
                titleView.setText(newsItem.title);
                titleView.setVisibility(View.VISIBLE);
            }
        }

        // The action bar is created on the first bind only, with its favourite setting following
        // longClickEnabled, and is rebound to each new item.
        if (actionBarHelper == null) {
            actionBarHelper = createActionBarHelper();
            actionBarHelper.setFavorite(longClickEnabled);
        }
        actionBarHelper.bindNews(item, position);
        updateOverlay(item);
        updateMargins();
    }

}
