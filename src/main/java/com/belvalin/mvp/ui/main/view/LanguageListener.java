package com.belvalin.mvp.ui.main.view;

import com.simple.mvp.BaseView;

/**
 * The offline-download button as OfflineDownloadPresenter drives it.
 */
public interface LanguageListener extends BaseView {

    void showDownloading();

    /**
     * Back to the idle button, without progress.
     */
    void resetView();

    /**
     * Offline reading is available.
     */
    void showOfflineView();
}
