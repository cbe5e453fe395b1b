package com.belvalin.service;

import com.belvalin.BelvaLinSdk;
import com.belvalin.api.ApiFactory;
import com.belvalin.config.CustomizeCategoryConfig;
import com.belvalin.support.ChannelManager;
import com.brivotec.utils.ScreenUtils;

/**
 * Sends what could not be sent while offline: the user's channel choice, which ChannelApi marks
 * for upload when it had no network.
 */
public final class SyncManager {

    private static final SyncManager INSTANCE = new SyncManager();

    private SyncManager() {
    }

    public static SyncManager getInstance() {
        return INSTANCE;
    }

    public void sync() {
        if (!CustomizeCategoryConfig.getInstance().isCustomizeCateUpload()
                || !ScreenUtils.isNetworkAvailable(BelvaLinSdk.getContext())) {
            return;
        }
        // saveChosen clears the upload mark once the server confirms.
        ApiFactory.newChannelApi().saveChosen(ChannelManager.getInstance().getMyChannels(), null);
    }
}
