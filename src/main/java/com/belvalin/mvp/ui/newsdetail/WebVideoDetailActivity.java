/*
 * News detail screen that shows its content in a NewsWebView built in code and added to the
 * layout's container, and passes that view to the header. loadContent loads the news item into the
 * view and schedules a check one second later. The activity's pause, resume and stop events are
 * forwarded to the web view, and onLoadImageFinish tells the page through JavaScript when an image
 * has loaded.
 */
package com.belvalin.mvp.ui.newsdetail;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.belvalin.R;
import com.belvalin.app.BelvaLinApp;
import com.belvalin.mvp.ui.newsdetail.headers.DetailHeaderView;
import com.belvalin.mvp.ui.newsdetail.headers.YoutubeWebViewHeader;
import com.belvalin.mvp.ui.newsdetail.utils.WebViewJsHandler;
import com.belvalin.widgets.NewsWebView;

public class WebVideoDetailActivity extends NewsDetailActivity {

  /**
   * While this is NaN the override returns 1 rather than defaultValue.
   */
  private float aspectRatio = Float.NaN;

  private RelativeLayout videoContainer;
  private NewsWebView    webView;

  @Override protected float getAspectRatio(float defaultValue) {
    return Float.isNaN(aspectRatio) ? 1f : aspectRatio;
  }

  @Override protected void addJsHandler(WebViewJsHandler jsHandler) {
    if (webView != null) {
      // Page scripts reach the handler under this name.
      webView.addJavascriptInterface(jsHandler, "AndroidImgHandler");
    }
  }

  @Override protected int getLayoutId() {
    return R.layout.as;
  }

  @Override protected void initViews() {
    super.initViews();
    initWebView();
  }

  @Override protected void initHeader() {
    super.initHeader();
    // The header gets the web view created by initViews, and it is null until initViews has run.
    getYoutubeHeader().setWebView(webView);
  }

  @Override protected DetailHeaderView createHeaderView() {
    return new YoutubeWebViewHeader(this);
  }

  private YoutubeWebViewHeader getYoutubeHeader() {
    return (YoutubeWebViewHeader) headerView;
  }

  @Override protected void loadContent() {
    webView.loadNews(newsItem);
    // LoadCheckRunnable gets this activity and runs one second after loading starts.
    handler.postDelayed(new LoadCheckRunnable(this), 1000);
  }

  private void initWebView() {
    videoContainer = (RelativeLayout) findViewByIdAndCast(R.id.hh);
    // Built with the application context and kept in the container until onDestroy destroys it.
    webView = new NewsWebView(BelvaLinApp.getAppContext());
    RelativeLayout.LayoutParams
      lp
      = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    webView.setLayoutParams(lp);
    videoContainer.addView(webView);
  }

  @Override
  protected void onDestroy() {
    if (webView != null) {
      webView.destroyWebView();
    }
    super.onDestroy();
  }


  @Override
  public void onLoadImageFinish(String imgHash, final String uri) {
    if (webView != null) {
      // With imgHash h1 and uri u this runs loadedImg("h1","u") in the page.
      webView.loadUrl("javascript:loadedImg(" + "\"" + imgHash + "\"" + "," + "\"" + uri + "\"" + ")");
    }
  }

  @Override
  protected void onPause() {
    super.onPause();
    webView.onPause();
  }

  @Override
  protected void onResume() {
    super.onResume();
    webView.onResume();
  }

  @Override
  protected void onStop() {
    super.onStop();
    // Pauses the web view again when the activity stops, just as onPause does.
    webView.onPause();
  }

  @Override protected void resetCoverImage() {
    coverImage.setImageBitmap(null);
    coverImage.setVisibility(View.VISIBLE);
  }

  @Override protected void showContent() {
    super.showContent();
    contentView.setVisibility(View.VISIBLE);
  }

  @Override protected void fetchContent() {
    if (loadingView != null) {
      loadingView.setVisibility(View.VISIBLE);
    }
    presenter.fetchNewsContent(newsItem);
  }

  @Override protected void scheduleEmptyContent() {
    // Shows empty content three seconds after it is scheduled, through the same handler used by
    // loadContent.
    handler.postDelayed(new Runnable() {
      @Override
      public void run() {
        showEmptyContent();
      }
    }, 3000);
  }

  @Override protected void showEmptyContent() {
    super.showEmptyContent();
    // Also loads the empty page into the web view after the base class updates the screen.
    webView.loadEmptyNews();
  }
}
