/*
 * Base row for the notification list. The constructor finds the shared row views and, while
 * dayTitleColor is still -1, resolves the day title color from resources and a fixed night color
 * into static fields reused by every row. bind stores the item, formats its time, lets the
 * subclass fill the comment part, fills the news title and thumbnail, and applies the read state
 * last, so subclass overrides of setReadState run on fully bound views.
 */
package com.belvalin.adapters.notification;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivotec.comment.Comment;
import com.belvalin.adapters.vh.recycler.BaseViewHolder;
import com.belvalin.app.ImageLoaderHelper;
import com.belvalin.beans.CommentItem;
import com.belvalin.beans.ImageItem;
import com.belvalin.beans.NewsItem;
import com.belvalin.mvp.ui.main.newslist.utils.ImageOptions;
import com.belvalin.R;
import com.belvalin.timeago.FullTimeFormatter;

abstract class BaseCommentViewHolder extends BaseViewHolder {

    public ImageView creatorImageView;
    public TextView creatorNameView;
    public TextView timeView;

    public TextView newsTitleView;
    public ImageView newsImageView;
    public View unreadView;
    /**
     * -1 marks the colors as not yet resolved; a color whose int value is -1 would simply be
     * resolved again on the next construction.
     */
    protected static int dayTitleColor = -1;
    protected static int nightTitleColor = -1;

    protected CommentItem notification;

    public BaseCommentViewHolder(View itemView) {
        super(itemView);

        creatorImageView = (ImageView) findView(R.id.notification_creator_imgview);
        creatorNameView = (TextView) findView(R.id.notification_creator_name_tv);
        timeView = (TextView) findView(R.id.notification_time_tv);
        newsTitleView = (TextView) findView(R.id.notification_news_title_tv);
        newsImageView = (ImageView) findView(R.id.notification_news_imgview);
        unreadView = findView(R.id.unread_view);

        if (dayTitleColor == -1) {
            Context context = getContext();
            dayTitleColor = context.getResources().getColor(R.color.day_news_title_color);
            nightTitleColor = Color.parseColor("#999999");
        }
    }

    private void bindNews(NewsItem newsItem) {
        if (newsItem == null) return;

        // Detail text replaces the title only when the title is empty and the detail text is not;
        // otherwise the title is shown even if empty.
        newsTitleView.setText(TextUtils.isEmpty(newsItem.title) && !TextUtils.isEmpty(newsItem.getDetailText()) ? newsItem.getDetailText() : newsItem.title);

        // Only the first image is used, with its cover preferred when present; with no images the
        // thumbnail view is not touched.
        if (newsItem.images.size() > 0) {
            ImageItem image = newsItem.images.get(0);
            if (image.cover != null) image = image.cover;

            String url = image.url;
            ImageLoaderHelper.getInstance().displayWithOptions(url, newsImageView, ImageOptions.getLoadingOptions());
        }
    }

    protected abstract void bindComment(Comment comment);

    final void bind(CommentItem item) {
        notification = item;
        // The time text is formatted from item.name.
        timeView.setText(FullTimeFormatter.getInstance().formatTimestamp(item.name));

        bindComment(item.comment);
        bindNews(item.newsItem);

        // item.selected serves as the read flag; NotificationAdapter sets it on click so later
        // binds keep the row read.
        setReadState(item.selected);
    }

    /**
     * Read rows use the night color and hide the unread dot with INVISIBLE, which keeps its space
     * in the layout.
     */
    void setReadState(boolean isRead) {
        if (isRead) {
            creatorNameView.setTextColor(nightTitleColor);
            unreadView.setVisibility(View.INVISIBLE);
        } else {
            creatorNameView.setTextColor(dayTitleColor);
            unreadView.setVisibility(View.VISIBLE);
        }
    }
}
