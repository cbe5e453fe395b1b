/*
 * Binds one media row with an icon, a name and a subscribe toggle, and passes toggle clicks and
 * row clicks to two optional listeners. The constructor looks up the views and shows the toggle
 * unless archType is 3. bind fills the views from a NewsMedia and replaces both click listeners,
 * returning early when the media's rank is 3.
 */
package com.belvalin.adapters.vh.recycler.news.subscribe;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.belvalin.adapters.feed.MediaAdapter;
import com.belvalin.adapters.vh.recycler.BaseViewHolder;
import com.belvalin.app.ImageLoaderHelper;
import com.belvalin.beans.NewsMedia;
import com.belvalin.mvp.ui.main.newslist.utils.ImageOptions;
import com.belvalin.mvp.ui.subscribe.adapters.MediaListAdapter;
import com.belvalin.R;

public class MediaHolder extends BaseViewHolder {

  public View rootView;
  public ImageView mediaImage;
  public TextView mediaName;
  public ToggleButton subscribeToggle;

  /**
   * When archType is 3 the constructor returns before any lookup, so every view field stays null.
   */
  public MediaHolder(View itemView, int archType) {
    super(itemView);
    if (archType == 3) {
      return;
    }

    rootView = itemView;
    mediaImage = (ImageView) findViewById(R.id.media_imageview);
    mediaName = (TextView) findViewById(R.id.media_name_tv);
    subscribeToggle = (ToggleButton) findViewById(R.id.media_subcribe_btn);
    subscribeToggle.setVisibility(View.VISIBLE);
  }

  public void bind(
      NewsMedia media, int position,
      MediaListAdapter.MediaCheckListener checkListener,
      MediaAdapter.MediaClickListener clickListener) {
    if (media.rank == 3) {
      return;
    }

    ImageLoaderHelper.getInstance().displayWithOptions(media.iconUrl, mediaImage, ImageOptions.getMediaDefaultOptions());
    mediaName.setText(media.title);
    subscribeToggle.setChecked(media.subscribed);
    // The listener captures the position from this bind call. A ToggleButton flips its checked
    // state before onClick runs, so isChecked reports the newly chosen state.
    subscribeToggle.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (checkListener != null) {
          checkListener.onItemChecked(position, subscribeToggle.isChecked());
        }
      }
    });
    rootView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (clickListener != null) {
          clickListener.onMediaClick(media);
        }
      }
    });
  }

}
