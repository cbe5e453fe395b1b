/*
 * Screen contract that receives the channel list a presenter has loaded.
 */
package com.belvalin.mvp.ui.category.view;

import com.belvalin.beans.ChannelItem;
import com.simple.mvp.BaseView;

import java.util.List;

public interface ChannelListView extends BaseView {

    void showChannels(List<ChannelItem> channels);
}
