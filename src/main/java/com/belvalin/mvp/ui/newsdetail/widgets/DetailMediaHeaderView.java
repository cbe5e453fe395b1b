/*
 * Header row showing a news item's media name, icon and relative publish time, plus a follow
 * toggle. The constructor inflates the layout and seeds the title and toggle from the passed item.
 * bindNews is what stores the item, wires the toggle to SubscribePresenter and fills in the icon
 * and time. Subscribe results return through onSubscribeChanged, which posts a CelebrateEvent on
 * the EventBus and persists the new state to NewsRepository. Tapping the icon, name or time opens
 * MediaDetailActivity for that media.
 */
package com.belvalin.mvp.ui.newsdetail.widgets;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.brivotec.ui.widgets.CircleImageView;
import com.brivotec.utils.ScreenUtils;
import com.belvalin.beans.NewsItem;
import com.belvalin.beans.NewsMedia;
import com.belvalin.mvp.data.news.NewsRepository;
import com.belvalin.mvp.ui.main.newslist.utils.ImageOptions;
import com.belvalin.mvp.ui.subscribe.MediaDetailActivity;
import com.belvalin.mvp.ui.subscribe.presenters.SubscribePresenter;
import com.belvalin.mvp.ui.subscribe.views.SubscribeView;
import com.belvalin.timeago.TimeFormatUtils;
import com.belvalin.statistics.Analytics;
import com.belvalin.bus.events.CelebrateEvent;
import com.belvalin.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Date;

import de.greenrobot.event.EventBus;

/**
 * Media title with follow/unfollow button that data from news item.
 */
public class DetailMediaHeaderView extends RelativeLayout implements SubscribeView {
    /**
     * A single repository shared by every instance, used to persist the subscribed flag.
     */
    private static NewsRepository newsStore = NewsRepository.getDao();
    private ToggleButton subscribeButton;
    private NewsItem newsItem;
    private TextView titleView;
    private TextView timeView;
    private CircleImageView mediaIcon;
    private SubscribePresenter subscribePresenter = new SubscribePresenter();

    public DetailMediaHeaderView(Context context, NewsItem newsItem) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.detail_subscribe_header, this);
        subscribeButton = (ToggleButton) view.findViewById(R.id.media_subcribe_btn);
        titleView = (TextView) view.findViewById(R.id.news_media_name_tv);
        mediaIcon = (CircleImageView) view.findViewById(R.id.news_media_icon_iv);
        mediaIcon.setOnClickListener(titleClickListener);
        titleView.setOnClickListener(titleClickListener);
        // Only the title and toggle are filled from the argument, and the item is not stored. Taps
        // therefore do nothing until bindNews sets newsItem.
        titleView.setText(newsItem.subtitle);
        view.findViewById(R.id.news_real_time_tv).setOnClickListener(titleClickListener);
        timeView = (TextView) view.findViewById(R.id.news_real_time_tv);
        // Attached here and again in onAttachedToWindow, detached in onDetachedFromWindow.
        // Subscribe results come back through onSubscribeChanged.
        subscribePresenter.attach(context, this);
        int padding = ScreenUtils.dpToPx(12.0F);
        setPadding(padding, 0, padding, 0);
        addSpacer(context);

        // fixme:: 在加载数据之前设置主播是否已经关注过。
        if (newsItem.selected != null && newsItem.selected) {
            subscribeButton.setChecked(true);
        } else {
            subscribeButton.setChecked(false);
        }
    }

    private void addSpacer(Context context) {
        View spacer = new View(context);
        // A full-width 30 dp view placed below the subscribe button, adding blank height under the
        // header row.
        LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtils.dpToPx(context, 30.0F));
        layoutParams.addRule(RelativeLayout.BELOW, R.id.media_subcribe_btn);
        spacer.setLayoutParams(layoutParams);
        addView(spacer);
    }

    private void openMediaDetail() {
        if (newsItem == null) {
            return;
        }
        Intent intent = new Intent(getContext(), MediaDetailActivity.class);
        NewsMedia newsMedia = new NewsMedia();
        newsMedia.id = newsItem.getMedia().id;
        newsMedia.name = newsItem.subtitle;
        newsMedia.title = newsItem.subtitle;
        newsMedia.subscribed = newsItem.selected == null ? false : newsItem.selected.booleanValue();
        newsMedia.iconUrl = newsItem.getMedia().iconUrl;
        newsMedia.key = newsItem.getMedia().key;
        // verified is set to the inverse of the item's pinned flag.
        newsMedia.verified = !newsItem.pinned;
        // Returns without launching when the media id is empty, even though the bean has already
        // been built.
        if (TextUtils.isEmpty(newsMedia.id)) {
            return;
        }
        // The bean travels as the extra named subscribe_bean.
        intent.putExtra("subscribe_bean", newsMedia);
        getContext().startActivity(intent);
    }

    private void postSubscribeEvent(String mediaId, boolean isSelected) {
        CelebrateEvent celebrateEvent = new CelebrateEvent();
        celebrateEvent.mediaId = mediaId;
        celebrateEvent.subscribed = isSelected;
        celebrateEvent.type = 1;
        EventBus.getDefault().post(celebrateEvent);
    }

    public void updateSubscribeVisibility() {
        if (newsItem == null) {
            return;
        }
        // A null selected value means the subscribe state is unknown, so the toggle is hidden
        // rather than shown unchecked.
        subscribeButton.setVisibility(newsItem.selected == null ? View.GONE : View.VISIBLE);
    }

    public void bindNews(final NewsItem newsItem) {
        this.newsItem = newsItem;
        if (this.newsItem == null) {
            return;
        }

        // The listener reads this.newsItem at click time, so a later bindNews changes which media
        // it acts on.
        subscribeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.trackSubscribeClick("detail_title");
                // A ToggleButton flips its checked state before the listener runs, so isChecked is
                // the state the user asked for: checked means subscribe, unchecked means
                // unsubscribe.
                if (subscribeButton.isChecked()) {
                    subscribePresenter.subscribe(DetailMediaHeaderView.this.newsItem.getMedia().id, DetailMediaHeaderView.this.newsItem);
                } else {
                    subscribePresenter.unSubscribe(DetailMediaHeaderView.this.newsItem.getMedia().id, DetailMediaHeaderView.this.newsItem);
                }
            }
        });

        updateSubscribeVisibility();
        if (newsItem.selected != null) {
            subscribeButton.setChecked(newsItem.selected);
        }
        updateSubscribeVisibility();
        // Falls back to the media category when subtitle is empty.
        titleView.setText(!TextUtils.isEmpty(newsItem.subtitle) ? newsItem.subtitle : newsItem.getMedia().category);

        // The icon is skipped when the image loader has not been initialized.
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().displayImage(newsItem.getMedia().iconUrl, mediaIcon, ImageOptions.getMediaDefaultOptions());
        }

        // summary is used as the timestamp when present, otherwise published_at from the detail
        // JSON. Either value is formatted relative to the current time.
        String timeStr = !TextUtils.isEmpty(newsItem.summary) ? newsItem.summary : newsItem.getDetailJson().optString("published_at");
        timeView.setText(TimeFormatUtils.formatRelativeTime(new Date(), timeStr));
    }

    @Override
    public void onSubscribeChanged(String mediaId, boolean isSelected) {
        // The event is posted before the toggle and the stored item are updated.
        postSubscribeEvent(mediaId, isSelected);
        setSubscribed(isSelected);
    }

    public void setSubscribed(boolean isSelected) {
        // The guard only checks the button, so newsItem must already be bound. The new flag is
        // written to the item and then saved through the repository.
        if (subscribeButton != null) {
            subscribeButton.setChecked(isSelected);
            newsItem.selected = isSelected;
            newsStore.updateItem(newsItem);
        }
    }

    View.OnClickListener titleClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Analytics.trackMediaClick("detail_title");
            openMediaDetail();
        }
    };


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Attaches again after a detach, because onDetachedFromWindow undoes the constructor's
        // attach.
        if (!subscribePresenter.isAttached()) {
            subscribePresenter.attach(getContext(), this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        subscribePresenter.detach();
    }
}
