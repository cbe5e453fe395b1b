/*
 * Fills the media area of a news row. attachRoot looks up the icon and name views and attaches the
 * presenter. bind fills those views from the item's media and sets the click behavior, and refresh
 * rebinds using the stored position. applyMargins, bind and refreshTextColor do nothing while root
 * is null, so attachRoot must run first. applyMargins reads the bound item's title, so it needs a
 * prior bind.
 */
package com.belvalin.adapters.vh.recycler.media;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvalin.app.ImageLoaderHelper;
import com.belvalin.beans.NewsItem;
import com.belvalin.mvp.ui.main.newslist.utils.ImageOptions;
import com.belvalin.mvp.ui.subscribe.MediaDetailActivity;
import com.belvalin.mvp.ui.subscribe.presenters.SubscribePresenter;
import com.belvalin.R;

/**
 * 新闻条目中的媒体信息区域
 */

public class MediaViewHelper {
    public ViewGroup root;
    /**
     * When true, only items whose source is "subscribe" in any letter case get a click listener.
     */
    private boolean subscribeOnly = false;
    private NewsItem item;
    private int position;
    private ImageView imageView;
    private TextView nameView;
    private SubscribePresenter presenter = new SubscribePresenter();
    private View.OnClickListener clickListener;


    public MediaViewHelper setClickListener(View.OnClickListener listener) {
        this.clickListener = listener;
        return this;
    }

    public MediaViewHelper setSubscribeOnly(boolean subscribeOnly) {
        this.subscribeOnly = subscribeOnly;
        return this;
    }

    public void applyMargins() {
        if (root == null) {
            return;
        }

        ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) root.getLayoutParams();
        if (margins != null) {
            Context ctx = root.getContext();
            Resources res = ctx.getResources();
            int topMargin = res.getDimensionPixelOffset(R.dimen.news_item_padding_top);
            margins.topMargin = topMargin;
            // Rows without a title get half the top margin at the bottom; e.g. a 16 px top margin
            // gives an 8 px bottom margin.
            margins.bottomMargin = TextUtils.isEmpty(item.title) ? topMargin / 2 : 0;
            root.setLayoutParams(margins);
        }
    }

    public void attachRoot(ViewGroup root) {
        this.root = root;
        if (root == null) {
            return;
        }

        imageView = (ImageView) root.findViewById(R.id.media_imageview);
        nameView = (TextView) root.findViewById(R.id.media_name_tv);
        presenter.attach(root.getContext(), null);
    }

    /**
     * Empty hook called after the media is shown; subclasses can override it to react to the new
     * item.
     */
    public void onItemChanged(NewsItem newsItem) {
    }

    public void bind(final NewsItem item, int position) {
        if (root == null) {
            return;
        }

        this.item = item;
        this.position = position;

        // The null branch clears any listener left from a previously bound item, so a recycled row
        // loses its old click target.
        View.OnClickListener cl = !subscribeOnly || "subscribe".equalsIgnoreCase(item.source)
                ? new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MediaDetailActivity.start(view.getContext(), item);
                // The external listener runs only after the detail screen has been started.
                if (clickListener != null) {
                    clickListener.onClick(view);
                }
            }
        } : null;
        root.setOnClickListener(cl);

        NewsItem newsItem = item;
        // The area is hidden when the media id is empty, so rows without media take no space.
        if (imageView == null || newsItem == null || TextUtils.isEmpty(newsItem.getMedia().id)) {
            root.setVisibility(View.GONE);
        } else {
            root.setVisibility(View.VISIBLE);
            ImageLoaderHelper.getInstance().displayWithOptions(newsItem.getMedia().iconUrl, imageView,
                    ImageOptions.getMediaDefaultOptions());
            nameView.setText(newsItem.getMedia().name);
            onItemChanged(newsItem);
        }
    }

    /**
     * Binds the item again at the position of the last bind, after its media changed.
     */
    public void refresh(NewsItem item) {
        bind(item, position);
    }

    /**
     * Reapplies the margins, which read the bound item's title, before recoloring the name.
     */
    public void refreshTextColor() {
        if (root != null) {
            applyMargins();
            nameView.setTextColor(root.getResources().getColor(R.color.color_cccccc));
        }
    }
}
