/*
 * Base activity for video screens. It controls the shared Mp4VideoPlayer across the lifecycle,
 * sets up a white status bar and relays share results. It registers with EventBus in onPrepare and
 * unregisters in onDestroy. While registered, it keeps the last posted SharePresenter weakly and
 * forwards the next activity result to it when that presenter targets this activity's class.
 */
package com.milavia.video.mvp.detail.base;

import android.content.Intent;
import android.util.Log;

import com.milavia.video.mvp.detail.util.AudioFocusHelper;
import com.gyf.barlibrary.ImmersionBar;
import com.belvalin.adapters.vh.recycler.news.video.playback.BaseVideoPlayer;
import com.belvalin.adapters.vh.recycler.news.video.playback.Mp4VideoPlayer;
import com.belvalin.mvp.ui.BaseActivity;
import com.belvalin.mvp.ui.main.newslist.presenter.action.SharePresenter;
import com.belvalin.res.R;
import com.belvalin.statistics.Analytics;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;

public class VideoBaseActivity extends BaseActivity {

  private WeakReference<SharePresenter> sharePresenterRef;
  private boolean immersiveEnabled = true;

  @Override
  protected int getLayoutId() {
    return 0;
  }

  @Override
  protected void onPrepare() {
    super.onPrepare();

    initStatusBar();
    EventBus.getDefault().register(this);
  }

  protected void initStatusBar() {
    // With immersive mode off, the status bar is left as it is.
    if (!immersiveEnabled) {
      return;
    }

    // The chosen bar setup depends on ImmersionBar.isSupportStatusBarDarkFont(). Both set a white status bar.
    ImmersionBar barConfig = ImmersionBar.isSupportStatusBarDarkFont() ? ImmersionBar.with(this)
        .statusBarColor(R.color.color_ffffff).statusBarDarkFont(true).fitsSystemWindows(true)
        : ImmersionBar.with(this).statusBarColor(R.color.color_ffffff)
            .statusBarDarkFont(true)
            .statusBarAlpha(0.3f);
    barConfig.init();
  }

  protected void releasePlayers() {
    BaseVideoPlayer.unbindAll();
    Mp4VideoPlayer.getSharedInstance().resetPlayback();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode,
      Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (sharePresenterRef != null && sharePresenterRef.get() != null
        && sharePresenterRef.get()
            .isTargetClass(this.getClass().getSimpleName())) {
      sharePresenterRef.get().handleOnActivityResult(requestCode,
          resultCode, data);
    }
    // Cleared after every result, matched or not, so a posted presenter gets at most one result.
    sharePresenterRef = null;
  }

  @Override
  public void onBackPressed() {
    // Back first pauses a playing video. Only a press while nothing plays leaves the screen.
    if (Mp4VideoPlayer.getSharedInstance().isPlayerPlaying()) {
      Mp4VideoPlayer.getSharedInstance().pausePlayer();
    } else {
      super.onBackPressed();
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Runs after the base teardown: unbinds every player and resets the shared one.
    releasePlayers();
    ImmersionBar.with(this).destroy();
    EventBus.getDefault().unregister(this);
  }

  public void onEventMainThread(SharePresenter presenter) {
    if (presenter != null) {
      sharePresenterRef = new WeakReference<>(presenter);
      Log.e("", "### onEventMainThread mTargetActivityClz : "
          + presenter);
    }
  }

  @Override
  protected void onPause() {
    super.onPause();
    Analytics.getInstance().onPause();
    // onResume only requests audio focus, so playback stopped here does not restart by itself.
    Mp4VideoPlayer.getSharedInstance().stopPlayback();
  }

  @Override
  protected void onResume() {
    super.onResume();
    AudioFocusHelper.setAudioFocus(true, this);
  }

}
