/*
 * Fills the slot builders of NewsItemActions with different buttons. In order, the slots become a
 * leading spacer, a like button, a WhatsApp share button, a favorite button and a comment button,
 * in place of the spacers, date and report entries. Only the like slot gets a weight of 1. The
 * like, WhatsApp, favorite and comment builders can be overridden, which IconActionBar uses to
 * change icons while keeping these positions.
 */
package com.belvalin.adapters.actionbar.variants;

import android.view.View;

import com.milavia.video.mvp.detail.listener.NewsItemListener;
import com.belvalin.adapters.actionbar.view.ActionBarHost;
import com.belvalin.adapters.actionbar.view.actions.NewsItemActions;
import com.belvalin.adapters.actionbar.view.custom.ActionBarItem;
import com.belvalin.beans.NewsItem;

class DefaultActionBarModel extends NewsItemActions {

    DefaultActionBarModel(ActionBarHost actionBarView, NewsItem model, int entityType, NewsItemListener listener, View.OnClickListener clickListener) {
        super(actionBarView, model, entityType, listener, clickListener);
    }

    @Override
    protected ActionBarItem buildFirstSpacerAction() {
        return createSpacerItem();
    }

    @Override
    protected ActionBarItem buildSecondSpacerAction() {
        return buildLikeAction().setWeight(1).build();
    }

    @Override
    protected ActionBarItem buildDateAction() {
        return buildWhatsappAction().build();
    }

    @Override
    protected ActionBarItem buildThirdSpacerAction() {
        return buildFavoriteAction().build();
    }

    @Override
    protected ActionBarItem buildReportAction() {
        return buildCommentAction().build();
    }
}
