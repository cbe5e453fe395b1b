/*
 * Creates list holders through NewsViewFactory and binds items to them with settings kept in the
 * delegate. Before creation, view types can be remapped for the new list style. A type-35
 * BannerWebViewHolder is cached and returned for later type-35 requests. releaseWebView tears down
 * that holder's WebView and clears the cache, so the next type-35 request builds a new holder. The
 * setters only change stored fields, so their values reach a holder the next time it is bound, not
 * rows that are already shown.
 */
package com.belvalin.adapters.news;

import android.view.ViewGroup;

import com.brivotec.utils.listener.OnItemClickListener;
import com.belvalin.adapters.feed.NewsViewFactory;
import com.belvalin.adapters.vh.recycler.news.NewsItemViewHolder;
import com.belvalin.adapters.vh.recycler.news.banner.BannerWebViewHolder;
import com.belvalin.adapters.vh.recycler.news.video.autoplay.ItemClickListener;
import com.belvalin.adapters.vh.recycler.news.video.player.BaseVideoViewHolder;
import com.belvalin.beans.NewsItem;
import com.belvalin.config.AppStyleConfig;
import com.belvalin.common.events.ChannelSwitchEvent;
import com.belvalin.host.LanguageManager;
import com.belvalin.widgets.NewsWebView;

/**
 * A delegate to create view holder and bind view holder
 */

public class NewsViewHolderDelegate {
    private final NewsViewFactory factory;
    protected OnItemClickListener<NewsItem> listener;
    private ItemClickListener videoListener;
    private boolean longClickEnabled = false;
    boolean useHtml = false;
    private boolean showActions = true;
    private ChannelSwitchEvent detailEvents;
    private BannerWebViewHolder webHolder = null;

    public NewsViewHolderDelegate(NewsViewFactory factory) {
        this.factory = factory;
    }

    // with the new list style, view types 21 and 3 are shown as type 1
    private int mapViewType(int viewType) {
        // The style flag is read on every call, so switching styles affects only holders created
        // after the switch.
        if (AppStyleConfig.getInstance().isListNew() && (viewType == 21 || viewType == 3)) {
            return 1;
        }
        return viewType;
    }
    public NewsViewHolderDelegate setVideoListener(ItemClickListener videoListener) {
        this.videoListener = videoListener;
        return this;
    }

    public NewsItemViewHolder createViewHolder(ViewGroup parent, int viewType) {
        // the web page holder (type 35) is created once and reused
        if (viewType == 35 && webHolder != null) {
            return webHolder;
        }
        int type = mapViewType(viewType);
        NewsItemViewHolder vh = factory.createViewHolder(parent, type);
        // A holder is cached only when the factory actually returns a BannerWebViewHolder;
        // otherwise every type-35 request creates a new holder.
        if (type == 35) {
            if (vh instanceof BannerWebViewHolder) {
                webHolder = (BannerWebViewHolder) vh;
            }
        }
        return vh;
    }

    public void releaseWebView() {
        if (webHolder == null) {
            return;
        }
        // The holder is released before its WebView is cleared and destroyed. Exceptions are
        // printed and swallowed, and the cache is cleared anyway, so a teardown that fails is not
        // tried again.
        try {
            webHolder.release();
            NewsWebView webView = webHolder.getWebView();
            if (webView != null) {
                webView.clearAll();
                webView.destroy();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        webHolder = null;
    }

    public void setListener(OnItemClickListener<NewsItem> listener) {
        this.listener = listener;
    }

    public void bindViewHolder(NewsItemViewHolder holder, int position, NewsItem item) {
        // The settings are reapplied on every bind, so a recycled holder takes the delegate's
        // current values instead of those from its earlier use.
        holder.setUseHtml(useHtml);
        holder.setLongClickEnabled(longClickEnabled);
        holder.logContentView(item, position);
        holder.setActive(showActions);
        holder.setCallback(detailEvents);
        holder.bindItem(position, item);
        // The click listener is attached after bindItem, together with the item it reports.
        holder.setItemClickListener(item, listener);
        if (holder instanceof BaseVideoViewHolder) {
            // The video listener is set only when the language manager supports the holder's
            // context; otherwise the holder's listener is not touched.
            boolean useInLang = LanguageManager.getInstance().isSupported(holder.getContext());
            if (useInLang) {
                BaseVideoViewHolder videoViewHolder = (BaseVideoViewHolder) holder;
                videoViewHolder.setVideoListener(videoListener);
            }
        }
    }

    public void setShowActions(boolean showActions) {
        this.showActions = showActions;
    }

    public void setLongClickEnabled(boolean longClickEnabled) {
        this.longClickEnabled = longClickEnabled;
    }

    public void setUseHtml(boolean useHtml) {
        this.useHtml = useHtml;
    }
}
