package com.belvalin.mvp.ui.category.view;

import com.simple.mvp.BaseView;

/**
 * The interest picker as CategoryPresenter sees it: a busy state while the choice uploads, then
 * the outcome.
 */
public interface CategoryView extends BaseView {

    void showLoading();

    /**
     * true once the server has saved the chosen channels.
     */
    void onSubmitResult(boolean success);
}
