package com.belvalin.mvp.ui.splash.view;

import com.belvalin.mvp.ui.main.view.BaseView;

/**
 * Splash screen callbacks driven by SplashPresenter.
 */
public interface SplashView extends BaseView {

    void showFailure();

    void requestPhonePermission();

    void finish();
}
