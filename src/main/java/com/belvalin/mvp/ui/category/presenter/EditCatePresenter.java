/*
 * Loads, reorders, stores and submits the user's channel selection. Channel lists come from the
 * ChannelApi and reach the view only when non-empty. Reordering rewrites the order and selected
 * flags, saves all rows through ChannelDao and updates the ChannelManager singleton. Submitting
 * posts the chosen list and turns the customize-category setting on when the server answers true.
 */
package com.belvalin.mvp.ui.category.presenter;

import com.belvalin.beans.ChannelItem;
import com.belvalin.callback.BooleanCallback;
import com.belvalin.callback.ResponseCallback;
import com.belvalin.config.CustomizeCategoryConfig;
import com.belvalin.db.dao.ChannelDao;
import com.belvalin.mvp.presenter.BasePresenter;
import com.belvalin.mvp.ui.category.view.ChannelListView;
import com.belvalin.net.ApiResult;
import com.belvalin.api.ApiFactory;
import com.belvalin.api.ChannelApi;
import com.belvalin.support.ChannelManager;

import java.util.ArrayList;
import java.util.List;

public class EditCatePresenter extends BasePresenter<ChannelListView> {

    private ChannelDao channelStorage;
    private ChannelApi channelManager;

    public EditCatePresenter() {
        super();
        channelStorage = new ChannelDao();
        channelManager = ApiFactory.newChannelApi();
    }

    public void fetchAllChannel() {
        channelManager.fetchChannels(new ResponseCallback<List<ChannelItem>>() {
            @Override
            public void onResponse(ApiResult result, List<ChannelItem> response) {
                // A null or empty answer is dropped without notice, so the view keeps whatever it
                // showed before.
                if (response != null && response.size() != 0) {
                    if (getView() != null) {
                        getView().showChannels(response);
                    }
                }
            }
        });
    }

    public void updateSelectedChannel(List<ChannelItem> channels, List<ChannelItem> otherChanel) {
        final int size = channels.size();
        // Selected channels are numbered from 1 in list order, e.g. three selected channels become
        // 1, 2 and 3.
        for (int i = 0; i < size; i++) {
            ChannelItem channel = channels.get(i);
            channel.order = i + 1;
            channel.selected = true;
        }

        // Every unselected channel gets this same value, size + 1, because offset is not advanced
        // in the loop; with three selected, all the others get 4.
        int offset = size + 1;
        for (ChannelItem channel : otherChanel) {
            channel.order = offset;
            channel.selected = false;
        }
        List<ChannelItem> channelItems = new ArrayList<>();
        channelItems.addAll(channels);
        channelItems.addAll(otherChanel);

        channelStorage.insertRows(channelItems);
        ChannelManager.getInstance().setMyChannels(channels);
        ChannelManager.getInstance().setOtherChannels(channelItems);
    }

    public void saveAndUpdateChannels(final List<ChannelItem> selectedChannels, List<ChannelItem> unselectedChannels) {
        channelStorage.mergeChannels(selectedChannels, unselectedChannels);
    }

    public void submitChosenCates(List<ChannelItem> channels) {
        channelManager.saveChosen(channels, new ToggleCallback());
    }

    /**
     * As a static nested class it keeps no reference to the presenter and only touches
     * CustomizeCategoryConfig.
     */
    private static class ToggleCallback implements BooleanCallback {

        @Override
        public void onResponse(ApiResult result, Boolean response) {
            // Only a Boolean true turns customizing on; null counts as not true.
            if (response != null && response) {
                //switch on  customize category
                CustomizeCategoryConfig.getInstance().setCustomizeCate(true);
            } else {
                // keep the current setting
                Boolean customized = CustomizeCategoryConfig.getInstance().isCustomizeCate();
                CustomizeCategoryConfig.getInstance().setCustomizeCate(customized);
            }
        }
    }
}
