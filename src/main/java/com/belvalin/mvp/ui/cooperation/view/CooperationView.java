/*
 * View contract for the cooperation screen: a loading state and the statement text.
 */
package com.belvalin.mvp.ui.cooperation.view;

import com.simple.mvp.BaseView;

public interface CooperationView extends BaseView {
    /**
     * 加载中
     */
    void showLoading();

    /**
     * 合作声明
     */
    void showStatement(String statement);
}
