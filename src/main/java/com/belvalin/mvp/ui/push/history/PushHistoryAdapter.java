/*
 * Feeds share items into a RecyclerView with two row layouts: items whose news item has images get
 * the image layout and ImageHistoryHolder, the rest get the article layout and
 * ArticleHistoryHolder. getItemViewType picks the type and onCreateViewHolder hands it to
 * createItemHolder. bindViewHolder casts back to ArticleHistoryHolder, which works for both kinds
 * because the image holder extends it and overrides bind.
 */
package com.belvalin.mvp.ui.push.history;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brivotec.utils.CollectionUtils;
import com.belvalin.adapters.feed.BaseListAdapter;
import com.belvalin.beans.ShareItem;
import com.belvalin.mvp.ui.push.history.holder.ArticleHistoryHolder;
import com.belvalin.mvp.ui.push.history.holder.ImageHistoryHolder;
import com.belvalin.res.R;

public class PushHistoryAdapter extends BaseListAdapter<ShareItem, ArticleHistoryHolder>{
    private LayoutInflater inflater;
    private final Context context;

    public PushHistoryAdapter(Context context) {
        this.context = context;
    }

    // view type 1: item with images, 0: plain article
    public ArticleHistoryHolder createItemHolder(ViewGroup parent, int viewType) {
        // Type -1, returned for a null item or news item, falls to the default and gets the
        // article layout.
        switch (viewType){
            case 1:
                return new ImageHistoryHolder(inflateItemView(parent,R.layout.item_push_history_imge));
            case 0:
                return new ArticleHistoryHolder(inflateItemView(parent,R.layout.item_push_history_article));
            default:
                return new ArticleHistoryHolder(inflateItemView(parent,R.layout.item_push_history_article));
        }
    }


    protected void bindViewHolder(RecyclerView.ViewHolder holder, int position, Object item) {
        // Binding fills the row first and then attaches click handling for the same item and
        // position.
        bindItem((ArticleHistoryHolder)holder,position,(ShareItem) item);
    }
    protected void bindItem(ArticleHistoryHolder holder, int position, ShareItem shareItem) {
        holder.bind(shareItem,position);
        bindClickListener(holder, shareItem, position);
    }

    @Override
    public int getItemViewType(int position) {
        ShareItem item = items.get(position);
        if (item == null || item.newsItem ==null) {
            return -1;
        }

        // An item is an image row as soon as its images list has one entry.
        if (CollectionUtils.isNotEmpty(item.newsItem.images)) {
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public ArticleHistoryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }
    @Override
    protected View inflateItemView(ViewGroup parent, int layoutId) {
        if (inflater == null) {
            // The inflater is created once from the constructor's context and reused for every
            // row.
            inflater = LayoutInflater.from(context);
        }
        // Passing false lets the RecyclerView attach the view itself while the parent's layout
        // params still apply.
        return inflater.inflate(layoutId, parent, false);
    }
}
