package com.belvalin.mvp.ui.splash.view;

import com.simple.mvp.BaseView;

/**
 * Splash screen callbacks driven by SplashPresenter.
 */
public interface SplashView extends BaseView {

    void showFailure();

    void requestPhonePermission();

    void finish();
}
