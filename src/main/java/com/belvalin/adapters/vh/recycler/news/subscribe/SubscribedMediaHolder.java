/*
 * Binds one subscribed-media row: icon, title, latest article title, its formatted update time and
 * an unread label, with row clicks passed to an optional listener. The constructor skips view
 * lookup when archType is 3, and bind returns early when the media's rank is 3.
 */
package com.belvalin.adapters.vh.recycler.news.subscribe;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvalin.adapters.feed.MediaAdapter;
import com.belvalin.adapters.vh.recycler.BaseViewHolder;
import com.belvalin.app.ImageLoaderHelper;
import com.belvalin.beans.NewsMedia;
import com.belvalin.mvp.ui.main.newslist.utils.ImageOptions;
import com.belvalin.timeago.FullTimeFormatter;
import com.belvalin.R;

public class SubscribedMediaHolder extends BaseViewHolder {
  public View rootView;
  public ImageView mediaImage;
  public TextView mediaName;
  private TextView timeText;
  private TextView contentText;
  private TextView unreadText;

  public SubscribedMediaHolder(View itemView, int archType) {
    super(itemView);
    if (archType == 3) {
      return;
    }

    rootView = itemView;
    mediaImage = (ImageView) findViewById(R.id.media_imageview);
    mediaName = (TextView) findViewById(R.id.media_name_tv);
    contentText = (TextView) findViewById(R.id.subscribed_content_tv);
    timeText = (TextView) findViewById(R.id.subscribed_time_tv);
    unreadText = (TextView) findViewById(R.id.subscribed_unread_tv);
  }

  public void bind(NewsMedia media, MediaAdapter.MediaClickListener listener) {
    if (media.rank == 3) {
      return;
    }

    ImageLoaderHelper.getInstance().displayWithOptions(media.iconUrl, mediaImage, ImageOptions.getMediaDefaultOptions());
    mediaName.setText(media.title);
    timeText.setText(FullTimeFormatter.getInstance().formatTimestamp(media.updateTime));
    contentText.setText(media.articleTitle);

    // The cast requires the name view to sit in a RelativeLayout; setLayoutParams below applies
    // the changed margin.
    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mediaName.getLayoutParams();
    // Both branches reset the label's visibility and the name's right margin, because a recycled
    // holder may still carry the other state. The margin keeps the name clear of the visible
    // label, which shows the count formatted into the new_stories string.
    if (media.followerCount > 0) {
      unreadText.setVisibility(View.VISIBLE);

      layoutParams.rightMargin = (int) getContext().getResources()
          .getDimension(R.dimen.subscribe_name_right_margin);

      String news = getContext().getString(R.string.new_stories, media.followerCount);
      unreadText.setText(news);
    } else {
      layoutParams.rightMargin = 0;
      unreadText.setVisibility(View.GONE);
    }

    mediaName.setLayoutParams(layoutParams);

    rootView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (listener != null) {
          listener.onMediaClick(media);
        }
      }
    });
  }

}
