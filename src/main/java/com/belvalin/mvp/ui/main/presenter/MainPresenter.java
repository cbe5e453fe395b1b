package com.belvalin.mvp.ui.main.presenter;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;

import com.brivotec.utils.CollectionUtils;
import com.brivotec.utils.ToastUtils;
import com.belvalin.apkcache.ApkScanner;
import com.belvalin.beans.ChannelItem;
import com.belvalin.callback.ResponseCallback;
import com.belvalin.campaign.ReferrerParser;
import com.belvalin.config.PromConfig;
import com.belvalin.config.QuickReadTipsConfig;
import com.belvalin.db.callback.ChannelListCallback;
import com.belvalin.db.dao.ChannelDao;
import com.belvalin.mvp.ui.main.view.ContentView;
import com.belvalin.net.ApiResult;
import com.belvalin.support.ChannelManager;
import com.belvalin.update.UpdatePresenter;

import java.util.List;

/**
 * The home tab's presenter: the user's channels (database, server), a channel asked for by an
 * intent, the app update check, the quick read tips and the promotion code.
 */
public class MainPresenter extends UpdatePresenter {

    /**
     * Whether the main screen is between onResume and onStop.
     */
    private static boolean activityResumed = false;

    private final ChannelDao channelDao = new ChannelDao();

    private final ChannelListCallback channelsCallback = new ChannelListCallback() {
        @Override
        public void onResult(List<ChannelItem> channels) {
            showChannels(channels);
        }
    };

    public static boolean isActivityResume() {
        return activityResumed;
    }

    /**
     * Empty lists are not shown: the screen keeps the channels it has.
     */
    private void showChannels(List<ChannelItem> channels) {
        if (CollectionUtils.isEmpty(channels) || !(getView() instanceof ContentView)) {
            return;
        }
        ((ContentView) getView()).onChannelsLoaded(channels);
    }

    public void onResume() {
        activityResumed = true;
    }

    public void onStop() {
        activityResumed = false;
    }

    /**
     * Selects the channel named by the intent's "category" extra, when the user has it.
     */
    public void handleCateIntent(Intent intent, List<ChannelItem> channels, ViewPager pager) {
        String category = intent != null ? intent.getStringExtra("category") : null;
        if (TextUtils.isEmpty(category) || channels == null || pager == null) {
            return;
        }
        for (int i = 0; i < channels.size(); i++) {
            if (category.equalsIgnoreCase(channels.get(i).category)) {
                pager.setCurrentItem(i);
                ChannelManager.getInstance().selectChannel(i);
                return;
            }
        }
    }

    public void loadCategoriesFromDb() {
        channelDao.queryAll(channelsCallback);
    }

    public void fetchCategoriesFromNet() {
        channelDao.loadChannels(channelsCallback);
    }

    /**
     * The channels the user chose, as the server has them.
     */
    public void fetchChosenChannel() {
        channelDao.fetchRemote(new ResponseCallback<List<ChannelItem>>() {
            @Override
            public void onResult(ApiResult result, List<ChannelItem> channels) {
                showChannels(channels);
            }
        });
    }

    /**
     * The quick read and lock screen tips, once, when their config asks for them.
     */
    public void showQrLsTips() {
        QuickReadTipsConfig config = QuickReadTipsConfig.getInstance();
        if (getContext() == null || config.isShown() || !config.shouldShowTips()) {
            return;
        }
        String text = config.getTipsText();
        if (TextUtils.isEmpty(text)) {
            return;
        }
        ToastUtils.showText(getContext(), text);
        config.markShown();
    }

    /**
     * Keeps the code the app was promoted with (install referrer, else the invite code found in a
     * shared apk's name) when none is saved yet.
     */
    public void checkPromotionCode() {
        if (!TextUtils.isEmpty(PromConfig.getPromotionCode()) || getContext() == null) {
            return;
        }
        String code = new ReferrerParser().getPromoteCode(getContext());
        if (TextUtils.isEmpty(code)) {
            code = ApkScanner.invitePcode;
        }
        if (!TextUtils.isEmpty(code)) {
            PromConfig.savePromotionCode(code);
        }
    }
}
