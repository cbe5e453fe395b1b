/*
 * Result list for media search, built on the subscribed-media list fragment. Loading is replaced
 * by attaching its own SubscribePresenter, created in the constructor, and the results are added
 * by MediaSearchActivity. Toggling an item's check box subscribes or unsubscribes through the
 * presenter; onSubscribeChanged then updates the matching item, redraws the list and posts a
 * CelebrateEvent. refreshMediaList reruns the activity's search, except for the first call after a
 * toggle made here.
 */
package com.belvalin.mvp.ui.search.media;

import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.brivotec.utils.listener.OnItemClickListener;
import com.belvalin.adapters.vh.recycler.news.subscribe.MediaHolder;
import com.belvalin.beans.NewsMedia;
import com.belvalin.bus.events.CelebrateEvent;
import com.belvalin.core.stats.MediaStats;
import com.belvalin.mvp.ui.main.newslist.fragments.SubscribedMediasFragment;
import com.belvalin.mvp.ui.subscribe.MediaDetailActivity;
import com.belvalin.mvp.ui.subscribe.adapters.MediaListAdapter;
import com.belvalin.mvp.ui.subscribe.presenters.SubscribePresenter;
import com.belvalin.mvp.ui.subscribe.views.SubscribeView;
import com.belvalin.R;
import com.belvalin.click.ClickThrottle;

import de.greenrobot.event.EventBus;

public class SearchSubScribeFragment extends SubscribedMediasFragment implements SubscribeView {
    public MediaListAdapter adapter;
    private boolean subscribeTriggered = false;
    private SubscribePresenter presenter;

    public SearchSubScribeFragment(){
        presenter = new SubscribePresenter();
    }

    /**
     * Scans the adapter's items in order and returns the first whose id matches, or null when none
     * does.
     */
    private NewsMedia findMediaById(String id){
        NewsMedia target = null;
        for (NewsMedia media : (java.util.List<NewsMedia>) adapter.getItems()) {
            if (media.id.equals(id)) {
                target = media;
                break;
            }
        }
        return target;
    }

    private void postSubscribeEvent(NewsMedia media){
        CelebrateEvent event = new CelebrateEvent();
        // Subscribed media posts type 2, unsubscribed posts 3.
        event.type = media.subscribed ? 2 : 3;
        event.mediaId = media.id;
        event.media = media;
        EventBus.getDefault().post(event);
    }

    @Override
    public void onSubscribeChanged(String id, boolean isSubscribe) {
        // Unknown ids are ignored, so no event is posted for media not in the current results.
        NewsMedia target = findMediaById(id);
        if (target != null) {
            target.subscribed = isSubscribe;
            adapter.notifyDataSetChanged();
            postSubscribeEvent(target);
        }
    }


    @Override
    protected void initViews() {
        super.initViews();
        recyclerView.setBackgroundColor(Color.WHITE);
        // Reuses the parent's empty-state views for the search case; the empty icon gets no click
        // action here.
        noMediaText.setText(R.string.no_search_result);
        noSubscribeIcon.setImageResource(R.drawable.media_empty);
        noSubscribeIcon.setOnClickListener(null);
    }

    @Override
    protected void loadMediaList(){
        // Instead of loading a list, this only attaches the presenter; results are added by
        // MediaSearchActivity.
        presenter.attach(this.getActivity(), this);
    }

    @Override
    protected void initAdapter() {
        // Refresh and load-more are disabled, since the whole result set is added at once.
        recyclerView.setRefreshEnabled(false);
        recyclerView.setLoadMoreEnabled(false);
        adapter = new SearchMediaAdapter();
        recyclerView.setAdapter(adapter);
        adapter.setListener(new MediaListAdapter.MediaCheckListener() {
            @Override
            public void onItemChecked(int position, boolean checked) {
                if (!ClickThrottle.isFastClick()) {
                    // Marks that the next refreshMediaList call comes from this toggle, so that
                    // call is skipped instead of rerunning the search.
                    subscribeTriggered = true;
                    NewsMedia media = (NewsMedia) adapter.getItem(position);
                    // With no item at that position the adapter is redrawn, so the check box is
                    // bound again from the data.
                    if (media == null) {
                        adapter.notifyDataSetChanged();
                        return;
                    }
                    if (checked) {
                        presenter.subscribe(media.id, null);
                    } else {
                        presenter.unSubscribe(media.id, null);
                    }
                    MediaStats.trackSubscribeClick("media_search");
                }
            }
        });
        adapter.setOnItemClickListener(new OnItemClickListener<NewsMedia>() {
            @Override
            public void onClick(NewsMedia item, int position) {
                // ClickThrottle drops fast repeated taps; the chosen media is passed to the detail
                // screen as the subscribe_bean extra.
                if (!ClickThrottle.isFastClick()) {
                    MediaStats.trackDetailClick("media_search");
                    Intent intent = new Intent(getActivity(), MediaDetailActivity.class);
                    intent.putExtra("subscribe_bean", item);
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public void refreshMediaList() {
        // The flag is used up once: after a toggle in this list one refresh is ignored, and later
        // ones search again.
        if (subscribeTriggered) {
            subscribeTriggered = false;
            return;
        }
        // The cast requires this fragment to sit in MediaSearchActivity; the stored keyword is
        // already URL-encoded by doSearch.
        MediaSearchActivity activity = (MediaSearchActivity) getActivity();
        if (activity != null) {
            activity.searchKeyword(activity.getKeyword());
        }
    }

    /**
     * Adapter variant that inflates media_lv_item rows, creates view holders directly through
     * createMediaHolder and binds each row with the shared check listener and item click handler.
     */
    static class SearchMediaAdapter extends MediaListAdapter {
        @Override
        public MediaHolder createMediaHolder(ViewGroup parent, int viewType) {
            View itemView = inflateItemView(parent, R.layout.media_lv_item);
            return new MediaHolder(itemView, 1);
        }

        @Override
        protected void bindMedia(MediaHolder holder, int position, NewsMedia media) {
            holder.bind(media, position, checkListener, null);
            bindClickListener(holder, media, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createMediaHolder(parent, viewType);
        }
    }
}
