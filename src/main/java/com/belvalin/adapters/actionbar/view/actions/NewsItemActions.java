/*
 * Fills the bar for a news row with five items: a date label, three blank spacers and a small
 * report button. Each hook returns a built item, so the base class's getActionItems adds all five.
 */
package com.belvalin.adapters.actionbar.view.actions;

import com.belvalin.R;

import android.view.View;

import com.milavia.video.mvp.detail.listener.NewsItemListener;
import com.brivotec.utils.ScreenUtils;
import com.belvalin.adapters.actionbar.view.ActionBarHost;
import com.belvalin.adapters.actionbar.view.custom.ActionBarItem;
import com.belvalin.beans.NewsItem;
import com.belvalin.timeago.TimeFormatUtils;

import java.util.Date;

public class NewsItemActions extends BaseNewsActions {
    public NewsItemActions(ActionBarHost host, NewsItem newsItem, int position, NewsItemListener listener, View.OnClickListener clickListener) {
        super(host, newsItem, position, listener, clickListener);
    }

    protected ActionBarItem buildDateAction() {
        // A label-only item with no icon and no click listener, so tapping its slot triggers
        // nothing. Its text comes from TimeFormatUtils, given the current time, the item's summary
        // and its sourceLabel.
        return createBaseItem(this.context).setIcon(null).setLabel(TimeFormatUtils.formatRelativeTimeWithFallback(new Date(), this.newsItem.summary, this.newsItem.sourceLabel)).build();
    }

    protected ActionBarItem buildFirstSpacerAction() {
        return createSpacerItem();
    }

    protected ActionBarItem buildSecondSpacerAction() {
        return createSpacerItem();
    }

    protected ActionBarItem buildThirdSpacerAction() {
        return createSpacerItem();
    }

    protected ActionBarItem buildReportAction() {
        // Weight 0.4 makes this the narrowest slot. The pixel sizes set after createBaseItem
        // replace the dimen-based icon size, giving a 20 dp square. A tap calls onReport, then the
        // extra click listener.
        return createBaseItem(this.context).setIconRes(R.drawable.icon_report).setWeight(0.40f).setIconWidthPx(ScreenUtils.dp2px(20.0f)).setIconHeightPx(ScreenUtils.dp2px(20.0f)).setClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (NewsItemActions.this.listener != null) {
                    NewsItemActions.this.listener.onReport(NewsItemActions.this.newsItem, NewsItemActions.this.position);
                }
                if (NewsItemActions.this.clickListener != null) {
                    NewsItemActions.this.clickListener.onClick(v);
                }
            }
        }).build();
    }

    /**
     * With an empty label, a null icon and a badge count of zero, nothing is drawn, yet weight 1.0
     * still reserves a full slot.
     */
    protected ActionBarItem createSpacerItem() {
        return createBaseItem(this.context).setLabel("").setIcon(null).build();
    }
}
