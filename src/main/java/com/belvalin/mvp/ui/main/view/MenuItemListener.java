package com.belvalin.mvp.ui.main.view;

import com.simple.mvp.BaseView;

/**
 * The Me tab as MainMenuPresenter drives it.
 */
public interface MenuItemListener extends BaseView {

    void onHomeClicked();

    /**
     * Rebuilds the menu list from the presenter's current items.
     */
    void refreshMenu();

    void openFeedback();
}
