/*
 * Callbacks through which the presenter reports a withdrawal's outcome.
 */
package com.belvalin.dialog.promotions;

import com.simple.mvp.BaseView;

public interface PromBalanceView extends BaseView {
    void showFailure();

    void onWithdrawSuccess();
}
