/*
 * Shows a header for one media source: its icon, category, a description that collapses past 150
 * characters, story and follower counts, and a subscribe toggle wired to a SubscribePresenter. The
 * media is fixed at construction, and the constructor looks up the views, attaches the presenter
 * and binds at once. A toggle click sends subscribe or unsubscribe for the media's id and disables
 * the toggle. The toggle stays disabled until updateCounts runs again.
 */
package com.belvalin.adapters.vh.recycler.news.subscribe;

import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.brivotec.ui.widgets.CircleImageView;
import com.belvalin.adapters.vh.recycler.news.NewsItemViewHolder;
import com.belvalin.beans.NewsItem;
import com.belvalin.beans.NewsMedia;
import com.belvalin.mvp.ui.main.newslist.utils.ImageOptions;
import com.belvalin.mvp.ui.subscribe.presenters.SubscribePresenter;
import com.belvalin.R;
import com.nostra13.universalimageloader.core.ImageLoader;

public class SubscribeMediaHolder extends NewsItemViewHolder{
  private CircleImageView mediaIcon;
  private TextView titleView3;
  private ToggleButton subscribeToggle;
  private TextView descriptionView;
  private TextView postCountView;
  private TextView fansCountView;
  /**
   * Set once by bindViews; bindItem reads this field and ignores its own arguments, so binding
   * with placeholder values works.
   */
  private NewsMedia media;
  private SubscribePresenter presenter = new SubscribePresenter();

  public SubscribeMediaHolder(View itemView, NewsMedia media) {
    super(itemView);
    bindViews(itemView, media);
  }

  private void bindViews(View itemView, NewsMedia media){
    mediaIcon = (CircleImageView) itemView.findViewById(R.id.media_icon_iv);
    titleView3 = (TextView) itemView.findViewById(R.id.subscribe_list_title_tv);
    subscribeToggle = (ToggleButton) itemView.findViewById(R.id.media_subcribe_btn);
    descriptionView = (TextView) itemView.findViewById(R.id.media_desc_tv);
    postCountView = (TextView) itemView.findViewById(R.id.media_post_count_tv);
    fansCountView = (TextView) itemView.findViewById(R.id.media_fans_count_tv);
    this.media = media;

    // Attached before the first bind so the toggle's click handler can call the presenter.
    presenter.attach(itemView.getContext(), null);

    bindItem(0, null);

  }

  private void setDescription(String description){
    if(TextUtils.isEmpty(description)) descriptionView.setVisibility(View.GONE);
    else{
      if(description.length() <= 150) descriptionView.setText(description);
      else{
        // Longer descriptions are cut to 150 characters plus "... more", and only the trailing
        // "more" is clickable; a 200-character description becomes 158 characters with the span
        // over 154 to 158.
        SpannableStringBuilder descBuilder = new SpannableStringBuilder(description.substring(0, 150) + "... " + "more");

        descBuilder.setSpan(
            new ExpandTextSpan(description),
            descBuilder.length() - "more".length(),
            descBuilder.length(),
            Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        // Without LinkMovementMethod the TextView would not pass taps to the ClickableSpan; the
        // transparent highlight avoids a colored press background on the link.
        descriptionView.setMovementMethod(LinkMovementMethod.getInstance());
        descriptionView.setText(descBuilder);
        descriptionView.setHighlightColor(Color.TRANSPARENT);
      }
    }
  }

  /**
   * Each label is the localized string, a space and the raw number, so 12 stories shows the
   * stories label followed by " 12". Re-enabling the toggle here ends the disabled state set by a
   * click.
   */
  public void updateCounts() {
    postCountView.setAllCaps(true);
    postCountView.setText(mediaIcon.getContext().getResources().getString(R.string.stories)
        + " " + media.articleCount);

    fansCountView.setAllCaps(true);
    fansCountView.setText(mediaIcon.getContext().getResources().getString(R.string.followers)
        + " " + media.weight);
    subscribeToggle.setEnabled(true);
  }


  @Override
  public void bindItem(int position, NewsItem item) {

    if(media != null && mediaIcon != null){
      ImageLoader.getInstance().displayImage(media.iconUrl, mediaIcon, ImageOptions.getMediaDefaultOptions());
      titleView3.setText(media.category);
      setDescription(media.description);
      updateCounts();

      subscribeToggle.setChecked(media.subscribed);
      subscribeToggle.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if(subscribeToggle.isChecked()) presenter.subscribe(media.id, null);
          else presenter.unSubscribe(media.id, null);
          subscribeToggle.setEnabled(false);
        }
      });
    }

  }

  /**
   * When tapped, replaces the truncated text with the full description it holds and allows up to
   * 10 lines; taps on anything other than a TextView are ignored. The link is drawn without
   * underline in a fixed color.
   */
  private static class ExpandTextSpan extends ClickableSpan {
    private final String text;
    public ExpandTextSpan(String text){
      this.text = text;
    }

    @Override
    public void onClick(View view) {
      if(view instanceof TextView){
        TextView tv = (TextView) view;

        tv.setMaxLines(10);

        tv.setText(text);
      }
    }

    @Override
    public void updateDrawState(TextPaint paint) {
      paint.setUnderlineText(false);
      paint.setColor(Color.parseColor("#3088FE"));
    }
  }
}
