/*
 * Sometimes shows an animated comment tip inside a given container, with text from a cached tip or
 * a random built-in string, and hides it again after five seconds. detach cancels the pending
 * hide, removes the tip view from the container and clears the fields, so later calls to show the
 * tip do nothing.
 */
package com.belvalin.mvp.ui.newsdetail.presenter;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvalin.R;
import com.belvalin.beans.NewsItem;
import com.belvalin.cache.CacheManager;
import com.belvalin.mvp.presenter.BasePresenter;

import java.util.Random;

public class DetailTipPresenter extends BasePresenter {

  /**
   * Nine fallback strings, one of which is picked at random when no tip is cached.
   */
  private static final int[] tipStringIds = {
    R.string.hb,
    R.string.hc,
    R.string.hd,
    R.string.he,
    R.string.hf,
    R.string.hg,
    R.string.hh,
    R.string.hi,
    R.string.hj
  };
  private static final Random random = new Random();
  private Handler handler = new Handler(Looper.getMainLooper());
  TextView tipView;
  private ViewGroup container;
  private NewsItem newsItem;

  /**
   * The tip view is looked up inside the container, so if the container has no such view tipView
   * stays null and no tip is ever shown.
   */
  public DetailTipPresenter(ViewGroup container, NewsItem newsItem) {
    this.container = container;
    context = this.container.getContext();
    tipView = (TextView) this.container.findViewById(R.id.e3);
    this.newsItem = newsItem;
  }

  private void showTipAnimation() {
    // The tip slides up 15 px into place while fading from transparent to opaque, both over 800
    // ms.
    float offsetY = 15;
    AnimatorSet tipPlayVisibilityAnimator = new AnimatorSet();
    ObjectAnimator positionAnimator = ObjectAnimator.ofFloat(tipView, "translationY",
      offsetY, 0);
    ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(tipView, "alpha", 0, 1);

    tipPlayVisibilityAnimator.playTogether(positionAnimator, alphaAnimator);
    tipPlayVisibilityAnimator.setDuration(800);
    tipPlayVisibilityAnimator.start();
  }

  private String pickTipText() {
    String tips = CacheManager.getInstance().getCachedTip();
    // A null or empty cached tip falls back to a random string resource.
    if (TextUtils.isEmpty(tips)) {
      if (tipStringIds != null && tipStringIds.length > 0) {
        int index = new Random().nextInt(tipStringIds.length);
        tips = getString(tipStringIds[index]);
      }
    }
    return tips;
  }

  /**
   * Removing callbacks cancels the pending hide, and the null fields then make
   * showCommentTipWindow do nothing.
   */
  @Override public void detach() {
    super.detach();
    handler.removeCallbacksAndMessages(null);
    if (container != null) {
      container.clearAnimation();
      if (tipView != null) {
        tipView.clearAnimation();
        tipView.setOnClickListener(null);
        container.removeView(tipView);
      }
    }
    container = null;
    context = null;
    tipView = null;
  }

  public void hideCommentTip() {
    if (tipView != null && tipView.getVisibility() == View.VISIBLE) {
      tipView.setVisibility(View.GONE);
    }
  }

  public void showCommentTipWindow() {
    if (container != null && context != null) {
      // nextInt(2) returns 0 or 1, so about half of the calls show a tip; it is also skipped when
      // comments are off for the item, and newsItem must not be null.
      if (random.nextInt(2) == 1) {
        if (tipView != null && !newsItem.commentDisabled) {
          tipView.setText(pickTipText());
          tipView.setVisibility(View.VISIBLE);
          tipView.setOnClickListener(new CommentTipClickListener(this));
          showTipAnimation();
          // The posted HideTipRunnable hides the tip five seconds after it appears, unless detach
          // cancels it first.
          handler.postDelayed(new HideTipRunnable(tipView), 5000);
        }
      }
    }
  }
}
