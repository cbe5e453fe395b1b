/*
 * Client for channel (category) lists. It fetches the server-sorted channels, fetches and saves
 * the user's chosen channels, and saves interests. Before saving chosen channels it turns each
 * ChannelItem into a category name, and it keeps a pending-upload flag in CustomizeCategoryConfig
 * set until the server confirms the list. Channels returned after saving interests are written to
 * the local ChannelDao store.
 */
package com.belvalin.api;

import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.brivotec.utils.ScreenUtils;
import com.belvalin.BelvaLinSdk;
import com.belvalin.beans.ChannelItem;
import com.belvalin.callback.BooleanCallback;
import com.belvalin.callback.ResponseCallback;
import com.belvalin.config.AutoLocationPrefs;
import com.belvalin.config.CustomizeCategoryConfig;
import com.belvalin.config.VideoTabConfig;
import com.belvalin.db.dao.ChannelDao;
import com.belvalin.net.ApiResult;
import com.belvalin.hostconfig.ApiHosts;
import com.belvalin.parser.ChannelListParser;
import com.belvalin.parser.DataCache;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChannelApi extends BaseApi {
    /**
     * Shared by all ChannelApi instances and set once in the static initialiser.
     */
    private static ChannelListParser channelParser;
    private static DataCache resultParser;


    static {
        channelParser = new ChannelListParser();
        resultParser = DataCache.getInstance();
    }

    public ChannelApi() {
    }

    /**
     * Drops the "rec" channel and renames the channel that matches the auto-located city key to
     * "local". Example: city key "delhi" with channels rec, delhi and sports gives ["local",
     * "sports"]. With no city key, every non-rec category keeps its name.
     */
    private List<String> toCategoryNames(List<ChannelItem> channels) {
        String localChannelKey = AutoLocationPrefs.getInstance().getCityKey();
        List<String> names = new ArrayList<String>();

        for (ChannelItem ch : channels) {
            if (ch.category.equals("rec")) continue;

            names.add((!TextUtils.isEmpty(localChannelKey) && localChannelKey.equals(ch.category)) ? "local" : ch.category);
        }

        return names;
    }

    public void fetchChannels(final ResponseCallback<List<ChannelItem>> callback) {
        request(Request.Method.GET, ApiHosts.apiV10Url + "categories/sorted/", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (callback != null) {
                    // Parsing the categories and saving the video categories both sit inside the
                    // callback check, so a null callback does neither.
                    callback.onResult(null, channelParser.parse(response.optJSONArray("categories")));
                    VideoTabConfig.getInstance().saveVideoCategories(response.optJSONArray("video_categories"));
                }
            }
        }, callback);
    }

    public void saveInterest(List<ChannelItem> channels, final BooleanCallback callback) {
        JSONObject body = new JSONObject();
        JSONArray array = new JSONArray();
        for (int i = 0; i < channels.size(); i++) {
            array.put(channels.get(i).toJson());
        }

        putValue(body, "interest", array);
        // Category version 10 is the same value the chosen-channel calls send.
        putValue(body, "cate_version", Integer.valueOf(10));

        request(Request.Method.POST, ApiHosts.apiV2Url + "users/mine/interest/", body, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (callback != null) {
                    callback.onResult(null, resultParser.parse(response));
                }

                // Runs even when the callback is null. An empty or missing categories array leaves
                // the local channel store untouched.
                if (response != null) {
                    JSONArray channels = response.optJSONArray("categories");
                    if (channels != null && channels.length() > 0) {
                        new ChannelDao().saveLocalChannels(channelParser.parse(channels));
                    }
                }
            }
        }, callback);
    }

    public void fetchChosen(final ResponseCallback<List<ChannelItem>> callback) {
        String url = ApiHosts.apiV1Url + "users/mine/categories/chosen/?cate_version=10";

        requestArray(Request.Method.GET, url, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                // A null or empty array skips the callback, so an empty result gets no success
                // call.
                if (callback != null && response != null && response.length() > 0) {
                    callback.onResult(null, channelParser.parse(response));
                }
            }
        }, callback);
    }

    public void saveChosen(List<ChannelItem> channels, final BooleanCallback callback) {
        boolean isNetworkAvailable = ScreenUtils.isNetworkAvailable(BelvaLinSdk.getContext());

        // Offline, the request is skipped. The upload flag is set so a later sync can resend, and the
        // callback gets false.
        if (!isNetworkAvailable) {
            CustomizeCategoryConfig.getInstance().setCustomizeCateUpload(true);
            if (callback != null) {
                callback.onResult(null, false);
            }
            return;
        }

        List<String> names = toCategoryNames(channels);
        String url = ApiHosts.apiV1Url + "users/mine/categories/chosen/";
        JSONObject body = new JSONObject();
        JSONArray array = new JSONArray();

        for (int i = 0; i < names.size(); i++) {
            array.put(names.get(i));
        }

        putValue(body, "categories", array);
        putValue(body, "cate_version", Integer.valueOf(10));

        request(Request.Method.POST, url, body, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Boolean success = resultParser.parse(response);
                // A null parse result counts as failure, so the upload flag is cleared only on a
                // confirmed success.
                boolean result = success != null && success ? true : false;
                CustomizeCategoryConfig.getInstance().setCustomizeCateUpload(!result);

                if (callback != null) {
                    callback.onResult(null, result);
                }
            }
        }, new ResponseCallback<JSONObject>() {
            @Override
            public void onResult(ApiResult result, JSONObject response) {
                if (result != null && callback != null) {
                    callback.onResult(result, false);
                }
            }
        });
    }

}
