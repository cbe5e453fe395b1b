/*
 * Grid adapter for recommended media. Each cell shows an icon, a label and a checkbox bound to the
 * media's subscribed flag. Tapping a cell flips that flag on the NewsMedia object itself, updates
 * its checkbox and tells the SelectionListener whether any item in the list is still subscribed.
 * The owning view uses that answer to enable or disable its follow button. onCreateViewHolder and
 * bindItem route through createHolder and bindHolder with casts, so every item must be a
 * NewsMedia.
 */
package com.belvalin.mvp.ui.main.subscribe.recommend;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.brivotec.ui.widgets.CircleImageView;
import com.brivotec.utils.ScreenUtils;
import com.brivotec.utils.adapter.holder.BaseViewHolder;
import com.belvalin.adapters.feed.BaseListAdapter;
import com.belvalin.app.ImageLoaderHelper;
import com.belvalin.beans.NewsMedia;
import com.belvalin.mvp.ui.main.newslist.utils.ImageOptions;
import com.belvalin.R;

class RecommendMediaAdapter extends BaseListAdapter {
    private SelectionListener selectionListener;

    /**
     * Scans the items on every call and returns true at the first subscribed media. An empty list
     * gives false.
     */
    private boolean hasSelection() {
        for (NewsMedia media : (java.util.List<NewsMedia>) getItems()) {
            if (media.isSubscribed()) {
                return true;
            }
        }
        return false;
    }

    public MediaViewHolder createHolder(ViewGroup parent, int viewType) {
        return new MediaViewHolder(inflateView(R.layout.item_rec_follow, parent));
    }

    @Override
    protected void bindItem(RecyclerView.ViewHolder holder, int position, Object object) {
        bindHolder((MediaViewHolder) holder, position, (NewsMedia) object);
    }

    public void setListener(SelectionListener listener) {
        this.selectionListener = listener;
    }

    protected void bindHolder(final MediaViewHolder holder, int position, final NewsMedia media) {
        if (holder == null) {
            return;
        }
        holder.bind(media, position);
        holder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A null flag counts as not subscribed, so the first tap turns null into true. The
                // change lands on the shared NewsMedia, which is what a later follow request
                // reads.
                media.subscribed = !Boolean.TRUE.equals(media.subscribed);
                holder.checkBox.setChecked(media.subscribed);
                if(selectionListener != null){
                    // Reports the state of the whole list, not just this item; for example,
                    // unchecking the last of three checked media sends false.
                    selectionListener.onSelectionChanged(hasSelection());
                }
            }
        });
    }

    static class MediaViewHolder extends BaseViewHolder<NewsMedia> {

        public CircleImageView avatar;
        public CheckBox checkBox;
        public TextView authorName;

        public MediaViewHolder(View itemView) {
            super(itemView);
            avatar = (CircleImageView) itemView.findViewById(R.id.iv_avatar);
            checkBox = (CheckBox) itemView.findViewById(R.id.cb_choose);
            authorName = (TextView) itemView.findViewById(R.id.tv_author_name);
        }

        @Override
        public void bind(NewsMedia media, int position) {
            authorName.setText(media.category);
            ImageLoaderHelper.getInstance().displayWithOptions(media.iconUrl, avatar, ImageOptions.getUserPortraitOptions());
            // A null subscribed flag is shown as unchecked.
            checkBox.setChecked(media.subscribed != null ? media.subscribed : false);

            // Forces the avatar to a 60dp square on every bind. The cast requires the avatar's
            // parent to be a FrameLayout.
            int size = ScreenUtils.dpToPx(itemView.getContext(), 60f);
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) avatar.getLayoutParams();
            params.height = size;
            params.width = size;
            avatar.setLayoutParams(params);
        }
    }

    public interface SelectionListener{
        void onSelectionChanged(boolean hasSelection);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }
}
