/*
 * Fetches the user's channel list from the server through the user API's register call. A
 * non-empty list is broadcast under "news.category.update" and stored in ChannelManager, and then
 * handed to the optional callback. Two static flags track progress: fetching is set for the
 * duration of a request, and refresh proceeds only while updating is false, setting it before it
 * fetches.
 */
package com.belvalin.p.news;

import android.content.Intent;

import com.brivotec.utils.CollectionUtils;
import com.belvalin.BelvaLinSdk;
import com.belvalin.beans.ChannelItem;
import com.belvalin.beans.ChannelSet;
import com.belvalin.callback.ResponseCallback;
import com.belvalin.net.ApiResult;
import com.belvalin.api.ApiFactory;
import com.belvalin.support.ChannelManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ChannelUpdater {

    public static boolean updating;
    public static boolean fetching;

    public static void refresh(final ResponseCallback<List<ChannelItem>> callback) {
        if (updating) {
            return;
        }

        updating = true;
        fetch(callback);

    }

    public static void fetch(final ResponseCallback<List<ChannelItem>> callback) {
        fetching = true;
        ApiFactory.newUserApi().register(new ResponseCallback<ChannelSet>() {
            @Override
            public void onResult(final ApiResult result, final ChannelSet set) {
                // Cleared when any response arrives, successful or not, because the callback
                // always runs.
                fetching = false;
                if (set != null) {
                    if (CollectionUtils.isNotEmpty(set.channels)) {
                        broadcastChannels(set.channels);
                        ChannelManager.getInstance().setMyChannels(set.channels);
                    }
                }

                if (callback != null) {
                    // A null set gives the callback an empty list rather than null, and the
                    // ApiResult is passed through either way, so callers read failure from the
                    // result.
                    callback.onResult(result, set != null ? set.channels : Collections.<ChannelItem>emptyList());
                }
            }
        });
    }

    private static void broadcastChannels(List<ChannelItem> channels) {
        Intent intent = new Intent("news.category.update");
        intent.putParcelableArrayListExtra("channels",(ArrayList)channels);
        BelvaLinSdk.getContext().sendBroadcast(intent);
    }
}
