package com.belvalin.mvp.ui.main;

import android.support.v4.app.FragmentManager;

import com.belvalin.mvp.ui.main.newslist.presenter2.SocialPresenter;
import com.simple.mvp.BaseView;

/**
 * What the bottom tabs and the quit presenter need from the main screen.
 */
public interface MainView extends BaseView {

    FragmentManager getSupportFragmentManager();

    void setStatusBarColor(int color);

    boolean isTabAnimating();

    boolean isVideoPlayingFlag();

    TreasureViewHelper getOverlayHelper();

    void stopTabAnimation();

    boolean isFinishing();

    void exitApp();

    SocialPresenter getSocialPresenter();
}
