package com.belvalin.mvp.ui.setting.view;

import com.simple.mvp.BaseView;

/**
 * The settings screen as SettingPresenter drives it.
 */
public interface SettingView extends BaseView {

    /**
     * cacheSize is in MB.
     */
    void showCacheSize(float cacheSize);
}
