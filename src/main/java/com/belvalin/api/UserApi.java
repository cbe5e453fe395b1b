/*
 * Registers devices and logs users in against the apiV7 "users/" endpoint, then stores what the
 * server returns. register sends device-only parameters from buildBaseParams. login and
 * loginWithLanguage send parameters built from a User by buildUserParams. Both builders attach the
 * same encrypted promotion block, deep-link info and share referrer. Responses from register and
 * loginWithLanguage go through parseLoginResponse, which saves the city and builds a ChannelSet;
 * the user is then stored through DeviceConfig and UserManager2. The static listener and referrer
 * are shared by all instances, and setReferrer must run before a request is built for the referrer
 * to be sent.
 */
package com.belvalin.api;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.brivotec.utils.CollectionUtils;
import com.brivotec.utils.PermissionUtils;
import com.brivotec.utils.ScreenUtils;
import com.brivotec.utils.crypto.UrlUtils;
import com.belvalin.BelvaLinSdk;
import com.belvalin.account.AccountCache;
import com.belvalin.apkcache.ApkScanner;
import com.belvalin.beans.ChannelItem;
import com.belvalin.beans.ChannelSet;
import com.belvalin.callback.ResponseCallback;
import com.belvalin.campaign.ReferrerParser;
import com.belvalin.net3.VolleyClient;
import com.belvalin.config.AutoLocationPrefs;
import com.belvalin.config.DailyTipStore;
import com.belvalin.config.DeepLinkConfig;
import com.belvalin.config.DeviceConfig;
import com.belvalin.config.PromConfig;
import com.belvalin.config.TabsConfig;
import com.belvalin.config.VideoTabConfig;
import com.belvalin.facebook.User;
import com.belvalin.callback.SimpleCallback;
import com.belvalin.net.ApiResult;
import com.belvalin.hostconfig.ApiHosts;
import com.belvalin.parser.ChannelListParser;
import com.belvalin.parser.UserParser;
import com.belvalin.p.referrer.InstallReferrerStore;
import com.belvalin.account.UserManager2;
import com.belvalin.settings.ConfigHolder;
import com.belvalin.support.LocalStore;
import com.belvalin.timeago.DateUtils;

import java.net.URLEncoder;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserApi extends BaseApi {

    /**
     * Notified after a successful register and after each loginWithLanguage response; while null,
     * no notification is sent.
     */
    private static SimpleCallback listener;

    private static UserParser userParser = new UserParser();
    private static ChannelListParser channelParser = new ChannelListParser();
    /**
     * Starts as "", so addReferrerParam leaves out the referrer until setReferrer supplies a
     * non-empty value.
     */
    private static String referrer = "";

    /**
     * Marks the device as registered whether or not the user has a token, unlike saveUserInfo,
     * which decides by token.
     */
    private static void applyUser(User user) {
        DeviceConfig.getInstance().setRegistered(true);
        UserManager2.getInstance().setUser(user);
    }

    public static void setListener(SimpleCallback listener) {
        UserApi.listener = listener;
    }

    public static void setReferrer(String referrer) {
        UserApi.referrer = referrer;
    }

    public static void switchUser(User user) {
        // The account cache is cleared before the new user is applied, so nothing cached for the
        // previous account remains alongside it.
        AccountCache.getInstance().clear(BelvaLinSdk.getContext());
        applyUser(user);
    }

    /**
     * saveCity runs first as a side effect. A null parsed user still produces a ChannelSet, with a
     * null user.
     */
    private ChannelSet parseLoginResponse(JSONObject response) {
        saveCity(response);

        JSONObject userObject = response.optJSONObject("login_info");
        User user = userParser.parse(userObject);
        if (user != null) {
            user.puBalance = response.optJSONObject("pu_balance");
        }

        JSONArray categoryArray = response.optJSONArray("categories");
        ChannelSet channels = new ChannelSet(user, channelParser.parse(categoryArray));
        // A missing show_interest key gives false through optBoolean's default.
        channels.loaded = response.optBoolean("show_interest");
        channels.pending = parseChannels(response.optJSONArray("interests"));
        VideoTabConfig.getInstance().saveVideoCategories(response.optJSONArray("video_categories"));

        return channels;
    }

    /**
     * Returns an empty list, never null, for a null or empty array. Each entry's "category" and
     * "title" become category and name, and optString turns missing keys into "".
     */
    private List<ChannelItem> parseChannels(JSONArray array) {
        List<ChannelItem> channels = new LinkedList<>();
        if (array != null && array.length() > 0) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.optJSONObject(i);

            ChannelItem channel = new ChannelItem();
            channel.category = object.optString("category");
            channel.name = object.optString("title");
            channels.add(channel);
        }
        }
        return channels;
    }

    /**
     * This JsonObjectRequest constructor has no method argument, so Volley sends a POST because
     * the body is non-null.
     */
    public void register(final ResponseCallback<ChannelSet> callback) {
        // The error listener is created before the request, so setRequest links the two once the
        // request exists.
        ApiErrorListener<ChannelSet> errorListener = new ApiErrorListener<>(callback);
        JsonObjectRequest request = new JsonObjectRequest(ApiHosts.apiV7Url + "users/", buildBaseParams(), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                PromConfig.parsePromotion(response);

                ChannelSet channels = parseLoginResponse(response);
                // The user is stored, and other work is triggered, only when the parsed user has a
                // non-empty id.
                if (channels != null && channels.user != null && !TextUtils.isEmpty(channels.user.id)) {
                    saveUserInfo(channels.user);
                    // Asks VolleyClient to cancel its pending requests once the new user is saved.
                    VolleyClient.getInstance().cancelAll();
                    if (listener != null) {
                        // onFinished is called before the "UserApi_registerAndCategories" message.
                        listener.onFinished();
                        listener.onMessage("UserApi_registerAndCategories");
                    }

                    JSONArray tabs = response.optJSONArray("tabs");
                    // A response without "tabs" stores "[]" instead of leaving the old tabs in
                    // place.
                    TabsConfig.getInstance().saveTabs(tabs != null ? tabs.toString() : "[]");
                }
                // The callback receives the ChannelSet even when the user check above failed.
                if (callback != null) {
                    callback.onComplete(null, channels);
                    if (CollectionUtils.isNotEmpty(channels.channels)) {
                        // remember when the categories were fetched
                        DeviceConfig.getInstance().saveFetchCateTime(
                            DateUtils.getDateTimeFormat().format(new Date()));
                    }
                }
            }
        }, errorListener);
        errorListener.setRequest(request);
        addRequest(request, true);
    }

    /**
     * With langSwitch true, the device is identified by d_source "android" plus the device id;
     * otherwise device_uid comes from the id of the user stored in DeviceConfig.
     */
    private JSONObject buildUserParams(final User user, boolean langSwitch) {
        JSONObject params = new JSONObject();
        JSONObject userInfo = new JSONObject();

        try {
            userInfo.put("source_uid", user.sourceUid);
            if (langSwitch) {
                userInfo.put("d_source", "android");
                userInfo.put("d_sid", DeviceConfig.getInstance().getDeviceId());
            } else {
                userInfo.put("device_uid", DeviceConfig.getInstance().getUser().id);
            }

            userInfo.put("source", user.source);
            userInfo.put("name", user.name);
            userInfo.put("oauth_token", user.token);
            userInfo.put("gender", user.gender);
            // The "age" field is filled from user.level.
            userInfo.put("age", user.level);
            userInfo.put("avatar", user.portraitUrl);
            userInfo.put("lang_switch", langSwitch ? 1 : 0);
            userInfo.put("app_type", ConfigHolder.getInstance().getConfig().getAppType());
            userInfo.put("mcode", new ReferrerParser().getMcode(BelvaLinSdk.getContext()));
            addPromotionParams(userInfo);
            addDeepLinkInfo(userInfo);
            addReferrerParam(userInfo);

            params.put("cate_version", 10);

        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            // Because this runs in finally, user_info is attached even when a JSONException
            // stopped filling it partway, so a partial user_info can be sent.
            putJson(params, "user_info", userInfo);
        }

        return params;
    }

    // device and promotion data, encoded into the "promotion" field
    private void addPromotionParams(JSONObject userInfo) throws JSONException {
        // The referrer's promote code wins. The splash's ApkScanner.invitePcode is the fallback, and
        // p_code is omitted when both are empty.
        JSONObject promotion = new JSONObject();
        Context context = BelvaLinSdk.getContext();
        String promoteCode = new ReferrerParser().getPromoteCode(context);
        if (TextUtils.isEmpty(promoteCode)) {
            promoteCode = ApkScanner.invitePcode;
        }
        // p_code is added only when a code was found.
        if (!TextUtils.isEmpty(promoteCode)) {
            promotion.put("p_code", promoteCode);
            Log.e("", "### login promotion_code : "+promoteCode);
        }
        // The single-argument URLEncoder.encode uses the platform default charset.
        promotion.put("referrer", URLEncoder.encode(InstallReferrerStore.getReferrer(context)));
        // The IMEI is included only when the phone-state permission check passes.
        if (PermissionUtils.canReadPhoneState(context)) {
            promotion.put("imei", ScreenUtils.getImei(context));
        }
        promotion.put("mac", ScreenUtils.getMacAddress(context));
        promotion.put("android_id", ScreenUtils.getAndroidId(context));
        promotion.put("did", DeviceConfig.getInstance().getDeviceId());
        // Both flags record whether a package with that exact name is installed.
        promotion.put("xp_installed", ScreenUtils.isAppInstalled(context, "de.robv.android.xposed.installer"));
        promotion.put("substrate_installed", ScreenUtils.isAppInstalled(context, "com.saurik.substrate"));

        // The promotion JSON is serialized, passed through UrlUtils.encrypt, then URL-encoded, and
        // the result is sent as the "promotion" string.
        userInfo.put("promotion", URLEncoder.encode(UrlUtils.encrypt(promotion.toString())));
    }

    /**
     * A null user is replaced with an empty User. The registered flag follows whether a token
     * exists, and a token also forces source to "device".
     */
    private void saveUserInfo(User user) {
        if (user == null) {
            user = new User();
        }
        if (!TextUtils.isEmpty(user.token)) {
            DeviceConfig.getInstance().setRegistered(true);
            user.source = "device";
        } else {
            DeviceConfig.getInstance().setRegistered(false);
        }
        // A literal "null" string is normalised too: name "null" becomes "", while "Ana" is kept.
        user.name = !TextUtils.isEmpty(user.name) && !"null".equals(user.name) ? user.name : "";
        user.portraitUrl = !TextUtils.isEmpty(user.portraitUrl) && !"null".equals(user.portraitUrl) ? user.portraitUrl : "";

        // Anonymous name and image are saved only for device-source users.
        if ("device".equals(user.source)) {
            DeviceConfig.getInstance().saveAnonymousName(user.name);
            DeviceConfig.getInstance().saveAnonymousUserImg(user.portraitUrl);
        }
        DeviceConfig.getInstance().saveUser(user);
        UserManager2.getInstance().setUser(user);
    }

    /**
     * Stores the parsed user through applyUser, which marks the device registered, and keeps the
     * sourceUid of the user passed in.
     */
    public void loginWithLanguage(final User user, final ResponseCallback<ChannelSet> callback) {
        JSONObject createParams = buildUserParams(user, true);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, ApiHosts.apiV7Url + "users/", createParams, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                PromConfig.parsePromotion(response);
                ChannelSet channelSet = parseLoginResponse(response);
                if (channelSet != null && channelSet.user != null) {
                    channelSet.user.sourceUid = user.sourceUid;
                }
                applyUser(channelSet.user);
                if (callback != null) {
                    // The callback runs before the "changeLanguageWhenLogin" message goes to the
                    // listener.
                    callback.onComplete(null, channelSet);
                }
                if (listener != null) {
                    listener.onMessage("changeLanguageWhenLogin");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The code is -1 when there is no network response, for example after a timeout;
                // otherwise it is the HTTP status.
                if (callback != null && error != null) {
                    int code = -1;
                    if (error.networkResponse != null) {
                        code = error.networkResponse.statusCode;
                    }
                    ApiResult result = ApiResult.failure(code, error.getMessage());
                    callback.onComplete(result, null);
                }
            }
        });
        addRequest(request, true);
    }

    /**
     * dl_info is sent only if the deferred link splits into at least four parts. Parts 0 to 3 map
     * to type, lang, cate and article_id, and any extra parts are ignored.
     */
    private void addDeepLinkInfo(JSONObject userInfo) throws JSONException {
        String deferredLink = DeepLinkConfig.getInstance().getFbDeferredLink();
        if (!TextUtils.isEmpty(deferredLink)) {
            String[] split = DeepLinkConfig.parseLinkParts(deferredLink);
            if (split != null && split.length >= 4) {
                JSONObject dlInfo = new JSONObject();
                dlInfo.put("type", split[0]);
                dlInfo.put("lang", split[1]);
                dlInfo.put("cate", split[2]);
                dlInfo.put("article_id", split[3]);
                userInfo.put("dl_info", dlInfo);
            }
        }
    }

    private void addReferrerParam(JSONObject userInfo) throws JSONException {
        if (!TextUtils.isEmpty(referrer)) {
            // For example, referrer "42" is encoded as "utm_source%3DShareApk%26user%3D42".
            userInfo.put("referrer", URLEncoder.encode("utm_source=ShareApk&user=" + referrer));
        }
    }

    /**
     * Identifies the caller by device id alone. Unlike buildUserParams, user_info is attached
     * inside the try, so a JSONException leaves it out entirely.
     */
    protected JSONObject buildBaseParams() {
        JSONObject params = new JSONObject();
        JSONObject userInfo = new JSONObject();

        try {
            userInfo.put("source", "android");
            userInfo.put("source_uid", DeviceConfig.getInstance().getDeviceId());
            userInfo.put("phone_type", ScreenUtils.getPhoneType());
            userInfo.put("app_type", ConfigHolder.getInstance().getConfig().getAppType());
            userInfo.put("size", ScreenUtils.getScreenSize(BelvaLinSdk.getContext()));
            // lang_switch is read from DailyTipStore as 1 or 0.
            userInfo.put("lang_switch", DailyTipStore.getInstance().isLanguageSwitched() ? 1 : 0);
            addPromotionParams(userInfo);
            addDeepLinkInfo(userInfo);
            addReferrerParam(userInfo);

            params.put("user_info", userInfo);
            params.put("cate_version", 10);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return params;
    }

    /**
     * Unlike loginWithLanguage, this only parses login_info into a User for the callback; it
     * neither stores the user nor parses channels. PromConfig still parses the promotion when the
     * callback is null.
     */
    public void login(final User user, final ResponseCallback<User> callback) {
        JSONObject createParams = buildUserParams(user, false);

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, ApiHosts.apiV7Url + "users/", createParams, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                PromConfig.parsePromotion(response);

                if (callback != null) {
                    JSONObject loginInfo = response.optJSONObject("login_info");
                    User u = userParser.parse(loginInfo);
                    if (u != null) {
                        // sourceUid is copied from the request user, and pu_balance is attached
                        // only when parsing produced a user.
                        u.sourceUid = user.sourceUid;
                        u.puBalance = response.optJSONObject("pu_balance");
                    }
                    callback.onComplete(null, u);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (callback != null && error != null) {
                    int code = -1;
                    if (error.networkResponse != null) {
                        code = error.networkResponse.statusCode;
                    }
                    ApiResult result = ApiResult.failure(code, error.getMessage());
                    callback.onComplete(result, null);
                }
            }
        });
        addRequest(request, true);
    }

    /**
     * The city is saved only when both name and title are non-empty and the title is not "null";
     * otherwise the stored values stay as they were.
     */
    private void saveCity(JSONObject response) {
        JSONObject citiObj = response.optJSONObject("city");
        if (citiObj == null) {
            return;
        }
        String cityKey = citiObj.optString("name");
        String cityName = citiObj.optString("title");
        if (!TextUtils.isEmpty(cityKey) && !TextUtils.isEmpty(cityName) && !"null".equals(cityName)) {
            AutoLocationPrefs.getInstance().saveCityKey(cityKey);
            AutoLocationPrefs.getInstance().saveCityName(cityName);
        }
    }

    public void fetchMediaStatement(final ResponseCallback<String> callback) {
        sendRequest(Request.Method.GET, ApiHosts.apiV1Url + "apps/media_statement/", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The statement is saved to LocalStore only when a callback was given and the text
                // is non-empty, so a null callback leaves nothing saved.
                if (callback != null) {
                    String text = response.optString("statement");
                    callback.onComplete(null, text);
                    if (!TextUtils.isEmpty(text)) {
                        LocalStore.save(text);
                    }
                }
            }
        }, callback);
    }
}
