/*
 * Shows the news from followed media through a SubscribeMediaNewsPresenter, keyed to the
 * "subscribe" category. A recommended-media panel appears when nothing is left to show. initData
 * sets the category and presenter, and initViews wires the panel, the search button and the
 * empty-tips view. Event handlers keep the list in step with follow changes: a NoSubscriptionEvent
 * wipes the list and stored rows and then shows the panel if the list is empty. A subscribe event
 * hides the panel and refreshes an empty list, and an unsubscribe event removes that media's
 * items.
 */
package com.belvalin.mvp.ui.main.subscribe;

import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.belvalin.beans.NewsItem;
import com.belvalin.cache.news.NewsCache;
import com.belvalin.event.NoSubscriptionEvent;
import com.belvalin.mvp.ui.main.view.IndexListener;
import com.belvalin.mvp.ui.main.newslist.fragments.AutoPlayNewsListFragment;
import com.belvalin.mvp.ui.main.subscribe.recommend.RecommendMediaView;
import com.belvalin.mvp.ui.subscribe.AddSourceActivity;
import com.belvalin.bus.events.CelebrateEvent;
import com.belvalin.R;
import com.simple.database.DatabaseHelper2;

import java.util.Iterator;

public class SubscribedNewsFragment extends AutoPlayNewsListFragment implements IndexListener {

    private RecommendMediaView recommendView;
    private TextView titleView;

    @Override
    protected void resetAndRefresh() {
        super.resetAndRefresh();
        titleView.setText(R.string.following);
        recommendView.hide();
    }

    @Override
    protected void initViews(View rootView) {
        super.initViews(rootView);
        // The panel inflates its stub only when first shown, so creating it here adds no views
        // yet.
        recommendView = new RecommendMediaView((ViewStub) this.rootView.findViewById(R.id.vs_follow_rec));
        recommendView.setFollowListener(new RecommendMediaView.FollowListener() {
            @Override
            public void onFollowed() {
                recommendView.hide();
                // After a successful follow, the panel is hidden and the list is set refreshing so
                // news from the newly followed media can load.
                recyclerView.setRefreshing(true);
            }
        });

        this.rootView.findViewById(R.id.search_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddSourceActivity.start(v.getContext());
            }
        });

        titleView = (TextView) this.rootView.findViewById(R.id.follow_title_tv);

        noNewsTipsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recyclerView.setRefreshing(true);
            }
        });
        // Same "subscribe" key that initData assigns to category and that the presenter and
        // removeMediaNews delete rows by.
        setNewsSource("subscribe");
    }

    @Override
    protected void initData() {
        category = "subscribe";
        presenter = new SubscribeMediaNewsPresenter();
    }

    @Override
    public void onIndexChanged(int index) {
        refreshData(index);
    }

    @Override
    protected void initAdapter() {
        super.initAdapter();
        adapter.setCompact(true);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.follow_news_layout;
    }

    /**
     * The adapter and stored rows are cleared first, so the emptiness check in updateRecommendView
     * sees the cleared list.
     */
    public void onEventMainThread(NoSubscriptionEvent event) {
        ((SubscribeMediaNewsPresenter) presenter).clearAllSubscribeNews();
        updateRecommendView();
    }

    @Override
    public void onEventMainThread(CelebrateEvent event) {
        super.onEventMainThread(event);

        // Only type 1 events get extra handling here; every other type goes only to the superclass
        // handler.
        if (event.type == 1) {
            if (event.subscribed) {
                if (recommendView.isVisible()) {
                    recommendView.hide();
                }
                // A new subscription starts a refresh only when the list is empty. With items
                // present, the list waits for the next refresh.
                if (adapter.getItemCount() == 0) {
                    recyclerView.setRefreshing(true);
                }
            } else {
                removeMediaNews(event);
            }
        }
    }

    // Shows the recommended media when the list is empty, hides them otherwise
    private void updateRecommendView() {
        if (isListEmpty()) {
            recommendView.show();
        } else {
            recommendView.hide();
        }
    }

    @Override
    protected void showPlaceHolders() {
        // The tips view is shown before the superclass adds placeholders and hidden again if the
        // adapter then holds one, so tips and a placeholder do not end up visible together after
        // this method.
        if (presenter.isPlaceHolderShowed && isListEmpty() && noNewsTipsView != null) {
            noNewsTipsView.setVisibility(View.VISIBLE);
        }
        super.showPlaceHolders();
        if(adapter != null && adapter.hasPlaceholder() && noNewsTipsView != null){
            noNewsTipsView.setVisibility(View.GONE);
        }
    }

    private void removeMediaNews(CelebrateEvent event) {
        boolean isCleared = false;
        // An explicit iterator is used so matching items can be removed during the loop without a
        // ConcurrentModificationException.
        for (Iterator<NewsItem> iterator = adapter.getItems().iterator(); iterator.hasNext(); ) {
            NewsItem item = iterator.next();
            // Null entries are skipped, and ids compare ignoring case, so "AB1" matches "ab1".
            if (item != null && event.mediaId.equalsIgnoreCase(item.getMedia().id)) {
                iterator.remove();
                isCleared = true;
            }
        }
        // The adapter is notified and the database touched only when at least one item was
        // removed.
        if (isCleared) {
            adapter.notifyChanged();
            // remove from database
            DatabaseHelper2.delete(NewsCache.class).where("m_id=? and category=?", new String[]{event.mediaId, "subscribe"}).execute();
            // If the unfollow removed the last items, a refresh is started to fill the now empty
            // list.
            if (isListEmpty()) {
                recyclerView.setRefreshing(true);
            }
        }
    }
}
