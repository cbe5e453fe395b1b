/*
 * Shows a pageable list of media sources that the user can subscribe to or unsubscribe from.
 * MediaListPresenter fills the adapter page by page, using the id of the last shown item as the
 * cursor, and SubscribePresenter carries out the check-box toggles. setMediaSubscribed, the
 * SubscribeView callback, updates the matching item and posts a CelebrateEvent. The activity also
 * listens on EventBus for type 1 CelebrateEvents and copies their subscribed flag into the
 * matching list item. Presenters and the bus registration are set up in initExtras and torn down
 * in onDestroy.
 */
package com.belvalin.mvp.ui.subscribe;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.aspsine.irecyclerview.XRecyclerView;
import com.aspsine.irecyclerview.OnLoadMoreListener;
import com.aspsine.irecyclerview.footer.DefaultFooterView;
import com.brivotec.utils.CollectionUtils;
import com.brivotec.utils.listener.OnItemClickListener;
import com.belvalin.beans.NewsMedia;
import com.belvalin.statistics.Analytics;
import com.belvalin.bus.events.CelebrateEvent;
import com.belvalin.mvp.ui.BaseActionBarActivity;
import com.belvalin.mvp.ui.search.media.MediaSearchActivity;
import com.belvalin.mvp.ui.subscribe.adapters.MediaListAdapter;
import com.belvalin.mvp.ui.subscribe.presenters.MediaListPresenter;
import com.belvalin.mvp.ui.subscribe.presenters.SubscribePresenter;
import com.belvalin.mvp.ui.subscribe.views.MediaListView;
import com.belvalin.mvp.ui.subscribe.views.SubscribeView;
import com.belvalin.res.R;
import com.belvalin.click.ClickThrottle;
import com.belvalin.widgets.image.LoadingImageView;
import com.belvalin.widgets.layoutmanager.FixedLinearLayoutManager;

import java.util.List;

import de.greenrobot.event.EventBus;

public class AddSourceActivity extends BaseActionBarActivity implements MediaListView, SubscribeView {

    private TextView titleView;
    private XRecyclerView recyclerView;
    private LoadingImageView loadingView;
    private com.aspsine.irecyclerview.footer.DefaultFooterView footerView;

    /**
     * Holds every loaded page; showMediaList appends to it and never clears it.
     */
    private MediaListAdapter adapter = new MediaListAdapter();
    private MediaListPresenter mediaListPresenter;
    private SubscribePresenter subscribePresenter = new SubscribePresenter();


    /**
     * Linear scan that returns the first item whose id equals the given id, or null when none
     * match; equals is called on each item id, so item ids must be non-null.
     */
    private NewsMedia findMedia(String id) {
        for (NewsMedia item : (List<NewsMedia>) adapter.getItems()) {
            if (item.id.equals(id)) {
                return item;
            }
        }

        return null;
    }


    public static void start(Context context) {
        context.startActivity(new Intent(context, AddSourceActivity.class));
    }

    /**
     * Type 2 announces a subscription and type 3 an unsubscription, based on the flag already set
     * on media; onEventMainThread reacts only to type 1, so this activity ignores its own posts.
     */
    private void postSubscriptionEvent(NewsMedia media) {
        CelebrateEvent event = new CelebrateEvent();
        event.type = media.subscribed ? 2 : 3;
        event.mediaId = media.id;
        event.media = media;
        EventBus.getDefault().post(event);
    }


    /**
     * Only the first item with a matching id is changed, and the list is then refreshed.
     * Events with an empty media id are ignored.
     */
    private void updateMedia(CelebrateEvent event) {
        if (TextUtils.isEmpty(event.mediaId)) {
            return;
        }

        for (int i = 0; i < adapter.getCount(); i++) {
            NewsMedia oldMedia = (NewsMedia) adapter.getItem(i);

            if (oldMedia.id.equals(event.mediaId)) {
                oldMedia.subscribed = event.subscribed;
                adapter.notifyChanged();
                break;
            }
        }
    }


    // Returns the id of the last loaded media, used as the paging cursor
    private String getLastMediaId() {
        int count = adapter.getCount();

        // An empty list gives an empty cursor; with three items loaded, the cursor is the id of
        // list.get(2).
        if (count == 0) {
            return "";
        }

        List<NewsMedia> list = adapter.getItems();
        NewsMedia news = list.get(count - 1);
        return news.id;
    }


    @Override
    public void showEmpty() {

    }

    @Override
    public void setMediaSubscribed(String id, boolean subscribed) {
        // Ids not in the loaded list are ignored; otherwise the row is redrawn and other screens
        // are told through postSubscriptionEvent.
        NewsMedia media = findMedia(id);

        if (media != null) {
            media.subscribed = subscribed;
            adapter.notifyChanged();
            postSubscriptionEvent(media);
        }
    }

    @Override
    public void showMediaList(List<NewsMedia> list) {
        // Stops the loading image whether or not the page has items; an empty or null page adds
        // nothing.
        loadingView.reset();

        if (!CollectionUtils.isEmpty(list)) {
            adapter.addItems(list);
        }

        footerView.setStatus(com.aspsine.irecyclerview.footer.DefaultFooterView.Status.GONE);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_subscribe;
    }

    @Override
    protected void initExtras() {
        titleView = findViewByIdAndCast(R.id.toolbar_title);
        titleView.setText(R.string.add_source);

        recyclerView = findViewByIdAndCast(R.id.news_recycler_view);
        recyclerView.setLayoutManager(new FixedLinearLayoutManager(this));
        // Pull-to-refresh is off, so the list only grows by load-more pages.
        recyclerView.setRefreshEnabled(false);
        footerView = new com.aspsine.irecyclerview.footer.DefaultFooterView(this);
        recyclerView.setLoadMoreFooterView(footerView);

        recyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Each load-more request pages from the last loaded id, which relies on pages
                // being appended in order.
                mediaListPresenter.fetchMediaList(getLastMediaId());
            }
        });

        recyclerView.setAdapter(adapter);
        adapter.setListener(new MediaListAdapter.MediaCheckListener() {
            @Override
            public void onItemChecked(int position, boolean isChecked) {
                Analytics.trackClick("add_source");

                NewsMedia media = (NewsMedia) adapter.getItem(position);

                // isChecked is the new state: checking subscribes and unchecking unsubscribes, and
                // the row's flag changes only when setMediaSubscribed is called back.
                if (isChecked) {
                    subscribePresenter.subscribe(media.id, null);
                } else {
                    subscribePresenter.unSubscribe(media.id, null);
                }
            }
        });

        adapter.setOnItemClickListener(new OnItemClickListener() {

            public void onMediaClick(NewsMedia media, int position) {
                // Ignores rapid repeated taps, then opens MediaDetailActivity with the media under
                // the "subscribe_bean" extra that activity reads.
                if (ClickThrottle.isFastClick()) {
                    return;
                }

                Analytics.trackItemClick("add_source");
                Intent intent = new Intent(AddSourceActivity.this, MediaDetailActivity.class);
                intent.putExtra("subscribe_bean", media);
                startActivity(intent);
            }

            @Override
            public void onClick(Object data, int position) {
                onMediaClick((NewsMedia) data, position);
            }
        });


        mediaListPresenter = new MediaListPresenter();
        mediaListPresenter.attach(this, this);
        // The first page is requested with a null cursor, unlike later pages, which pass an id or
        // an empty string.
        mediaListPresenter.fetchMediaList(null);

        subscribePresenter.attach(getApplicationContext(), this);
        loadingView = findViewByIdAndCast(R.id.news_loading_imgview);
        loadingView.setImageResource(R.drawable.belvalin_loading);

        // The loading animation starts only while the adapter is still empty; showMediaList resets
        // it.
        if (adapter.getCount() == 0) {
            loadingView.startLoading();
        }

        findViewById(R.id.news_search_header).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(AddSourceActivity.this, MediaSearchActivity.class));
            }
        });

        EventBus.getDefault().register(this);
    }


    @Override
    protected void onDestroy() {
        // Presenters are detached and the bus is unregistered before super.onDestroy so no
        // callback reaches the destroyed views.
        mediaListPresenter.detach();
        subscribePresenter.detach();
        EventBus.getDefault().unregister(AddSourceActivity.this);
        super.onDestroy();
    }


    public void onEventMainThread(CelebrateEvent event) {
        // Only type 1 events update the list; types 2 and 3 are the ones this activity posts
        // itself.
        if (event.type == 1) {
            updateMedia(event);
        }
    }
}
