/*
 * Turns one news item and its list position into action-bar entries for a host. Subclasses supply
 * five finished items, which getActionItems collects in a fixed order. The public build*Action
 * methods return unbuilt builders for the like, comment, favorite and WhatsApp entries. Every
 * builder starts from createBaseItem, which takes its sizes and colors from overridable
 * resource-ID getters. Every click handler first notifies the NewsItemListener with the item and
 * position, then forwards the view to the extra click listener, skipping either one when it is
 * null.
 */
package com.belvalin.adapters.actionbar.view.actions;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.milavia.video.mvp.detail.listener.NewsItemListener;
import com.belvalin.adapters.actionbar.view.ActionBarHost;
import com.belvalin.adapters.actionbar.view.custom.ActionBarItem;
import com.belvalin.beans.NewsItem;
import com.belvalin.R;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseNewsActions {
    protected final ActionBarHost host;
    /**
     * Cached once from the host at construction; every resource the builders load is resolved
     * through it.
     */
    protected final Context context;
    protected final NewsItem newsItem;
    protected final int position;
    /**
     * The click handlers read listener and clickListener when a click happens, not when the item
     * is built, so reassigning these fields also affects items already built.
     */
    protected NewsItemListener listener;
    protected View.OnClickListener clickListener;

    /**
     * host must be non-null because its context is read at once. newsItem may be null only if
     * nothing but getActionItems and getNewsItem is called.
     */
    public BaseNewsActions(ActionBarHost host, NewsItem newsItem, int position, NewsItemListener listener, View.OnClickListener clickListener) {
        this.host = host;
        this.context = host.getContext();
        this.newsItem = newsItem;
        this.position = position;
        this.listener = listener;
        this.clickListener = clickListener;
    }

    // Pulses the host's "scale" property, which is looked up by name.
    private ObjectAnimator createAnimator() {
        // Three keyframes over 200 ms on a linear curve: scale climbs from 1.0 to 1.1 over the
        // first 100 ms and falls back to 1.0 by 200 ms. Each call makes a new animator, so each
        // like item owns its own.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(host, "scale", 1.0F, 1.1F, 1.0F);
        objectAnimator.setDuration(200L);
        objectAnimator.setInterpolator(new LinearInterpolator());
        return objectAnimator;
    }

    /**
     * Weight 1.5 makes the like slot wider than the base 1.0. newsItem.collected picks the icon,
     * the badge shows newsItem.style, and this is the only action given the pulse animator.
     * newsItem must be non-null.
     */
    public ActionBarItem.Builder buildLikeAction() {
        return createBaseItem(context).setWeight(1.50F).setIconRes(this.newsItem.collected ? R.drawable.icon_liked : R.drawable.icon_like).setAnimator(createAnimator()).setBadgeCount(this.newsItem.style).setClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (BaseNewsActions.this.listener != null) {
                    BaseNewsActions.this.listener.onLike(BaseNewsActions.this.newsItem, BaseNewsActions.this.position);
                }
                if (BaseNewsActions.this.clickListener != null) {
                    BaseNewsActions.this.clickListener.onClick(v);
                }
            }
        });
    }

    /**
     * Defaults shared by every item: weight 1.0, icon size, label size and color from the getters
     * below, and a white badge count on the badge background. The badge text size reuses
     * getLabelTextSize. Setters called later on the returned builder override these, as
     * buildLikeAction does with its weight.
     */
    protected ActionBarItem.Builder createBaseItem(Context context) {
        return new ActionBarItem.Builder(context).setWeight(1.0f).setIconHeightRes(getIconHeight()).setIconWidthRes(getIconWidth()).setTextSizeRes(getTextSize()).setTextColorRes(getTextColor()).setBadgeColorRes(R.color.color_ffffff).setBadgeIconRes(R.drawable.bg_action_badge).setBadgeTextSizeRes(getLabelTextSize());
    }

    public ActionBarItem.Builder buildCommentAction() {
        // The badge shows newsItem.version, and a tap calls onComment.
        return createBaseItem(context).setIconRes(R.drawable.icon_comment).setBadgeCount(this.newsItem.version).setClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (BaseNewsActions.this.listener != null) {
                    BaseNewsActions.this.listener.onComment(BaseNewsActions.this.newsItem, BaseNewsActions.this.position);
                }
                if (BaseNewsActions.this.clickListener != null) {
                    BaseNewsActions.this.clickListener.onClick(v);
                }
            }
        });
    }

    public ActionBarItem.Builder buildFavoriteAction() {
        // newsItem.liked chooses the icon. No badge count is set, so it stays 0 and no badge is
        // drawn.
        return createBaseItem(context).setIconRes(this.newsItem.liked ? R.drawable.detail_favorite_select_icon : R.drawable.detail_favorite_normal_icon).setClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (BaseNewsActions.this.listener != null) {
                    BaseNewsActions.this.listener.onFavorite(BaseNewsActions.this.newsItem, BaseNewsActions.this.position);
                }
                if (BaseNewsActions.this.clickListener != null) {
                    BaseNewsActions.this.clickListener.onClick(v);
                }
            }
        });
    }

    /**
     * The five hooks return finished items, or null to leave that slot out of the bar.
     */
    protected abstract ActionBarItem buildDateAction();

    protected abstract ActionBarItem buildFirstSpacerAction();

    protected abstract ActionBarItem buildSecondSpacerAction();

    protected abstract ActionBarItem buildThirdSpacerAction();

    protected abstract ActionBarItem buildReportAction();

    /**
     * Adds date, the three spacers and report in that order, dropping any null result. With a null
     * newsItem no hook is called and the list is empty. For example, if buildReportAction returns
     * null the list has four entries.
     */
    public List<ActionBarItem> getActionItems() {
        List<ActionBarItem> items = new ArrayList();
        ActionBarItem dateAction;
        if (this.newsItem != null) {
            dateAction = buildDateAction();
            if (dateAction != null) {
                items.add(dateAction);
            }
            ActionBarItem firstAction = buildFirstSpacerAction();
            if (firstAction != null) {
                items.add(firstAction);
            }
            ActionBarItem secondAction = buildSecondSpacerAction();
            if (secondAction != null) {
                items.add(secondAction);
            }
            ActionBarItem thirdAction = buildThirdSpacerAction();
            if (thirdAction != null) {
                items.add(thirdAction);
            }
            ActionBarItem reportAction = buildReportAction();
            if (reportAction != null) {
                items.add(reportAction);
            }
        }
        return items;
    }

    public ActionBarItem.Builder buildWhatsappAction() {
        // The badge shows newsItem.layout, and a tap calls onShare.
        return createBaseItem(context).setIconRes(R.drawable.icon_whatsapp).setBadgeCount(this.newsItem.layout).setClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (BaseNewsActions.this.listener != null) {
                    BaseNewsActions.this.listener.onShare(BaseNewsActions.this.newsItem, BaseNewsActions.this.position);
                }
                if (BaseNewsActions.this.clickListener != null) {
                    BaseNewsActions.this.clickListener.onClick(v);
                }
            }
        });
    }

    public NewsItem getNewsItem() {
        return this.newsItem;
    }

    /**
     * These getters return resource IDs, not pixel sizes or colors. createBaseItem passes them to
     * the builder's *Res setters, which resolve them, and subclasses override them to restyle
     * every item at once.
     */
    protected int getIconHeight() {
        return R.dimen.action_icon_height;
    }

    protected int getIconWidth() {
        return R.dimen.action_icon_width;
    }

    protected int getTextSize() {
        return R.dimen.action_text_size;
    }

    protected int getLabelTextSize() {
        return R.dimen.action_label_text_size;
    }

    protected int getTextColor() {
        return R.color.color_999999;
    }
}
