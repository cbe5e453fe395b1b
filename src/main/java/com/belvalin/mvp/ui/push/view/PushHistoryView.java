/*
 * Contract for a push-history screen: replace the list, append items to it, or show a request
 * error.
 */
package com.belvalin.mvp.ui.push.view;

import com.belvalin.beans.ShareItem;
import com.belvalin.net.ApiResult;
import com.simple.mvp.BaseView;

import java.util.List;

public interface PushHistoryView extends BaseView {
    void showHistory(List<ShareItem> itemList);
    void appendHistory(List<ShareItem> itemList);

    void showError(ApiResult apiResult);
}
