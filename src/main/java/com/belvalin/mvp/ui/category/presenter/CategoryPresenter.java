/*
 * Submits the channels a user picked as interests and reports success or failure to the
 * CategoryView. Before any request it checks for a network and a non-empty selection, and shows a
 * toast and stops if either is missing; otherwise it shows loading. An unregistered device first
 * refreshes channels through ChannelUpdater and saves only if that yields a list and a user token;
 * a registered device saves at once.
 */
package com.belvalin.mvp.ui.category.presenter;

import android.text.TextUtils;

import com.brivotec.utils.ScreenUtils;
import com.brivotec.utils.ToastUtils;
import com.belvalin.beans.ChannelItem;
import com.belvalin.callback.BooleanCallback;
import com.belvalin.callback.ResponseCallback;
import com.belvalin.config.DeviceConfig;
import com.belvalin.mvp.presenter.BasePresenter;
import com.belvalin.mvp.ui.category.view.CategoryView;
import com.belvalin.net.ApiResult;
import com.belvalin.api.ApiFactory;
import com.belvalin.api.ChannelApi;
import com.belvalin.p.news.ChannelUpdater;
import com.belvalin.res.R;

import java.util.List;

public class CategoryPresenter extends BasePresenter<CategoryView> {

    private ChannelApi channelManager;

    public CategoryPresenter() {
        super();
        this.channelManager = ApiFactory.newChannelApi();
    }

    public void submitInterestedCategories(List<ChannelItem> channels) {
        if (!ScreenUtils.isNetworkAvailable(getContext())) {
            ToastUtils.showToast(getContext(), R.string.no_network);
            return;
        }

        if (channels.size() == 0) {
            ToastUtils.showToast(getContext(), R.string.no_cate_choosed);
            return;
        }

        if (getView() != null) {
            getView().showLoading();
        }

        DeviceConfig config = DeviceConfig.getInstance();
        if (!config.isRegistered()) {
            saveAfterSync(channels);
        } else {
            saveChannels(channels);
        }
    }

    private void saveAfterSync(final List<ChannelItem> channels) {
        ChannelUpdater.refresh(new ResponseCallback<List<ChannelItem>>() {
            @Override
            public void onResponse(ApiResult apiResult, List<ChannelItem> response) {
                // A null list or an empty token after the refresh ends the flow with a false
                // result, so the save is never attempted.
                if (response == null || TextUtils.isEmpty(DeviceConfig.getInstance().getUser().token)) {
                    if (getView() != null) {
                        getView().onSubmitResult(false);
                    }
                    return;
                }

                saveChannels(channels);
            }
        });
    }

    private void saveChannels(List<ChannelItem> channels) {
        channelManager.saveInterest(channels, new BooleanCallback() {
            @Override
            public void onResponse(ApiResult result, Boolean response) {
                // The view may have detached while the request ran, so the callback drops the
                // result in that case.
                if (getView() == null) return;

                // Success needs a null ApiResult and a non-null Boolean, whose value is passed on;
                // anything else reports false.
                if (result == null && response != null) {
                    getView().onSubmitResult(response);
                } else {
                    getView().onSubmitResult(false);
                }
            }
        });
    }
}
