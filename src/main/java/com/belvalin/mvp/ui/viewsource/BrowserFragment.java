/*
 * Loads a URL in a WebView created in code and shows load progress, a failure view and a bottom
 * action menu. initViews reads url and activity_id from the arguments, sets up the WebView,
 * attaches a BelvaLinBridge and the WebClient and ChromeClient pair, then calls loadPage. loadPage
 * also arms a 30-second ReloadTask that shows the failure view unless a page finish or error
 * cancels it first. Back presses are offered to the page through the bridge before falling back to
 * web history or finishing, with backState tracking a pending back. The nested clients, listener
 * and timer task hold the fragment only weakly, and onDestroyView tears everything down before the
 * base class clears its view fields.
 */
package com.belvalin.mvp.ui.viewsource;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.GeolocationPermissions;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;

import com.brivotec.utils.CollectionUtils;
import com.brivotec.utils.ScreenUtils;
import com.brivotec.utils.ToastUtils;
import com.brivotec.utils.app.AppContextHolder;
import com.brivotec.web.BridgeChromeClient;
import com.brivotec.bridge.WebBridge;
import com.belvalin.BelvaLinSdk;
import com.belvalin.jsbridge.BaseWebBridge;
import com.belvalin.jsbridge.BelvaLinBridge;
import com.belvalin.library.video.util.ref.WeakRefHolder;
import com.belvalin.mvp.ui.BaseFragment;
import com.belvalin.permission.PermissionCallback2;
import com.belvalin.permission.PermissionRequest;
import com.belvalin.push.common.NotificationHelper;
import com.belvalin.push.common.PushHandler;
import com.belvalin.push.common.dispatch.PushDispatcher;
import com.belvalin.R;
import com.belvalin.utils.UrlBuilder;
import com.belvalin.widgets.web.BaseWebViewClient;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 浏览器网页页面
 */

public class BrowserFragment extends BaseFragment {
  protected String url;
  protected WebView webView;
  private BelvaLinBridge bridge;
  private BaseWebViewClient webClient;
  private android.os.Handler mainHandler = new android.os.Handler(Looper.getMainLooper());
  private TitleListener titleListener;
  private ProgressBar progressBar;
  /**
   * A cancelled java.util.Timer cannot schedule again, so loadPage replaces this with a new Timer
   * on every load.
   */
  private Timer reloadTimer = new Timer();
  private FrameLayout contentLayout;
  private View failedView;
  private String activityId = "";
  /**
   * 0 means no back press is pending. handleBack sets it to 1, and only resetBackState, reached
   * through the bridge's onBack, sets it to 0 again.
   */
  private int backState = 0;
  /**
   * Carries only the delayed goBackOrFinish step, so resetBackState can clear it entirely without
   * dropping work posted to mainHandler.
   */
  private Handler postHandler = new Handler(Looper.getMainLooper());
  private PopupWindow popupWindow;
  /**
   * Counts back presses made while backState is 1; reaching 5 finishes the activity.
   */
  private int backCount = 0;

  /**
   * Builds the action popup. It is focusable, takes outside touches and has a transparent
   * background, so a tap outside it dismisses it. The dismiss listener restores window alpha to
   * 1.0, undoing the 0.5 dimming set by showPopupAtBottom.
   */
  private void showPopup(View view) {
    this.popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
    this.popupWindow.setTouchable(true);
    this.popupWindow.setFocusable(true);
    this.popupWindow.setOutsideTouchable(true);
    this.popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    this.popupWindow.setAnimationStyle(R.style.BottomDialogsAnimation);
    showPopupAtBottom();
    this.popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
      public void onDismiss() {
        setWindowAlpha(1.0F);
      }
    });
  }

  /**
   * Runs at the start of each page load: it forwards the WebView's current title, hides the
   * failure view and shows the progress bar.
   */
  private void onPageLoadStarted(String title) {
    if (titleListener != null) {
      titleListener.onTitleChanged(title);
    }

    failedView.setVisibility(View.GONE);
    if (progressBar != null) {
      progressBar.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Copies the given extras into a new bundle, so later changes to the caller's bundle do not
   * reach the fragment's arguments.
   */
  public static BrowserFragment newInstance(Bundle params) {
    BrowserFragment fragment = new BrowserFragment();
    Bundle data = new Bundle();
    data.putAll(params);
    fragment.setArguments(data);
    return fragment;
  }

  /**
   * A value of 95 or more counts as loaded. For example, 60 keeps the bar visible, while 97 hides
   * both the bar and the failure view.
   */
  private void onLoadProgressChanged(int progress) {
    if (progressBar != null) {
      progressBar.setProgress(progress);
      if (progress >= 95) {
        progressBar.setVisibility(View.GONE);
        failedView.setVisibility(View.GONE);
      } else {
        progressBar.setVisibility(View.VISIBLE);
      }
    }
  }

  /**
   * Reached when the page reports through the bridge that it handled back. Clearing postHandler
   * cancels a goBackOrFinish that has not run yet, so the page's own back handling replaces the
   * native one.
   */
  private void resetBackState() {
    this.backState = 0;
    postHandler.removeCallbacksAndMessages(null);
  }

  /**
   * With a network, this loads url with the common parameters added by UrlBuilder and restarts the
   * 30000 ms watchdog. Cancelling the old timer first stops an earlier watchdog from showing the
   * failure view during this load. Without a network, it shows a toast and the failure view
   * instead.
   */
  private void loadPage() {
    if (ScreenUtils.isNetworkAvailable(getActivity())) {
      webView.setVisibility(View.VISIBLE);
      webView.loadUrl(UrlBuilder.addCommonParams(url, activityId));
      try {
        if (reloadTimer != null) {
          reloadTimer.cancel();
        }
        reloadTimer = new Timer();
        reloadTimer.schedule(new ReloadTask(BrowserFragment.this), 30000);
      } catch (Exception e) {
        e.printStackTrace();
      }
    } else {
      ToastUtils.show(getActivity().getApplicationContext(), R.string.no_network);
      showFailedView();
    }
  }

  /**
   * Acts only when the host activity's intent carries push_id. It marks that push clicked, cancels
   * its notification (notify_id defaults to 0) and removes the push from the dispatcher cache.
   */
  private void handlePushIntent() {
    String pushId = getActivity().getIntent().getStringExtra("push_id");
    if (!TextUtils.isEmpty(pushId)) {
      PushHandler.markClicked(getActivity(), pushId, "browser");
      int notifyId = getActivity().getIntent().getIntExtra("notify_id", 0);
      NotificationHelper.cancel(notifyId);
      PushDispatcher.getInstance().removeCached(pushId);
    }
  }

  /**
   * Posted to the main looper because ReloadTask calls this from the Timer thread, and views may
   * only be changed on the main thread.
   */
  private void showFailedView() {
    mainHandler.post(new Runnable() {
      @Override
      public void run() {
        webView.setVisibility(View.GONE);
        progressBar.setVisibility(View.INVISIBLE);
        failedView.setVisibility(View.VISIBLE);
      }
    });
  }

  /**
   * Uses the fragment's original url, not the page currently shown. ACTION_VIEW is started only if
   * some app resolves it, which avoids ActivityNotFoundException. The popup is dismissed in either
   * case.
   */
  private void openInBrowser() {
    if (TextUtils.isEmpty(url)) {
      return;
    }

    Uri uri = Uri.parse(url);
    Intent it = new Intent(Intent.ACTION_VIEW, uri);
    if (it.resolveActivity(getActivity().getPackageManager()) != null) {
      startActivity(it);
    }
    dismissPopup();
  }

  /**
   * Copies the original url, not the current page's address, as plain text with no label.
   */
  private void copyUrl() {
    if (TextUtils.isEmpty(url)) {
      return;
    }
    ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
    clipboard.setPrimaryClip(ClipData.newPlainText(null, url));
    ToastUtils.show(getActivity().getApplicationContext(), R.string.copied);
    dismissPopup();
  }

  private void dismissPopup() {
    if (popupWindow != null && popupWindow.isShowing()) {
      popupWindow.dismiss();
    }
  }

  /**
   * ADJUST_RESIZE lets the popup resize when the soft keyboard appears. The popup is anchored to
   * the bottom of the decor view, and the window is dimmed to half alpha until dismissal.
   */
  private void showPopupAtBottom() {
    popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    popupWindow.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    setWindowAlpha(0.5F);
  }

  /**
   * The 100 ms delay gives the page, already told through bridge.goBack, time to answer through
   * onBack; that answer makes resetBackState remove this runnable. Otherwise the WebView goes back
   * one history entry or, with no history, the activity finishes.
   */
  private void goBackOrFinish() {
    postHandler.postDelayed(new Runnable() {
      @Override
      public void run() {
        if (webView != null && webView.canGoBack()) {
          webView.goBack();
        } else {
          getActivity().finish();
        }
      }
    }, 100);
  }

  /**
   * Called on page finish or load error. Cancelling the watchdog here is what stops a completed or
   * failed page from later being replaced by the failure view.
   */
  private void hideLoading() {
    if (reloadTimer != null) {
      reloadTimer.cancel();
    }
    if (progressBar != null) {
      progressBar.setVisibility(View.GONE);
    }
  }

  @Override
  protected int getLayoutId() {
    return R.layout.browser_fragment_layout;
  }

  public BrowserFragment setTitleListener(TitleListener titleListener) {
    this.titleListener = titleListener;
    return this;
  }

  /**
   * Alpha applies to the whole activity window and is used to dim the page behind the action
   * popup.
   */
  public void setWindowAlpha(float alpha) {
    WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
    lp.alpha = alpha;
    getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    getActivity().getWindow().setAttributes(lp);
  }

  /**
   * The arguments must be read before webClient.setUrl and loadPage, because both use url and
   * activityId.
   */
  @Override
  protected void initViews() {
    progressBar = (ProgressBar) findChildView(R.id.loading_progressbar);

    Bundle bundle = getArguments();
    if (bundle != null) {
      this.activityId = bundle.getString("activity_id", "");
      this.url = bundle.getString("url", "");
    }

    webView = new WebView(getActivity().getApplicationContext());
    webView.getSettings().setLoadWithOverviewMode(true);
    webView.getSettings().setUseWideViewPort(true);
    webView.getSettings().setJavaScriptEnabled(true);
    webView.getSettings().setDomStorageEnabled(true);
    webView.getSettings().setAppCacheEnabled(true);
    // The app cache lives in the private "cache" directory and is capped at 1024*1024*5 =
    // 5,242,880 bytes.
    String appCachePath = getActivity().getApplicationContext().getDir("cache", android.content.Context.MODE_PRIVATE).getPath();
    webView.getSettings().setAppCachePath(appCachePath);
    webView.getSettings().setAppCacheMaxSize(1024 * 1024 * 5);
    webView.getSettings().setAllowFileAccess(true);
    webView.getSettings().setGeolocationDatabasePath(getActivity().getFilesDir().getPath());

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
      //允许js无条件播放媒体（如声音、视频）
      webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
    }

    // Remote WebView debugging is turned on only on KitKat or later, only when BelvaLinSdk.enabled
    // is true, and only when appId is not "uitest" in any letter case.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && BelvaLinSdk.enabled && !BelvaLinSdk.appId.equalsIgnoreCase("uitest")) {
      WebView.setWebContentsDebuggingEnabled(true);
    }
    webClient = new WebClient(this);
    webClient.setUrl(url);
    webView.setWebViewClient(webClient);

    // inject js
    bridge = new BelvaLinBridge("browser_bridge", webView);
    // The bridge is bound to the host activity. Its close event finishes the activity, and its
    // back event clears the pending back state.
    bridge.attach(getActivity());
    bridge.addCloseWebViewListener(new CloseListener(this));

    ChromeClient chromeClient = new ChromeClient(this, bridge);
    webView.setWebChromeClient(chromeClient);

    contentLayout = (FrameLayout) findChildView(R.id.content_layout);

    ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
      ViewGroup.LayoutParams.MATCH_PARENT,
      ViewGroup.LayoutParams.MATCH_PARENT);
    // The WebView is added before failedView, so in this FrameLayout the failure view draws on top
    // of it when visible.
    contentLayout.addView(webView, params);

    failedView = LayoutInflater.from(getActivity()).inflate(R.layout.activity_news_source_failed_view, contentLayout, false);
    // Tapping the failure view retries the whole load, including the watchdog.
    failedView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        loadPage();
      }
    });
    contentLayout.addView(failedView, params);
    loadPage();

    handlePushIntent();
  }

  /**
   * An existing popup that is hidden is simply shown again. A new popup is inflated when none
   * exists yet, and also when one is currently showing.
   */
  void showActionMenu() {
    if (popupWindow != null && !popupWindow.isShowing()) {
      showPopupAtBottom();
    } else {
      View view = LayoutInflater.from(getActivity()).inflate(R.layout.web_source_action_layout, null);
      //刷新
      view.findViewById(R.id.source_refresh_tv).setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
          if (ScreenUtils.isNetworkAvailable(getActivity())) {
            // When the WebView holds no address starting with "http" (which also covers https),
            // for example after a failed load, loadPage runs again with its parameters and
            // watchdog. Otherwise the current page is reloaded.
            if (TextUtils.isEmpty(webView.getUrl()) || !webView.getUrl().startsWith("http")) {
              loadPage();
            } else {
              webView.reload();
            }
          } else {
            ToastUtils.show(getActivity().getApplicationContext(), R.string.no_network);
            showFailedView();
          }
          dismissPopup();
        }
      });
      //复制链接
      view.findViewById(R.id.source_copy_tv).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          copyUrl();
        }
      });
      //发送至浏览器打开
      view.findViewById(R.id.source_to_brower).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          openInBrowser();
        }
      });
      showPopup(view);
    }
  }

  /**
   * On the first press: backState becomes 1, the counter resets, the page is asked through the
   * bridge, and a fallback is scheduled. Later presses only count until onBack resets the state;
   * the fifth of them finishes the activity.
   */
  public void handleBack() {
    if (this.backState != 0) {
      ++this.backCount;
      if (this.backCount >= 5) {
        getActivity().finish();
      }

    } else {
      this.backState = 1;
      this.backCount = 0;
      if (bridge != null) {
        bridge.goBack();
      }
      goBackOrFinish();
    }
  }

  @Override
  public void onDestroyView() {
    if (reloadTimer != null) {
      reloadTimer.cancel();
    }
    reloadTimer = null;
    if (webClient != null) {
      webClient.release();
    }
    dismissPopup();
    if (contentLayout != null) {
      contentLayout.removeAllViews();
    }
    if (bridge != null) {
      bridge.detach();
    }
    if (webView != null) {
      webView.destroy();
    }

    mainHandler.removeCallbacksAndMessages(null);
    // Last, as BaseFragment.onDestroyView clears the view fields used above.
    super.onDestroyView();
  }

  /**
   * Receives the WebView's title each time a page starts loading.
   */
  public interface TitleListener {
    void onTitleChanged(String title);
  }

  /**
   * Holds the fragment through WeakRefHolder, so the bridge's listener does not keep the fragment
   * alive. Each callback does nothing once isAlive is false.
   */
  private static class CloseListener extends WeakRefHolder<BrowserFragment> implements BaseWebBridge.CloseWebViewListener {

    public CloseListener(BrowserFragment outer) {
      super(outer);
    }

    @Override
    public void onClose() {
      if (isAlive()) {
        getRef().getActivity().finish();
      }
    }

    @Override
    public void onBack() {
      if (isAlive()) {
        getRef().resetBackState();
      }
    }
  }

  /**
   * Forwards load progress to the fragment and answers WebView geolocation prompts with a runtime
   * GPS permission request.
   */
  static class ChromeClient extends BridgeChromeClient {
    private WeakReference<BrowserFragment> fragmentRef;

    public ChromeClient(BrowserFragment browserFragment, WebBridge bridge) {
      super(bridge);

      this.fragmentRef = new WeakReference(browserFragment);
    }

    private boolean isOuterGone() {
      return fragmentRef == null || fragmentRef.get() == null || fragmentRef.get().isActivityFinishing();
    }

    /**
     * The request is posted to the main looper. On grant, the callback allows the origin with
     * retain set to false, so the WebView asks again on a later prompt. On denial, only a toast is
     * shown and the callback is never invoked.
     */
    protected void requestGeoPermission(final String origin, final GeolocationPermissions.Callback callback,
                                        final Fragment fragment) {
      new Handler(Looper.getMainLooper()).post(new Runnable() {
        @Override
        public void run() {
          PermissionRequest.forGps().requestPermissions(fragment.getActivity(), new PermissionCallback2() {
            @Override
            public void onResult(boolean allGranted) {
              if (allGranted) {
                callback.invoke(origin, true, false);
              } else {
                ToastUtils.show(fragment.getActivity(), R.string.permission_gps_tips);
              }
            }
          });
        }
      });
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
      // The base handler runs first. No permission request is made when the fragment has been
      // collected or is detached from its activity.
      super.onGeolocationPermissionsShowPrompt(origin, callback);
      BrowserFragment browserFragment = null;
      if (fragmentRef != null) {
        browserFragment = fragmentRef.get();
      }
      if (browserFragment == null || browserFragment.getActivity() == null) {
        Log.e("", "### onGeolocationPermissionsShowPrompt null !!");
        return;
      }
      requestGeoPermission(origin, callback, browserFragment);
    }

    @Override
    public void onProgressChanged(android.webkit.WebView view, int progress) {
      // The check also passes when the host activity is finishing, so progress updates stop during
      // teardown.
      if (isOuterGone()) {
        return;
      }
      super.onProgressChanged(view, progress);
      fragmentRef.get().onLoadProgressChanged(progress);
    }

  }

  /**
   * Built with the application context and a weak fragment reference. It maps page start, finish
   * and error to the fragment's UI methods.
   */
  static class WebClient extends BaseWebViewClient {
    final WeakReference<BrowserFragment> outerRef;

    public WebClient(BrowserFragment f) {
      super(AppContextHolder.getAppContext());
      outerRef = new WeakReference<>(f);
    }

    private boolean isOuterGone() {
      return outerRef == null || outerRef.get() == null || outerRef.get().isActivityFinishing();
    }

    @Override
    public void onPageFinished(android.webkit.WebView view, String url) {
      if (isOuterGone()) {
        return;
      }
      outerRef.get().hideLoading();
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
      if (isOuterGone()) {
        return;
      }
      super.onPageStarted(view, url, favicon);
      outerRef.get().onPageLoadStarted(view.getTitle());
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
      // Unlike the other callbacks, the base handler runs before the liveness check. An error only
      // stops the loading state and the watchdog; it does not show the failure view.
      super.onReceivedError(view, errorCode, description, failingUrl);
      if (isOuterGone()) {
        return;
      }
      outerRef.get().hideLoading();
    }
  }

  /**
   * Runs on the Timer thread 30 seconds after loadPage, unless a page finish or error cancelled
   * it. It checks only that the fragment still exists, not whether its activity is finishing.
   */
  static class ReloadTask extends java.util.TimerTask {
    WeakReference<BrowserFragment> outerRef;

    public ReloadTask(BrowserFragment outer) {
      this.outerRef = new WeakReference(outer);
    }

    public void run() {
      if (outerRef == null || outerRef.get() == null) {
        return;
      }
      outerRef.get().showFailedView();
    }
  }
}
