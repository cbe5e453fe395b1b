/*
 * View contract for the partnership form: loading, followed by one success or failure callback.
 */
package com.belvalin.mvp.ui.cooperation.view;

import com.simple.mvp.BaseView;

public interface PartnershipView extends BaseView {
    /**
     * 加载中
     */
    void showLoading();

    /**
     * 发送成功
     */
    void onSendSuccess();

    /**
     * 发送失败
     */
    void onSendFailed();
}
