/*
 * Manages the article screen's toolbar, which shows either a title-with-icon layout or a media
 * layout with the source's avatar and name. setupToolbar looks up the views and, for sources that
 * are neither verified nor seen, calls setupMediaHeader to wire the media layout. bindTitle then
 * fills both layouts from a NewsItem. onHeaderScrolled swaps between them through crossFadeViews
 * as the article header scrolls away. crossFadeViews and cancelAnimation share one animator field.
 */
package com.belvalin.mvp.ui.newsdetail;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivotec.ui.widgets.CircleImageView;
import com.belvalin.statistics.Analytics;
import com.belvalin.app.ImageLoaderHelper;
import com.belvalin.beans.NewsItem;
import com.belvalin.beans.NewsMedia;
import com.belvalin.mvp.ui.main.newslist.utils.ImageOptions;
import com.belvalin.mvp.ui.newsdetail.headers.DetailHeaderView;
import com.belvalin.mvp.ui.subscribe.MediaDetailActivity;
import com.belvalin.R;

public class DetailToolbarHelper {

    private static final int FADE_DURATION = 500;
    protected RelativeLayout titleIconLayout;

    protected ImageView mediaTitleIcon;
    private NewsDetailActivity activity;
    private TextView toolbarTitle;
    private RelativeLayout toolbarMediaLayout;
    private CircleImageView toolbarMediaIcon;
    private TextView toolbarMediaName;
    /**
     * The single running fade. crossFadeViews checks it to avoid starting a second fade, and
     * cancelAnimation stops it.
     */
    private ObjectAnimator fadeAnimator;

    public DetailToolbarHelper(NewsDetailActivity activity) {
        this.activity = activity;
    }

    /**
     * Hides the other view at once and fades the target's alpha from 0 to 1 over 500 ms. If either
     * view is null, nothing happens, which is the case when the media layout was never found.
     */
    private void crossFadeViews(View target, View other) {
        if (target == null || other == null) {
            return;
        }
        // 已经展示，就不要再折腾了
        if (target.getVisibility() == View.VISIBLE) {
            return;
        }
        // 正在执行动画，就不要再折腾了
        if (this.fadeAnimator != null && this.fadeAnimator.isRunning()) {
            return;
        }
        other.setVisibility(View.GONE);
        target.setVisibility(View.VISIBLE);
        this.fadeAnimator = ObjectAnimator.ofFloat(target, View.ALPHA, 0, 1);
        this.fadeAnimator.setDuration(FADE_DURATION);
        this.fadeAnimator.start();
    }

    /**
     * Treats verified media and seen items the same way. Both take the title-icon path in
     * bindTitle. getMedia() is dereferenced, so a non-null item is expected to carry media.
     */
    private boolean isSpecialSource(NewsItem item) {
        return (item != null) && (item.getMedia().verified || item.seen);
    }

    void hideTitleIconLayout() {
        this.titleIconLayout.setVisibility(View.GONE);
    }

    /**
     * Must run before bindTitle and onHeaderScrolled, because it assigns toolbarTitle and
     * titleIconLayout, which those methods use.
     */
    protected void setupToolbar(final NewsItem item) {
        toolbarTitle = (TextView) activity.findViewByIdAndCast(R.id.toolbar_title);
        titleIconLayout = (RelativeLayout) activity.findViewByIdAndCast(R.id.title_icon_layout);
        mediaTitleIcon = (ImageView) activity.findViewByIdAndCast(R.id.news_media_title_icon_iv);

        ImageView btShare = (ImageView) activity.findViewByIdAndCast(R.id.menu_btn);
        btShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.showShareDialog();
            }
        });

        // Uses the same test as setupMediaHeader's guard. Only items that are neither verified nor
        // seen get the media layout, the share-layout update and the quick-view button.
        if (item.seen || item.getMedia().verified) {
            mediaTitleIcon = (ImageView) activity.findViewByIdAndCast(R.id.news_media_title_icon_iv);
        } else {
            setupMediaHeader(item);
            this.activity.updateShareLayoutVisibility();
            this.activity.bindQuickViewButton();
        }
        // Hidden items show neither toolbar layout. The media layout is null-checked because it
        // may never have been looked up.
        if (item.hidden) {
            this.titleIconLayout.setVisibility(View.GONE);
            if (this.toolbarMediaLayout != null) {
                this.toolbarMediaLayout.setVisibility(View.GONE);
            }
        }
    }

    public void onHeaderScrolled(NewsItem item, DetailHeaderView headerView) {
        // Both heights are 0 before layout, so no switch happens until the header has been
        // measured.
        int showHeight = headerView.getTitleView().getHeight() + headerView.getNewsSubscribeView().getHeight();
        if (showHeight <= 0) {
            return;
        }

        if (this.titleIconLayout == null || item == null) {
            return;
        }

        RelativeLayout showView;
        RelativeLayout hideView;

        // The media layout is shown once the header has scrolled past the title and subscribe
        // views. For example, with showHeight 300, top -350 gives 350 - 300 = 50 > 0, so the media
        // layout shows; top -200 keeps the title icon. Pinned items always get the media layout.
        if (Math.abs(headerView.getTop()) - showHeight > 0 || item.pinned) {
            showView = this.toolbarMediaLayout;
            hideView = this.titleIconLayout;
        } else {
            showView = this.titleIconLayout;
            hideView = this.toolbarMediaLayout;
        }
        crossFadeViews(showView, hideView);
    }

    public void cancelAnimation() {
        if (this.fadeAnimator != null) {
            this.fadeAnimator.cancel();
        }
    }

    /**
     * Leaves toolbarMediaLayout null when the item qualifies as special or the layout id isn't
     * found. Later cross-fades then do nothing.
     */
    void setupMediaHeader(final NewsItem item) {
        if (item == null || item.getMedia().verified || item.seen) {
            return;
        }

        this.toolbarMediaLayout = (RelativeLayout) this.activity.findViewById(R.id.toolbar_media_layout);

        if (this.toolbarMediaLayout == null) {
            return;
        }

        this.toolbarMediaIcon = (CircleImageView) this.activity.findViewById(R.id.toobar_media_iv);
        this.toolbarMediaName = (TextView) this.activity.findViewById(R.id.toobar_media_name_tv);

        this.toolbarMediaLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.logMediaClick("detail_top");
                openMediaDetail(item);
            }
        });
    }

    /**
     * Builds a NewsMedia from the item and opens the media page with it under "subscribe_bean". A
     * null selected counts as not subscribed, and verified is set to the inverse of pinned.
     */
    void openMediaDetail(NewsItem item) {
        if (item == null) {
            return;
        }

        Intent intent = new Intent(this.activity, MediaDetailActivity.class);
        NewsMedia media = new NewsMedia();
        media.id = item.getMedia().id;
        media.name = item.subtitle;
        media.category = item.subtitle;
        media.subscribed = item.selected == null ? false : item.selected;
        media.iconUrl = item.getMedia().iconUrl;
        media.title = item.getMedia().title;
        media.verified = !item.pinned;

        // The id is checked only after the object is built. An empty id means no activity is
        // started.
        if (TextUtils.isEmpty(media.id)) {
            return;
        }

        intent.putExtra("subscribe_bean", media);
        this.activity.startActivity(intent);
    }

    /**
     * Refreshes the toolbar for a new item. The media icon and name are updated on every call for
     * non-special sources. The title is left alone when it already shows the same subtitle and is
     * visible.
     */
    void bindTitle(NewsItem item) {
        if (item == null) {
            return;
        }

        String oldMediaName = toolbarTitle.getText().toString();
        int visibility = toolbarTitle.getVisibility();
        String iconUrl = item.getMedia().iconUrl;
        if (!isSpecialSource(item) && this.toolbarMediaIcon != null) {
            ImageLoaderHelper.getInstance().displayWithOptions(iconUrl, this.toolbarMediaIcon, ImageOptions.getMediaDefaultOptions());
            this.toolbarMediaName.setText(item.subtitle);
        }
        if (oldMediaName.equals(item.subtitle) && visibility == View.VISIBLE) {
            return;
        }

        if (isSpecialSource(item) && this.mediaTitleIcon != null) {
            // Special sources show the subtitle as the title, capped at 25 characters by the input
            // filter, next to the media icon.
            toolbarTitle.setFilters(new InputFilter[]{new InputFilter.LengthFilter(25)});
            toolbarTitle.setText(item.subtitle);
            ImageLoaderHelper.getInstance().displayWithOptions(iconUrl, this.mediaTitleIcon, ImageOptions.getMediaDefaultOptions());
            this.mediaTitleIcon.setVisibility(View.VISIBLE);
            this.titleIconLayout.setVisibility(View.VISIBLE);
        } else {
            // Pinned non-special items leave the title unchanged and let the activity decide
            // header visibility.
            if (item.pinned) {
                this.activity.checkHeaderVisibility();
                return;
            }

            if (TextUtils.isEmpty(item.getMedia().title) && !TextUtils.isEmpty(item.channelName) && item.channelName.startsWith("http://")) {
                String url = item.channelName;
                url = url.replace("http://", "");
                url = url.replace("/", "");
                this.toolbarTitle.setText(url);
            } else {
                this.toolbarTitle.setText(item.getMedia().title);
            }
        }
    }
}
