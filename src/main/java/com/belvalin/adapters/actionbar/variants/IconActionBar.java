/*
 * A news action bar that uses the slot layout of DefaultActionBarModel with icons chosen from the
 * item's state. The like icon follows collected, the same flag onLike reads to decide whether to
 * add or remove a like. The favorite icon follows liked, which onChangeFavIcon sets from the
 * presenter's result. No click listener reaches this model, so a listener given through
 * setClickListener is not passed on by this variant.
 */
package com.belvalin.adapters.actionbar.variants;

import android.view.View;

import com.milavia.video.mvp.detail.listener.NewsItemListener;
import com.belvalin.adapters.actionbar.NewsActionBar;
import com.belvalin.adapters.actionbar.view.ActionBarHost;
import com.belvalin.adapters.actionbar.view.actions.BaseNewsActions;
import com.belvalin.adapters.actionbar.view.custom.ActionBarItem;
import com.belvalin.beans.NewsItem;
import com.belvalin.R;

public class IconActionBar extends NewsActionBar {

    public IconActionBar(View actionBar) {
        super(actionBar);
    }

    static class LikeIconActionBar extends DefaultActionBarModel {

        LikeIconActionBar(ActionBarHost actionBarHost, NewsItem newsItem, int entityType, NewsItemListener listener) {
            // Passes null as the click listener, so the model gets only the NewsItemListener
            // callbacks.
            super(actionBarHost, newsItem, entityType, listener, null);
        }

        @Override
        public ActionBarItem.Builder buildLikeAction() {
            // A collected item shows the filled like icon and any other item shows the white
            // outline icon.
            int icon = newsItem.collected ? R.drawable.icon_liked : R.drawable.icon_like_white;
            return super.buildLikeAction().setIconRes(icon);
        }

        @Override
        public ActionBarItem.Builder buildCommentAction() {
            return super.buildCommentAction().setIconRes(R.drawable.icon_comment_white);
        }

        @Override
        public ActionBarItem.Builder buildFavoriteAction() {
            // liked picks the selected bookmark icon; otherwise the white bookmark icon is shown.
            int icon = newsItem.liked ? R.drawable.detail_favorite_select_icon : R.drawable.icon_bookmark_white;
            return super.buildFavoriteAction().setIconRes(icon);
        }
    }

    @Override
    protected BaseNewsActions buildActionBarModel() {
        return new LikeIconActionBar(this.actionBarView, this.newsItem, this.position, this);
    }
}
