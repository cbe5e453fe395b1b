package com.belvalin.mvp.ui.main.view;

import com.belvalin.beans.ChannelItem;
import com.simple.mvp.BaseView;

import java.util.List;

/**
 * View given the user's channels once they are loaded from the database or the server.
 */
public interface ContentView extends BaseView {
    void onChannelsLoaded(List<ChannelItem> channelItems);
}
