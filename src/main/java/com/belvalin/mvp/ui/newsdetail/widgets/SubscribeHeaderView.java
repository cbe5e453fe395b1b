/*
 * Shows a news item's media source as a header with an avatar, name and source text, plus a
 * subscribe toggle. Taps on the avatar, name and description share one SubscribeClickListener, and
 * bindNewsItem gives the toggle a SubscribeToggleListener. When SubscribePresenter reports a
 * change through onSubscribeChanged, the view posts a MediaEvent on the EventBus, updates the
 * toggle and the item's subscribed flag, and writes the item to the shared NewsCache. The
 * presenter is attached in the constructor, attached again on window attach if needed, and
 * detached on window detach.
 */
package com.belvalin.mvp.ui.newsdetail.widgets;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.belvalin.R;
import com.belvalin.beans.NewsItem;
import com.belvalin.beans.NewsMedia;
import com.belvalin.events.MediaEvent;
import com.belvalin.mvp.model.cache.NewsCache;
import com.belvalin.mvp.ui.main.newslist.helpers.ImageDisplayConfig;
import com.belvalin.mvp.ui.main.newslist.helpers.NewsSourceFormatter;
import com.belvalin.mvp.ui.subscribe.MediaDetailActivity;
import com.belvalin.mvp.ui.subscribe.presenters.SubscribePresenter;
import com.belvalin.mvp.ui.subscribe.views.SubscribeView;
import com.brivotec.utils.ScreenUtils;
import com.brivotec.ui.widgets.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

public class SubscribeHeaderView extends RelativeLayout implements SubscribeView {
    private CircleImageView avatarImage;
    private TextView descriptionText;
    private TextView titleText;
    /**
     * Package-private so the listener classes given this view can reach the toggle and item.
     */
    ToggleButton subscribeToggle;
    NewsItem newsItem;

    SubscribePresenter presenter = new SubscribePresenter();
    View.OnClickListener clickListener = new SubscribeClickListener(this);

    /**
     * Static, so every header writes through the same NewsCache instance.
     */
    private static NewsCache newsStore = NewsCache.getInstance();

    public SubscribeHeaderView(Context context, NewsItem newsItem) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.bw, this);
        subscribeToggle = (ToggleButton) view.findViewById(R.id.ju);
        titleText = (TextView) view.findViewById(R.id.jw);
        avatarImage = (CircleImageView) view.findViewById(R.id.jv);

        avatarImage.setOnClickListener(clickListener);
        titleText.setOnClickListener(clickListener);
        // desText and descriptionText are the same jx view, looked up twice.
        View desText  = view.findViewById(R.id.jx);
        desText.setOnClickListener(clickListener);

        descriptionText = (TextView) view.findViewById(R.id.jx);
        presenter.attach(context, this);

        // 15dp of horizontal padding, converted to pixels for the current screen density.
        int offsetL = ScreenUtils.dpToPx(getContext(), 15.0F);
        setPadding(offsetL, 0, offsetL, 0);
        addSpacer(context);

        // The item passed here only sets the toggle's first state; the newsItem field stays null
        // until bindNewsItem. A null item or a null subscribed value both leave the toggle
        // unchecked.
        if (newsItem == null || newsItem.subscribed == null || !newsItem.subscribed) {
            subscribeToggle.setChecked(false);
        } else {
            subscribeToggle.setChecked(true);
        }
    }

    /**
     * Adds an empty 30dp-high full-width view below the toggle to leave space under the header.
     */
    private void addSpacer(Context context) {
        View spaceView = new View(context);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, ScreenUtils.dpToPx(context, 30.0F));
        params.addRule(RelativeLayout.BELOW, R.id.ju);
        spaceView.setLayoutParams(params);
        addView(spaceView);
    }

    /**
     * Copies the media fields of the bound item into a NewsMedia, treating a null subscribed value
     * as false. Nothing opens when the media id is null or empty, or when no item is bound.
     */
    final void openMediaDetail() {
        if (newsItem != null) {
            Intent intent = new Intent(getContext(), MediaDetailActivity.class);
            NewsMedia media = new NewsMedia();
            media.id = newsItem.mediaId;
            media.name = newsItem.mediaName;
            media.title = newsItem.mediaName;
            media.subscribed = newsItem.subscribed != null && newsItem.subscribed;
            media.icon = newsItem.mediaIcon;
            media.info = newsItem.mediaInfo;
            media.category = newsItem.mediaCategory;
            if (!TextUtils.isEmpty(media.id)) {
                intent.putExtra("subscribe_bean", media);
                getContext().startActivity(intent);
            }
        }
    }

    /**
     * Broadcasts the new state so other screens showing this media can update.
     */
    private void postSubscribeEvent(String mediaId, boolean subscribed) {
        MediaEvent event = new MediaEvent();
        event.mediaId = mediaId;
        event.subscribed = subscribed;
        event.type = 1;
        de.greenrobot.event.EventBus.getDefault().post(event);
    }

    /**
     * A null subscribed value hides the toggle, since there is no state to show; true or false
     * shows it.
     */
    public void updateToggleVisibility() {
        if (newsItem == null) {
            return;
        }

        if (newsItem.subscribed == null) {
            subscribeToggle.setVisibility(View.GONE);
        } else {
            subscribeToggle.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A null item clears the field and returns, leaving the old text and image on screen.
     */
    public void bindNewsItem(NewsItem item) {
        newsItem = item;
        if (newsItem == null){
            return;
        }
        subscribeToggle.setOnClickListener(new SubscribeToggleListener(this));
        updateToggleVisibility();
        if (item.subscribed != null) {
            subscribeToggle.setChecked(item.subscribed);
        }

        updateToggleVisibility();

        titleText.setText(item.mediaName);
        ImageLoader.getInstance().displayImage(item.mediaIcon, avatarImage, ImageDisplayConfig.getAvatarOptions());
        descriptionText.setText(NewsSourceFormatter.getInstance().format(item.source));
        ImageLoader.getInstance().displayImage(item.mediaIcon, avatarImage, ImageDisplayConfig.getAvatarOptions());
    }

    /**
     * The event is posted before the local state is updated.
     */
    @Override
    public void onSubscribeChanged(String mediaId, boolean subscribed) {
        postSubscribeEvent(mediaId, subscribed);
        setSubscribed(subscribed);
    }

    /**
     * Requires a bound newsItem, because its subscribed flag is written and the item is stored in
     * the cache.
     */
    public void setSubscribed(boolean subscribed) {
        if(subscribeToggle != null) {
            subscribeToggle.setChecked(subscribed);
            newsItem.subscribed = subscribed;
            newsStore.update(newsItem);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!presenter.isAttached()) {
            presenter.attach(getContext(), this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Pairs with the presenter.attach call in the constructor or onAttachedToWindow.
        this.presenter.detach();
    }
}
