/*
 * Shows the user's saved news in the shared news list with favorite mode on and ads off, using a
 * FavNewsPresenter for data. The first data request reads the local store, pull-to-refresh fetches
 * from the server, and reaching the end asks the server for older items. Bus events keep the list
 * in step with changes made elsewhere. After a refresh, a one-time tip about removing bookmarks
 * may appear.
 */
package com.belvalin.mvp.ui.favorite;

import com.belvalin.beans.NewsItem;
import com.belvalin.config.AppSettings2;
import com.belvalin.dialog.misc.CancelFavTipDialog;
import com.belvalin.mvp.ui.favorite.presenter.FavNewsPresenter;
import com.belvalin.mvp.ui.main.newslist.fragments.BaseNewsListFragment;
import com.belvalin.mvp.ui.main.newslist.immerse.ImmerseVideoActivity;
import com.belvalin.bus.events.CommentStateEvent;
import com.belvalin.bus.events.NewsUpdateEvent;

import de.greenrobot.event.EventBus;

public class FavoriteNewsFragment extends BaseNewsListFragment {
    private CancelFavTipDialog dialog;

    private FavNewsPresenter getFavPresenter() {
        return (FavNewsPresenter) this.presenter;
    }

    @Override
    protected void initData() {
        this.presenter = new FavNewsPresenter();
        this.presenter.attach(this.getActivity(), this);
        this.setNewsSource("favorite");
    }

    @Override
    protected void reportDataRequest() {
        super.reportDataRequest();
        this.getFavPresenter().loadFavoriteNews();
    }

    @Override
    public String getNewsSource() {
        return "favorite";
    }


    @Override
    protected void initAdapter() {
        super.initAdapter();
        this.adapter.setFavoriteMode(true);
        this.adapter.setAdsEnabled(false);
    }

    @Override
    public void onLoadMore() {
        super.onLoadMore();
        this.getFavPresenter().loadOlderNewsFromServer();
    }

    private void showCancelFavTipDelayed() {
        // The tip needs more than one item and must not have been shown before; a dialog already
        // created by this fragment also stops it.
        if (adapter.getItems().size() > 1 && !AppSettings2.getInstance().isCancelFavTipShown()) {
            if (this.dialog != null) {
                return;
            }

            recyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Checked again after the 3 second wait, because the activity may be gone or
                    // an earlier delayed run may already have built the dialog.
                    if (getActivity() == null || getActivity().isFinishing() || FavoriteNewsFragment.this.dialog != null) {
                        return;
                    }

                    FavoriteNewsFragment.this.dialog = new CancelFavTipDialog(FavoriteNewsFragment.this.getActivity());
                    FavoriteNewsFragment.this.dialog.show();
                    AppSettings2.getInstance().markCancelFavTipShown();
                }
            }, 3000L);
        }
    }

    @Override
    public void onEventMainThread(NewsUpdateEvent ev) {
        super.onEventMainThread(ev);
        // Types 2, 3 and 6 copy style, collected and version onto the matching list item and
        // redraw; 4 and 5 go to onNewsEvent; 9 copies the item's state and marks it liked without
        // a redraw. Items not found in the list are ignored.
        switch (ev.type) {
            case 2:
            case 3:
            case 6:
                NewsItem targetItem = adapterHelper.findItem(ev.newsItem);
                if (targetItem != null) {
                    targetItem.style = ev.newsItem.style;
                    targetItem.collected = ev.newsItem.collected;
                    targetItem.version = ev.newsItem.version;
                    adapter.refresh();
                }
                break;
            case 4:
            case 5:
                this.onNewsEvent(ev, -1);
                break;
            case 9:
                NewsItem likedItem = adapterHelper.findItem(ev.newsItem);
                if (likedItem != null) {
                    likedItem.copyStateFrom(ev.newsItem);
                    likedItem.liked = true;
                }
        }
    }

    @Override
    protected void openNewsItem(NewsItem item) {
        // Ads and tab items open the immersive video screen after a CommentStateEvent is posted;
        // all other items open the news detail.
        if (!item.isAd() && !item.isTab()) {
            this.openNewsDetail(item);
        } else {
            EventBus.getDefault().post(new CommentStateEvent(2));
            ImmerseVideoActivity.start(this.getActivity(), item, false, false);
        }
    }

    @Override
    public void onRefreshComplete() {
        super.onRefreshComplete();
        this.showCancelFavTipDelayed();
    }

    @Override
    public void onNewsEvent(NewsUpdateEvent updateEvent, int position) {
        if (updateEvent.type == 4 && updateEvent.newsItem != null) {
            NewsItem item = updateEvent.newsItem;
            // Type 4 puts the item at the top unless an equal item is already listed, so a
            // repeated event does not duplicate it.
            if (!adapter.getItems().contains(item)) {
                adapter.addItemFirst(updateEvent.newsItem);
            }
        } else {
            int targetPos = adapterHelper.indexOf(updateEvent.newsItem);
            // Any other type looks the item up, but only type 5 with a match removes it.
            if (updateEvent.type == 5 && targetPos >= 0) {
                adapter.removeItemAt(targetPos);
            }
        }
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        this.getFavPresenter().fetchFromServer();
    }
}
