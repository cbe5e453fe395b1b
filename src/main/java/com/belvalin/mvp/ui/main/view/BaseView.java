package com.belvalin.mvp.ui.main.view;

import com.belvalin.beans.ChannelItem;

import java.util.List;

/**
 * A start-up screen: shown the channels once they are known, told when it may go on, and able to
 * open the main screen.
 */
public interface BaseView extends com.simple.mvp.BaseView {

    /**
     * Null when the channels are not known yet or could not be loaded.
     */
    void showCategories(List<ChannelItem> channels);

    void openMainScreen();

    void onReady();
}
