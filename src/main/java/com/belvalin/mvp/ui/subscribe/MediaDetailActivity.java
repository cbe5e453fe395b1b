/*
 * Shows one media source's header, its news list fragment and a follow toggle. start copies a news
 * item's media into a NewsMedia and launches the screen with it under "subscribe_bean". initExtras
 * reads it back, attaches a SubscribePresenter and wires the toggle, the fragment's change
 * callbacks and EventBus. The local media object holds the toggle state and is updated from
 * presenter callbacks, fragment updates and type 1 CelebrateEvents for the same id, each followed
 * by updateSubscribeButton.
 */
package com.belvalin.mvp.ui.subscribe;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.brivotec.ui.widgets.CircleImageView;
import com.belvalin.app.ImageLoaderHelper;
import com.belvalin.beans.NewsItem;
import com.belvalin.beans.NewsMedia;
import com.belvalin.statistics.Analytics;
import com.belvalin.bus.events.CelebrateEvent;
import com.belvalin.mvp.ui.BaseLoginActivity;
import com.belvalin.mvp.ui.main.newslist.utils.ImageOptions;
import com.belvalin.mvp.ui.subscribe.fragments.MediaNewsListFragment;
import com.belvalin.mvp.ui.subscribe.presenters.SubscribePresenter;
import com.belvalin.mvp.ui.subscribe.views.SubscribeView;
import com.belvalin.res.R;

import de.greenrobot.event.EventBus;

public class MediaDetailActivity extends BaseLoginActivity implements SubscribeView {

    public static void start(Context context, NewsItem newsItem) {
        // Does not launch when either argument is null or the copied media id is empty; a null
        // selected flag counts as not subscribed, and verified is the inverse of pinned.
        if (newsItem == null || context == null) {
            return;
        }

        Intent intent = new Intent(context, MediaDetailActivity.class);
        NewsMedia media = new NewsMedia();
        media.id = newsItem.getMedia().id;
        media.name = newsItem.getMedia().name;
        media.title = newsItem.getMedia().title;
        media.category = newsItem.getMedia().category;
        media.subscribed = newsItem.selected == null ? false : newsItem.selected;
        media.iconUrl = newsItem.getMedia().iconUrl;
        media.key = newsItem.getMedia().key;
        media.verified = !newsItem.pinned;

        if (!TextUtils.isEmpty(media.id)) {
            intent.putExtra("subscribe_bean", media);
            context.startActivity(intent);
        }
    }

    private CircleImageView avatarView;
    private TextView nameView;
    private ToggleButton subscribeToggle;
    private MediaNewsListFragment newsListFragment;
    private SubscribePresenter presenter;
    private View toolbarLayout;

    private NewsMedia media;

    /**
     * Re-enables the toggle, which the click handler disables while a request is pending, and sets
     * the label and checked state together so they cannot disagree.
     */
    private void updateSubscribeButton(boolean subscribed) {
        subscribeToggle.setEnabled(true);

        if (subscribed) {
            subscribeToggle.setText(getString(R.string.following));
            subscribeToggle.setChecked(true);
        } else {
            subscribeToggle.setText(getString(R.string.subscribe));
            subscribeToggle.setChecked(false);
        }
    }

    @Override
    public void setMediaSubscribed(String mediaId, boolean subscribed) {
        // mediaId is not compared; the result is applied straight to media.
        media.subscribed = subscribed;
        updateSubscribeButton(subscribed);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.subscribe_list_layout;
    }

    @Override
    protected void initExtras() {
        if (getIntent() != null) {
            media = getIntent().getParcelableExtra("subscribe_bean");
        }

        // A missing flag defaults to false so the Boolean can be unboxed safely by the click
        // handler and by updateSubscribeButton.
        if (media.subscribed == null) {
            media.subscribed = false;
        }

        presenter = new SubscribePresenter();
        presenter.attach(this, this);
        toolbarLayout = findViewById(R.id.toolbar_media_layout);
        avatarView = findViewByIdAndCast(R.id.toolbar_media_iv);
        nameView = findViewByIdAndCast(R.id.toolbar_media_name_tv);
        newsListFragment = MediaNewsListFragment.newInstance(media, "");

        nameView.setText(media.category);
        ImageLoaderHelper.getInstance().displayWithOptions(media.iconUrl, avatarView, ImageOptions.getMediaDefaultOptions());

        subscribeToggle = findViewByIdAndCast(R.id.subscribe_tv);
        // The toggle stays hidden until the fragment reports isFollowed as true through
        // onFollowChanged.
        subscribeToggle.setVisibility(View.INVISIBLE);
        newsListFragment.setChangeListener(new MediaNewsListFragment.MediaChangeListener() {
            @Override
            public void onMediaUpdated(NewsMedia newMedia) {
                // Keeps media in step with what the fragment loaded, so later clicks send the
                // right subscribe or unsubscribe request.
                media.subscribed = newMedia.subscribed;
                media.category = newMedia.category;
                updateSubscribeButton(newMedia.subscribed);
                nameView.setText(media.category);
            }

            @Override
            public void onFollowChanged(boolean isFollowed) {
                // The toggle and the toolbar header are shown or hidden together.
                subscribeToggle.setVisibility(isFollowed ? View.VISIBLE : View.INVISIBLE);
                toolbarLayout.setVisibility(isFollowed ? View.VISIBLE : View.INVISIBLE);
            }
        });
        addFragment(R.id.fragment_container, newsListFragment);

        subscribeToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Analytics.trackClick("media_home");

                // Sends the opposite of the current state, then disables the toggle so a second
                // tap cannot send another request before updateSubscribeButton re-enables it.
                boolean status = media.subscribed;
                if (status) {
                    presenter.unSubscribe(media.id, null);
                } else {
                    presenter.subscribe(media.id, null);
                }
                subscribeToggle.setEnabled(false);
            }
        });

        updateSubscribeButton(media.subscribed);


        EventBus.getDefault().register(this);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    public void onEventMainThread(CelebrateEvent event) {
        // Ids are compared ignoring case, and events for other media are dropped before the type
        // is checked.
        if (!media.id.equalsIgnoreCase(event.mediaId)) {
            return;
        }

        if (event.type == 1) {
            // Only type 1 changes state here; this keeps the toggle in line with changes made on
            // other screens.
            media.subscribed = event.subscribed;
            updateSubscribeButton(event.subscribed);
        }
    }

}
