package com.belvalin.mvp.ui.splash.view;

import com.belvalin.beans.ChannelItem;
import com.simple.mvp.BaseView;

import java.util.List;

/**
 * Splash screen callbacks driven by SplashPresenter.
 */
public interface SplashView extends BaseView {

    void showFailure();

    void requestPhonePermission();

    void finish();

    /**
     * Null when the channels are not known yet or could not be loaded.
     */
    void showCategories(List<ChannelItem> channels);

    void openMainScreen();

    void onReady();
}
