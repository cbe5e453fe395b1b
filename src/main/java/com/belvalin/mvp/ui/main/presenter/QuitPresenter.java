package com.belvalin.mvp.ui.main.presenter;

import android.view.KeyEvent;

import com.belvalin.R;
import com.belvalin.mvp.presenter.BasePresenter;
import com.belvalin.mvp.ui.main.MainView;
import com.brivotec.utils.ToastUtils;

public class QuitPresenter extends BasePresenter {

  /**
   * Starts at 0, so the first back press always shows the hint.
   */
  private long lastBackPressTime = 0;

  /**
   * Example: a press at time t shows the hint, and a second press at t+1000 exits; a second press
   * at t+2000 shows the hint again and restarts the timing from there.
   */
  public void onKeyDown(int keyCode, KeyEvent event) {
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      long currentTime = System.currentTimeMillis();
      // a second back press within 1.5 seconds quits, otherwise a hint is shown
      if ((currentTime - lastBackPressTime) > 1500) {
        ToastUtils.show(getContext(), R.string.bc);
        lastBackPressTime = currentTime;
      } else {
        ((MainView) getView()).exitApp();
      }
    }
  }
}
